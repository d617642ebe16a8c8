package D

import kotlinx.coroutines.flow.FlowCollector

/** Holds the dual surface node. */
class g2_2(@JvmField val d: Any?)

/** Collector: kind 3 passes values while [X0.o_2] agrees, then aborts; kind 5 transforms through [u.J_2]. */
class L_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (a == 3) {
            if (!(b as X0.o_2).a(value)) throw f6.a_2(this)
            (c as FlowCollector<Any?>).emit(value)
        } else {
            (c as u.J_2).a(b as FlowCollector<Any?>, value)
        }
    }
}
