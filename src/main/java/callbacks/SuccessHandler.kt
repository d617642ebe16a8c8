package callbacks

/** Receives a successful result. */
fun interface SuccessHandler {
    fun invoke(result: Any?)
}
