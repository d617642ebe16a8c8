package Z

import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/** Surface processor node: [p] set once released; [c] the outputs it took. */
open class g_2(@JvmField val a: Executor) {
    @JvmField
    val p = AtomicBoolean()
    @JvmField
    val c = ArrayList<o_2>()

    /** Runs [task] on [a], or [onReject] if the executor refuses it. */
    fun b(task: Runnable, onReject: Runnable) {
        try {
            a.execute(task)
        } catch (e: RejectedExecutionException) {
            onReject.run()
        }
    }
}

/** Output config with its target [f]. */
class n_2(@JvmField val f: Int)

/** Surface output. */
class o_2 {
    @JvmField
    val a = AtomicBoolean()

    fun close() = a.set(true)
}
