/*
 * Reads a content URI's bytes off the calling thread. load runs the read on executor and reports
 * to a LoaderCallback, which forwards the outcome and then shuts down its own pool. executor must
 * be set before load, or load throws IllegalStateException.
 */
package emoji

import android.content.ContentResolver
import android.net.Uri
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import util.LoadCallback

/** Reads the emoji font from [uri] on [executor]. */
class FontLoader(private val resolver: ContentResolver, private val uri: Uri) {
    @JvmField
    val lock = Any()

    @JvmField
    var executor: Executor? = null

    fun load(callback: LoaderCallback) {
        // The executor is read under lock but used outside it.
        val exec = synchronized(lock) { checkNotNull(executor) { "No executor set" } }
        exec.execute {
            try {
                // A null stream from openInputStream fails the !! and is reported through
                // onFailed, like any read error.
                callback.onLoaded(resolver.openInputStream(uri)!!.use { it.readBytes() })
            } catch (t: Throwable) {
                callback.onFailed(t)
            }
        }
    }
}

/** Hands the outcome to [callback], then shuts down the executor it owns. */
class LoaderCallback(private val callback: LoadCallback, private val executor: ThreadPoolExecutor) {
    fun onLoaded(font: ByteArray) {
        try {
            callback.onLoaded(font)
        } finally {
            // finally shuts the pool down even when the callback throws.
            executor.shutdown()
        }
    }

    fun onFailed(t: Throwable) {
        try {
            callback.onFailed(t)
        } finally {
            executor.shutdown()
        }
    }
}
