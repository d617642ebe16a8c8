/*
 * Turns method calls, messages and reply envelopes into bytes and back, in two formats: JSON text
 * and a tagged binary form. EnvelopeCodec builds each envelope as a list and passes it to the
 * subclass's encodeMessage. On decoding it asks the subclass's items for a plain list view.
 * JsonCodec and StandardCodec each supply the message encoding, that list view and their own
 * method-call layout. Each keeps no state between calls and offers a shared INSTANCE.
 */
package channels

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** Envelopes as lists of the message codec: [value] for success, [code, message, details(, stacktrace)] for errors. */
abstract class EnvelopeCodec : MethodCodec, MessageCodec {
    /**
     * Returns the decoded message as a plain list, or null when it is not a list in this codec's
     * form; decodeEnvelope tells the envelope shapes apart by this list alone.
     */
    protected abstract fun items(decoded: Any?): List<Any?>?

    override fun encodeSuccessEnvelope(result: Any?) = encodeMessage(listOf(result))!!

    /**
     * The !! holds because both codecs return null only for a null message, never for a list.
     */
    override fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        encodeMessage(listOf(code, message, details))!!

    /**
     * The fourth item is not read back: decodeEnvelope builds FlutterError from the first three
     * only.
     */
    override fun encodeErrorEnvelope(message: String?, stacktrace: String) =
        encodeMessage(listOf("error", message, null, stacktrace))!!

    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val items = items(decodeMessage(envelope))
        // Any one-item list is a success, even one holding a String; for example ["ok"] decodes to
        // "ok".
        if (items?.size == 1) return items[0]
        // For example ["bad", "no camera", null] throws FlutterError with code "bad". Two items,
        // or a non-String first item, fall through.
        if (items != null && items.size >= 3 && items[0] is String) {
            throw FlutterError(items[0] as String, items[1] as String?, items[2])
        }
        // Reached for a non-list value, an empty list, two items, or a first item that is not a
        // String.
        throw IllegalArgumentException("Invalid envelope")
    }
}

/** UTF-8 JSON; a method call is {"method": name, "args": arguments}. */
class JsonCodec private constructor() : EnvelopeCodec() {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        // wrap returns null for values it cannot express in JSON, which are refused here.
        val json = JSONObject.wrap(message) ?: throw IllegalArgumentException("Unsupported value: $message")
        // A String wraps to itself, and its toString has no quotes, so quote makes it a JSON
        // string literal: hi becomes "hi".
        return ByteBuffer.wrap((if (json is String) JSONObject.quote(json) else json.toString()).toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Reads every remaining byte, advancing the caller's buffer position to its limit.
        val bytes = ByteArray(message.remaining()).also { message.get(it) }
        try {
            return unwrap(JSONTokener(String(bytes)).nextValue())
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * Only top-level JSON nulls become null; nested objects and arrays stay JSONObject and
     * JSONArray.
     */
    override fun items(decoded: Any?) = (decoded as? JSONArray)?.let { a -> List(a.length()) { unwrap(a.opt(it)) } }

    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val json = decodeMessage(message)
        // A missing "args" key gives null arguments through opt.
        if (json is JSONObject) return MethodCall(json.getString("method"), unwrap(json.opt("args")))
        throw IllegalArgumentException("Invalid method call: $json")
    }

    /**
     * Null arguments wrap to null, and JSONObject.put with a null value leaves the key out, so the
     * call decodes back with null arguments.
     */
    override fun encodeMethodCall(call: MethodCall) =
        encodeMessage(JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)))!!

    private fun unwrap(value: Any?) = if (value == JSONObject.NULL) null else value

    companion object {
        @JvmField
        val INSTANCE = JsonCodec()
    }
}

/**
 * Binary, type-tagged, big-endian: null, true, false, Int, Long, Double, String, ByteArray,
 * IntArray, LongArray, DoubleArray, List (or array) and Map. A method call is the list [name, arguments].
 * [substitute], when given, turns any other value into one of these; without it such a value is refused.
 */
class StandardCodec(private val substitute: ((Any) -> Any?)? = null) : EnvelopeCodec() {
    /**
     * DataOutputStream writes multi-byte values big-endian; the Int 5 encodes as the five bytes 3,
     * 0, 0, 0, 5.
     */
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Sets the caller's buffer to big-endian before reading.
        val value = read(message.order(ByteOrder.BIG_ENDIAN))
        // Trailing bytes after one complete value are refused.
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    override fun items(decoded: Any?) = decoded as? List<*>

    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val items = decodeMessage(message) as? List<*>
        val method = items?.getOrNull(0)
        // Exactly two items with a String first; other shapes are corrupt.
        if (items?.size == 2 && method is String) return MethodCall(method, items[1])
        throw IllegalArgumentException("Method call corrupted")
    }

    override fun encodeMethodCall(call: MethodCall) = encodeMessage(listOf(call.method, call.arguments))!!

    /**
     * Short and Byte are widened to Int, and Float to Double. Arrays are written as lists. A
     * String's length prefix counts its UTF-8 bytes. A substitute's result goes through write
     * again, and a null result is refused.
     */
    private fun write(out: DataOutputStream, v: Any?) {
        when (v) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int, is Short, is Byte -> out.run { write(3); writeInt((v as Number).toInt()) }
            is Long -> out.run { write(4); writeLong(v) }
            is Float, is Double -> out.run { write(6); writeDouble((v as Number).toDouble()) }
            is String -> out.run { write(7); v.toByteArray().let { writeInt(it.size); write(it) } }
            is ByteArray -> out.run { write(8); writeInt(v.size); write(v) }
            is IntArray -> out.run { write(9); writeInt(v.size); v.forEach { writeInt(it) } }
            is LongArray -> out.run { write(10); writeInt(v.size); v.forEach { writeLong(it) } }
            is DoubleArray -> out.run { write(11); writeInt(v.size); v.forEach { writeDouble(it) } }
            is Collection<*> -> out.run { write(12); writeInt(v.size); v.forEach { write(this, it) } }
            is Array<*> -> write(out, v.asList())
            is Map<*, *> -> out.run { write(13); writeInt(v.size); v.forEach { (k, e) -> write(this, k); write(this, e) } }
            else -> write(out, substitute?.invoke(v) ?: throw IllegalArgumentException("Unsupported value: $v"))
        }
    }

    private fun read(b: ByteBuffer): Any? = when (val tag = b.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> b.int
        4 -> b.long
        6 -> b.double
        // The Int read first is the byte count, not a character count.
        7 -> String(ByteArray(b.int).also { b.get(it) })
        8 -> ByteArray(b.int).also { b.get(it) }
        9 -> IntArray(b.int) { b.int }
        10 -> LongArray(b.int) { b.long }
        11 -> DoubleArray(b.int) { b.double }
        // Decoding does not restore writer types: Sets and Arrays come back as ArrayList, Shorts
        // as Int, Floats as Double.
        12 -> ArrayList<Any?>().apply { repeat(b.int) { add(read(b)) } }
        // Kotlin evaluates arguments left to right, so each key is read before its value.
        13 -> HashMap<Any?, Any?>().apply { repeat(b.int) { put(read(b), read(b)) } }
        else -> throw IllegalArgumentException("Message corrupted: type $tag")
    }

    /**
     * With no substitute, it refuses any type outside the listed ones.
     */
    companion object {
        @JvmField
        val INSTANCE = StandardCodec()
    }
}
