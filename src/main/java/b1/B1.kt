package b1

import android.graphics.Paint
import java.nio.ByteBuffer

/** Glyph checker over [a]. */
class d_2(@JvmField val a: Paint) {
    companion object {
        @JvmField
        val b = ThreadLocal<StringBuilder>()
    }
}

/** Emoji metadata: a flatbuffer table at [d] in [n]; [a] gives a field's offset, or 0 if absent. */
class a_2(@JvmField val n: ByteBuffer, @JvmField val d: Int) {
    fun a(field: Int): Int {
        val vtable = d - n.getInt(d)
        return if (field < n.getShort(vtable)) n.getShort(vtable + field).toInt() else 0
    }
}

/** Emoji rasterizer; [c] caches the glyph check (0 unknown, 1 no, 2 yes). */
class l_2(@JvmField val a: a_2) {
    @JvmField
    var c = 0

    fun b() = a
}

/** Span over one emoji. */
class s_2
