package inputcontent

import android.view.inputmethod.InputContentInfo

/** Content committed by an IME, over the platform [InputContentInfo]. */
open class InputContentImpl(private val info: InputContentInfo) {
    /** Grants this app temporary read access to the content URI; may throw. */
    open fun requestPermission() = info.requestPermission()

    fun unwrap(): Any? = info

    fun getDescription() = info.description

    fun getContentUri() = info.contentUri

    fun getLinkUri() = info.linkUri
}
