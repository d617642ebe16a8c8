package X0

import kotlinx.coroutines.flow.FlowCollector

/** On-start action. */
fun interface n_2 {
    suspend fun invoke(collector: FlowCollector<Any?>): Any?
}

/** Whether to go on with a value. */
fun interface o_2 {
    suspend fun a(value: Any?): Boolean
}

/** On-completion action; cause is null after a normal end. */
fun interface q_2 {
    suspend fun a(collector: FlowCollector<Any?>, cause: Throwable?): Any?
}
