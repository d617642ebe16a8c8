/*
 * Maps key code points to characters, holding one pending dead-key accent so it can merge into the
 * next code point.
 */
package D4

import android.view.KeyCharacterMap

/** Combines a dead-key accent with the next code point. */
class a_2(@JvmField val b: Int) {
    private var d = 0

    fun a(codePoint: Int): Char {
        val c = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            d = c
            return c.toChar()
        }
        val accent = d
        // Clearing it first means the accent applies to one following key only.
        d = 0
        val combined = if (accent != 0) KeyCharacterMap.getDeadChar(accent, c) else 0
        return (if (combined != 0) combined else c).toChar()
    }
}
