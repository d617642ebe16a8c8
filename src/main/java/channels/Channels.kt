package channels

import flutter.bridge.PluginHandler
import java.nio.ByteBuffer
import messenger.BinaryMessenger
import messenger.BinaryReply

typealias ApiMessenger = BinaryMessenger

interface BinaryMessageHandler {
    fun handleMessage(message: ByteBuffer?, f: BinaryReply)
}

interface EventSink {
    fun success(event: Any?)

    fun error(code: String, message: String?, details: Any? = null)

    fun endOfStream()
}

interface StreamHandler {
    fun startListening(arg: Any?, events: EventSink)

    fun onCancel()
}

interface MessageReply {
    fun dispatchMessage(message: Any?)
}

interface MessageHandler {
    fun onMessage(message: Any?, reply: MessageReply)
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

interface MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

/** An error answer to a method call. */
class FlutterError(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)

/** Turns messages (null gives null) into bytes and back. */
interface MessageCodec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

interface MethodCodec {
    fun decodeMethodCall(message: ByteBuffer?): MethodCall

    fun encodeMethodCall(call: MethodCall): ByteBuffer

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?): ByteBuffer

    /** An error envelope with code "error", no details, and [stacktrace]. */
    fun encodeErrorEnvelope(message: String?, stacktrace: String): ByteBuffer

    /** The value of a success envelope; an error envelope throws [FlutterError]. */
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}

/** Method calls in [codec] under [name]: a handler gets the calls that reach [messenger] there. */
class MethodChannel(
    private val messenger: BinaryMessenger,
    @JvmField val name: String,
    @JvmField val codec: MethodCodec,
    taskQueue: Any?
) {
    fun setMethodCallHandler(handler: MethodCallHandler?) =
        messenger.setMessageHandler(name, handler?.let { PluginHandler(0, it, this) })
}
