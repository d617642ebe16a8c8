/*
 * Writes a string to an okio Buffer as a JSON string literal in one scan. Runs of plain characters
 * are copied in bulk between escapes, and the closing quote follows the final run.
 */
package json

import java.io.IOException
import okio.Buffer

object JsonStrings {
    /** Writes [value] to [sink] as a quoted JSON string literal, escaping what JSON requires. */
    @JvmStatic
    @Throws(IOException::class)
    fun writeUtf8CodePoint(sink: Buffer, value: String) {
        sink.writeByte('"'.code)
        var last = 0
        for (i in value.indices) {
            val c = value[i]
            val escape = when {
                c == '"' -> "\\\""
                c == '\\' -> "\\\\"
                c == '\n' -> "\\n"
                c == '\t' -> "\\t"
                c == '\r' -> "\\r"
                c < ' ' || c == '\u2028' || c == '\u2029' -> String.format("\\u%04x", c.code)
                else -> continue
            }
            if (last < i) sink.writeUtf8(value, last, i)
            sink.writeUtf8(escape)
            last = i + 1
        }
        if (last < value.length) sink.writeUtf8(value, last, value.length)
        sink.writeByte('"'.code)
    }
}
