package A4

/** Closes a surface output the node could not take. */
class d_2(@JvmField val a: Any?, @JvmField val b: Int) : Runnable {
    override fun run() = (a as Z.o_2).close()
}

/** Holds a messenger or a cancel token ([e]); cancelling cancels the token. */
class j_2(@JvmField val e: Any?, @JvmField val f: Int) : r3.h_2 {
    override fun onCanceled() {
        (e as I2.i_2?)?.a()
    }
}
