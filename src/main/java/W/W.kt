package W

/** Registry of the quirks that apply to this device. */
class a_2 {
    @JvmField
    val c = ArrayList<Any>()

    /** The registered quirk of class [quirk], or null. */
    fun b(quirk: Class<*>): Any? = c.firstOrNull { quirk.isInstance(it) }

    companion object {
        @JvmField
        val a = a_2()
    }
}
