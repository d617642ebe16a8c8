package R5

/** Predicate over flow values. */
fun interface p_2 {
    suspend fun a(value: Any?): Boolean
}
