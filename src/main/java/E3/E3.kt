package E3

/** Tells the key callback whether the channel's reply (a Boolean) handled the event. */
class a_2(@JvmField val a: I2.I_2, @JvmField val b: Int) {
    fun a(reply: Any?) = a.e(reply == true)
}
