/*
 * Static bridges to FutureUtils: one attaches a c_2 outcome callback that runs on the given
 * executor, and the other returns a future's non-cancellable form.
 */
package U

import futures.FutureUtils
import java.util.concurrent.Executor
import listenable.PendingFuture

/** Receives the outcome of a future. */
interface c_2 {
    fun onSuccess(o: Any?)

    fun w(t: Throwable)
}

object g_2 {
    @JvmStatic
    fun a(future: PendingFuture, callback: c_2, executor: Executor) = FutureUtils.addCallback(future, callback, executor)

    @JvmStatic
    fun e(future: PendingFuture): PendingFuture = FutureUtils.nonCancellable(future)
}
