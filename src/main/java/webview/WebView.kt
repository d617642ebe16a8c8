package webview

import bridge.ReplyAction
import channels.FlutterError
import channels.MessageCodec
import channels.Messenger

class ProxyRegistrar(@JvmField val messenger: Messenger, private val codec: MessageCodec) {
    fun codec(): MessageCodec = codec
}

class WebViewClientApi(@JvmField val registrar: ProxyRegistrar)

/** Native WebViewClient whose events are forwarded to Dart through [api]. */
class WebViewClientProxy(@JvmField val api: WebViewClientApi)

/** Turns a pigeon reply on channel [kind] into an outcome for [action]. */
class ReplyHandler(private val kind: Int, private val action: ReplyAction) {
    fun reply(message: Any?) {
        action.accept(
            when {
                message !is List<*> -> Result.failure(FlutterError("channel-error", "Unable to establish connection on channel $kind.", null))
                message.size > 1 -> Result.failure(FlutterError(message[0] as String, message[1] as String?, message.getOrNull(2)))
                else -> Result.success(null)
            }
        )
    }
}
