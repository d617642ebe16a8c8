/*
 * Thin wrappers over android.util.Log, a main-thread test, and two aliases that both name
 * checks.Checks.
 */
package util

import android.os.Looper

typealias Checks = checks.Checks

typealias StateChecks = checks.Checks

object Logs {
    @JvmStatic
    fun debug(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        android.util.Log.w(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String, t: Throwable?) {
        android.util.Log.e(tag, msg, t)
    }
}

/** [Logs] under short names. */
object Logger {
    @JvmStatic
    fun d(tag: String, msg: String) = Logs.debug(tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String) = Logs.warn(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable?) = Logs.error(tag, msg, t)
}

object Threads {
    /**
     * True only when the calling thread is the one running the main looper.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread
}
