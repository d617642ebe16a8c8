package F2

/** A service feature: name and version. */
class c_2(@JvmField val d: String?, @JvmField val e: Long) {
    fun a() = e
}
