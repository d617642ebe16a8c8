package r3

import java.util.function.BiConsumer
import listenable.PendingFuture

interface h_2 {
    fun onCanceled()
}

/** Cancellation token: listeners given to [a] run once [cancel] is called. */
class a_2 {
    private val listeners = ArrayList<h_2>()
    private var cancelled = false

    fun a(listener: h_2) {
        synchronized(this) {
            if (!cancelled) {
                listeners.add(listener)
                return
            }
        }
        listener.onCanceled()
    }

    fun cancel() {
        val toRun = synchronized(this) {
            if (cancelled) return
            cancelled = true
            ArrayList(listeners)
        }
        toRun.forEach { it.onCanceled() }
    }
}

/** Task of an [l_2]; [b] adds a completion listener. */
class m_2 : PendingFuture() {
    fun b(listener: BiConsumer<Any?, Throwable?>) {
        whenComplete(listener)
    }
}

/** Task completion source: [d] and [e] settle task [a]; only the first settles it. */
class l_2 {
    @JvmField
    val a = m_2()

    fun d(result: Any?) = a.complete(result)

    fun e(t: Throwable) = a.completeExceptionally(t)
}
