package futureutil

import futures.FutureCompleter
import futures.FutureResolver
import listenable.PendingFuture

object FutureAdapter {
    /** A future that the resolver completes through the completer it is given. */
    @JvmStatic
    fun getFuture(resolver: FutureResolver): PendingFuture {
        val completer = FutureCompleter()
        try {
            resolver.launchCoroutine(completer)
        } catch (e: Exception) {
            completer.setException(e)
        }
        return completer.future
    }
}
