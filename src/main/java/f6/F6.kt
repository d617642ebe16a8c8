package f6

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

/** Ends a flow early; [d] is the collector that aborted it. */
class a_2(@JvmField val d: Any?) : CancellationException("Flow was aborted")

/** Collector for actions: checks the context is active and refuses use after [releaseIntercepted]. */
class v_2(@JvmField val a: e6.h_2, @JvmField val b: CoroutineContext) : e6.h_2 {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Collector used after release" }
        b.ensureActive()
        a.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
