package E2

/** Keyboard singleton; [e] holds its key responders, Array<Z4.D_2>. */
class f_2 {
    @JvmField
    var e: Any? = null
}
