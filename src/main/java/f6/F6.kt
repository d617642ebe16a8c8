package f6

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

/** Ends a flow early; [d] is the collector that aborted it. */
class a_2(@JvmField val d: Any?) : CancellationException("Flow was aborted")

/** Collector for actions: checks the context is active and refuses use after [releaseIntercepted]. */
class v_2(@JvmField val a: FlowCollector<Any?>, @JvmField val b: CoroutineContext) : FlowCollector<Any?> {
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
