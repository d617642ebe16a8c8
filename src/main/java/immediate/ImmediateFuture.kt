package immediate

import listenable.PendingFuture

object ImmediateFuture {
    /** An already completed future with a null result. */
    @JvmField
    val nullResult = PendingFuture().apply { complete(null) }
}
