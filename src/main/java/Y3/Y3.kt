package Y3

/** Keyboard owner: [e] is the attached keyboard (E2.f_2) or null; [v] commits text to [f]. */
class d_2(@JvmField var e: Any?) {
    @JvmField
    val f = StringBuilder()

    fun v(s: String) {
        f.append(s)
    }
}
