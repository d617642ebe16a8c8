/*
 * Wraps one PendingFuture; setResult or setException settles it with a value or a failure.
 */
package completion

import listenable.PendingFuture

/** Completes an async reply's [future]. */
class ResultCompleter {
    @JvmField
    val future = PendingFuture()

    fun setResult(result: Any?) {
        future.complete(result)
    }

    fun setException(e: Exception) {
        future.completeExceptionally(e)
    }
}
