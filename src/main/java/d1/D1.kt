/*
 * a_2 extends Editable.Factory with three static fields. i_2 watches the EditText a and, after
 * each edit, removes b1.s_2 spans that cover no text.
 */
package d1

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Editable factory shared by emoji EditTexts. */
class a_2 : Editable.Factory() {
    companion object {
        @JvmField
        val a = Any()
        @JvmField
        var b: a_2? = null
        @JvmField
        var c: Class<*>? = null
    }
}

/** Drops emoji spans whose text was deleted. */
class i_2(@JvmField val a: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Only afterTextChanged acts. It scans the whole text each time, and a span whose start
        // equals its end covers no characters.
        for (span in s.getSpans(0, s.length, b1.s_2::class.java)) {
            if (s.getSpanStart(span) == s.getSpanEnd(span)) s.removeSpan(span)
        }
    }
}
