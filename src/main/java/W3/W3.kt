package W3

/** Channel to [k_2]; for messages [k_2] is the receiving end, a (message, reply) function. */
class x_2(@JvmField val k_2: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun x(message: Map<String, Any>, reply: g0.c_2) = (k_2 as (Any?, g0.c_2) -> Unit)(message, reply)
}
