package e6

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow: [n] collects it into a collector. */
interface g_2 {
    suspend fun n(collector: FlowCollector<Any?>)
}

/** A kotlinx [Flow] as a [g_2]. */
class W_2(@JvmField val a: Flow<Any?>) : g_2 {
    override suspend fun n(collector: FlowCollector<Any?>) = a.collect(collector)
}

/** Collector that rethrows [a] on any emission. */
class Y_2(@JvmField val a: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw a
}

/** Drops values while [c] holds; flag [a] is set at the first one that passes. */
class e_2(@JvmField val a: kotlin.jvm.internal.Ref.BooleanRef, @JvmField val b: FlowCollector<Any?>, @JvmField val c: R5.p_2) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!a.element && c.a(value)) return
        a.element = true
        b.emit(value)
    }
}

object L_2 {
    @JvmStatic
    suspend fun c(collector: Y_2, action: X0.q_2, cause: Throwable?) {
        action.a(collector, cause)
    }

    /** Collects [flow] into [collector]; returns what the upstream threw, or null. */
    @JvmStatic
    suspend fun f(flow: g_2, collector: FlowCollector<Any?>): Throwable? {
        var downstream: Throwable? = null
        try {
            flow.n(FlowCollector { v ->
                try {
                    collector.emit(v)
                } catch (t: Throwable) {
                    downstream = t
                    throw t
                }
            })
        } catch (t: Throwable) {
            if (t === downstream || t is CancellationException) throw t
            return t
        }
        return null
    }
}
