package listenable

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** A future that runs listeners on their executors once it is done. */
open class PendingFuture : CompletableFuture<Any?>() {
    fun addListener(listener: Runnable, executor: Executor) {
        whenComplete { _, _ -> executor.execute(listener) }
    }
}
