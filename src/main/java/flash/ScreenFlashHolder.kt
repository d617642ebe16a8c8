package flash

import imaging.FlashCompletionListener

/** Holds the listener of the screen flash being applied. */
class ScreenFlashHolder {
    @JvmField
    val lock = Any()

    @JvmField
    var pendingListener: FlashCompletionListener? = null

    /** Tells the pending listener, if any, that the flash is done, and clears it. */
    fun completePendingListener() {
        val listener = synchronized(lock) { pendingListener.also { pendingListener = null } }
        listener?.onCompleted()
    }
}
