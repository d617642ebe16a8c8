package X0

/** On-start action. */
fun interface n_2 {
    suspend fun invoke(collector: e6.h_2): Any?
}

/** Whether to go on with a value. */
fun interface o_2 {
    suspend fun a(value: Any?): Boolean
}

/** On-completion action; cause is null after a normal end. */
fun interface q_2 {
    suspend fun a(collector: e6.h_2, cause: Throwable?): Any?
}
