/*
 * Blocks on a task to get its result, and locates the emoji font provider so a loader can read
 * that provider's font URI.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import emoji.FontLoader
import java.util.concurrent.ExecutionException

interface LoadCallback {
    fun onLoaded(font: ByteArray)

    fun onFailed(t: Throwable)
}

object TaskAwaiter {
    /** Blocks until [task] completes; its failure is rethrown. */
    @JvmStatic
    fun <T> await(task: Task<T>): T = try {
        task.future.get()
    } catch (e: ExecutionException) {
        // The ExecutionException wrapper is stripped so callers catch the task's own exception; a
        // cause that is not an Exception rethrows the wrapper.
        throw e.cause as? Exception ?: e
    }
}

/** Finds the emoji font provider: the first content provider answering [ACTION]. */
object FontProviders {
    const val ACTION = "app.emoji.FONT_PROVIDER"

    class Config(@JvmField val loader: FontLoader)

    @JvmStatic
    fun find(context: Context): Config? {
        /**
         * Only the first matching provider is used; with none installed, find returns null.
         */
        val info = context.packageManager.queryIntentContentProviders(Intent(ACTION), 0)
            .firstOrNull()?.providerInfo ?: return null
        return Config(FontLoader(context.contentResolver, Uri.parse("content://${info.authority}/font")))
    }
}
