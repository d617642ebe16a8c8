package futures

import listenable.PendingFuture

/** A future that has already failed with [cause]. */
class FailedFuture(cause: Throwable, @JvmField val kind: Int) : PendingFuture() {
    init {
        completeExceptionally(cause)
    }
}
