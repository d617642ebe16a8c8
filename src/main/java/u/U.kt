package u

/** Transform: emits what it makes of a value into the collector. */
fun interface J_2 {
    suspend fun a(collector: e6.h_2, value: Any?)
}

/** Catch handler. */
fun interface K_2 {
    suspend fun a(collector: e6.h_2, cause: Throwable)
}
