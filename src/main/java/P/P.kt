package P

import java.util.concurrent.Executor

/** Kind 28 runs [c] on executor [b]; kinds 18 and 22 hand output [c] to node [b]. */
class f0_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {
    override fun run() {
        if (a == 28) (b as Executor).execute(c as Runnable) else (b as Z.g_2).c.add(c as Z.o_2)
    }
}
