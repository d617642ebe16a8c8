// Stands in for androidx.fragment's transition internals (obfuscated names as the callers use them).
package androidx.fragment.app

/** Animation info of an operation [c]; [c].a completes it. */
class e_2(@JvmField val c: Op) {
    class Op(@JvmField val a: Effects)

    class Effects {
        @JvmField
        val completed = ArrayList<e_2>()

        /** Marks an effect info as complete. */
        fun c(info: e_2) {
            completed.add(info)
        }
    }
}

/** Transition record; [o] tells a pop. */
class n_2(@JvmField val o: Boolean)

/** Fragment state holding fragment [c]. */
class G0_2(@JvmField val c: Fragment)

open class Fragment(private val enterTransitionCallback: Any? = null) {
    fun getEnterTransitionCallback(): Any? = enterTransitionCallback
}

/** The platform transition implementation. */
class u0_2 {
    companion object {
        @JvmField
        val a = u0_2()
    }
}
