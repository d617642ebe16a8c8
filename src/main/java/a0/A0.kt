package a0

import java.util.concurrent.Executor

/** Dual surface processor node; [r] is set once released. */
class e_2(a: Executor) : Z.g_2(a) {
    @JvmField
    val r = p
}
