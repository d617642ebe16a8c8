package messaging

import channels.MessageCodec
import channels.MessageHandler
import flutter.bridge.PluginHandler
import messenger.BinaryMessenger

/** A channel of messages in [codec] under [name] on [messenger]. */
class BasicChannel(private val messenger: BinaryMessenger, @JvmField val name: String, @JvmField val codec: MessageCodec) {
    fun setMessageHandler(handler: MessageHandler?) =
        messenger.setMessageHandler(name, handler?.let { PluginHandler(11, this, it) })
}
