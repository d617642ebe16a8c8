package viewcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import widget.EditorView

/** Content offered to a view: the clip, where it came from, a link and extras. */
class ContentPayload(
    @JvmField val clip: ClipData,
    @JvmField val source: Int,
    @JvmField val linkUri: Uri?,
    @JvmField val extras: Bundle?
)

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): ContentPayload
}

/** The builder used before API 31: the clip and source are set as fields. */
class LegacyContentBuilder : ContentBuilder {
    lateinit var clip: ClipData
    @JvmField
    var source = 0
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build() = ContentPayload(clip, source, linkUri, extras)
}

/** Takes content for a view; returns the part it did not consume. */
fun interface ContentReceiver {
    fun onReceiveContent(view: View, payload: ContentPayload): ContentPayload?
}

object ViewContent {
    /**
     * Gives [payload] to the view's receiver; without one the clip's items, as text, replace the
     * selection. Returns the part that was not consumed.
     */
    @JvmStatic
    fun performReceiveContent(view: EditorView, payload: ContentPayload): ContentPayload? {
        view.contentReceiver?.let { return it.onReceiveContent(view, payload) }
        val clip = payload.clip
        val text = (0 until clip.itemCount).joinToString("\n") { clip.getItemAt(it).coerceToText(view.context) }
        val start = maxOf(0, minOf(view.selectionStart, view.selectionEnd))
        view.text.replace(start, maxOf(start, view.selectionStart, view.selectionEnd), text)
        return null
    }
}

object ViewSupport {
    @JvmStatic
    fun animate(view: View?): ViewPropertyAnimator = requireNotNull(view).animate()
}
