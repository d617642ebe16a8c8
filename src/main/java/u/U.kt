package u

import kotlinx.coroutines.flow.FlowCollector

/** Transform: emits what it makes of a value into the collector. */
fun interface J_2 {
    suspend fun a(collector: FlowCollector<Any?>, value: Any?)
}

/** Catch handler. */
fun interface K_2 {
    suspend fun a(collector: FlowCollector<Any?>, cause: Throwable)
}
