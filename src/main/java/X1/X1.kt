package X1

/** Method-call reply: [a] success, [b] error, [c] not implemented. */
interface a_2 : j5.p_2 {
    fun a(result: Any?)

    fun b(code: String?, message: String?, details: Any?)

    fun c()
}
