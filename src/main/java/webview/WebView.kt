package webview

import bridge.ReplyAction
import channels.FlutterError
import channels.MessageCodec
import channels.Messenger
import channels.StandardCodec
import java.nio.ByteBuffer
import java.util.IdentityHashMap

/**
 * Holds the codec of the proxy channels: values that [StandardCodec] writes go as it writes them,
 * any other object as the identifier given to it here (the next number, kept for that object).
 */
class ProxyRegistrar(@JvmField val messenger: Messenger) {
    private val identifiers = IdentityHashMap<Any, Long>()

    private val codec = object : MessageCodec {
        override fun encodeMessage(message: Any?) = StandardCodec.INSTANCE.encodeMessage(identify(message))

        override fun decodeMessage(message: ByteBuffer?) = StandardCodec.INSTANCE.decodeMessage(message)
    }

    fun codec(): MessageCodec = codec

    private fun identify(value: Any?): Any? = when (value) {
        null, is Boolean, is Int, is Short, is Byte, is Long, is Float, is Double, is String,
        is ByteArray, is IntArray, is LongArray, is DoubleArray -> value
        is Collection<*> -> value.map(::identify)
        is Array<*> -> value.map(::identify)
        is Map<*, *> -> value.entries.associate { identify(it.key) to identify(it.value) }
        else -> identifiers.getOrPut(value) { identifiers.size.toLong() }
    }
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
