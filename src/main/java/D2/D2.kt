package D2

/** Cancels the remote cancel token. */
class i_2(@JvmField val a: I2.i_2?, @JvmField val b: Int) : r3.h_2 {
    override fun onCanceled() {
        a?.a()
    }
}
