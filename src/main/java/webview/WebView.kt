package webview

import bridge.ReplyAction
import channels.FlutterError
import channels.MessageCodec
import channels.StandardCodec
import java.util.IdentityHashMap
import messenger.BinaryMessenger

/**
 * Holds the codec of the proxy channels: values that [StandardCodec] writes go as it writes them,
 * any other object as the identifier given to it here (the next number, kept for that object).
 */
class ProxyRegistrar(@JvmField val messenger: BinaryMessenger) {
    private val identifiers = IdentityHashMap<Any, Long>()

    private val codec = StandardCodec { identifiers.getOrPut(it) { identifiers.size.toLong() } }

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
