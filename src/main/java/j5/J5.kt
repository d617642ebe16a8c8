package j5

/** Event sink. */
interface g_2 {
    fun c(event: Map<*, *>)
}

/** Stream handler. */
interface i_2 {
    fun g(o: Any?, sink: g_2)

    fun onCancel()
}

/** Method call named [a]. */
class n_2(@JvmField val a: String?)

interface o_2 {
    fun onMethodCall(call: n_2, result: p_2)
}

/** Method-call reply. */
interface p_2
