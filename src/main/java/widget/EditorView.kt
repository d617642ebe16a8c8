package widget

import android.content.Context
import android.widget.EditText
import viewcompat.ContentReceiver

/** A text editor that can take rich content through [contentReceiver]. */
open class EditorView(context: Context) : EditText(context) {
    @JvmField
    var contentReceiver: ContentReceiver? = null
}
