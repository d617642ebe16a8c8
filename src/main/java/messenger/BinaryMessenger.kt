package messenger

import channels.BinaryMessageHandler
import java.nio.ByteBuffer

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

/** Carries binary messages to the handler registered under a channel name. */
interface BinaryMessenger {
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

/** An in-process messenger: a registry from channel name to handler. */
class LocalMessenger : BinaryMessenger {
    private val handlers = java.util.concurrent.ConcurrentHashMap<String, BinaryMessageHandler>()

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        val handler = handlers[channel]
        if (handler == null) callback?.reply(null) else handler.handleMessage(message, callback ?: BinaryReply {})
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}
