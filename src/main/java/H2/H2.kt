package H2

import java.util.concurrent.Executor
import java.util.function.BiConsumer

/** Identifies a registered listener. */
class k

/** Holds a listener ([b]), run on [a], with its key [c]. */
class m_2(@JvmField val a: Executor, @JvmField var b: Any?) {
    @JvmField
    val c: Any? = k()

    /** Delivers [value] and the key to the listener, a BiConsumer, unless it was cleared. */
    @Suppress("UNCHECKED_CAST")
    fun d(value: Any?) = a.execute { (b as BiConsumer<Any?, Any?>?)?.accept(value, c) }
}

/** Remote call run with (client, completion). */
interface p_2 {
    fun accept(o: Any?, o1: Any?)
}
