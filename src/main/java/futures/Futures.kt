package futures

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import listenable.PendingFuture

/** Completes the future that [futureutil.FutureAdapter.getFuture] hands out. */
class FutureCompleter {
    @JvmField
    val future = PendingFuture()

    fun set(value: Any?): Boolean = future.complete(value)

    fun setException(t: Throwable): Boolean = future.completeExceptionally(t)

    fun setCancelled(): Boolean = future.cancel(false)
}

interface FutureResolver {
    /** Attaches the completer; returns a label of the work. */
    fun launchCoroutine(completer: FutureCompleter): Any?
}

interface FutureCallback : U.c_2 {
    fun onError(e: Throwable)

    override fun w(t: Throwable) = onError(t)
}

object FutureUtils {
    /** Gives the future's value, or its failure, to the callback on the executor. */
    @JvmStatic
    fun addCallback(future: PendingFuture, callback: U.c_2, executor: Executor) {
        future.addListener({
            val value = try {
                future.get()
            } catch (e: ExecutionException) {
                callback.w(e.cause ?: e)
                return@addListener
            } catch (e: CancellationException) {
                callback.w(e)
                return@addListener
            }
            callback.onSuccess(value)
        }, executor)
    }

    /** A future that follows [future] but whose cancellation does not reach it. */
    @JvmStatic
    fun nonCancellable(future: PendingFuture): PendingFuture {
        val result = PendingFuture()
        future.whenComplete { value, error ->
            if (error == null) result.complete(value) else result.completeExceptionally(error)
        }
        return result
    }
}
