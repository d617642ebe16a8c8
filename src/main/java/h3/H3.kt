package h3

import java.util.concurrent.atomic.AtomicBoolean

/** Marks the keyboard singleton set up ([a]). */
object T4_2 {
    @JvmField
    val a = AtomicBoolean()

    @JvmStatic
    fun b() = a.set(true)
}
