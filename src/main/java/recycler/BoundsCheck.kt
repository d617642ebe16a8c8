package recycler

import android.view.View

/** Child and parent edges along a layout's axis. */
interface BoundsCallback {
    fun getParentStart(): Int

    fun getParentEnd(): Int

    fun getChildAt(index: Int): View?

    fun getChildStart(child: View?): Int

    fun getChildEnd(child: View?): Int
}

/**
 * Compares a child's edges with its parent's. [flags] holds four 4-bit groups, one per pair:
 * bits 0-3 child start vs parent start, 4-7 child start vs parent end, 8-11 child end vs parent
 * start, 12-15 child end vs parent end. In each group bit 1 allows greater, 2 equal, 4 less; a
 * group with no bits set is not checked.
 */
class BoundsCheck {
    @JvmField var flags = 0
    @JvmField var parentStart = 0
    @JvmField var parentEnd = 0
    @JvmField var childStart = 0
    @JvmField var childEnd = 0

    fun matches(): Boolean {
        val pairs = intArrayOf(childStart, parentStart, childStart, parentEnd, childEnd, parentStart, childEnd, parentEnd)
        for (group in 0 until 4) {
            val allowed = (flags shr (group * 4)) and 7
            if (allowed == 0) continue
            val c = pairs[group * 2].compareTo(pairs[group * 2 + 1])
            val bit = if (c > 0) 1 else if (c == 0) 2 else 4
            if (allowed and bit == 0) return false
        }
        return true
    }
}
