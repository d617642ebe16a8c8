package quirks

import java.util.concurrent.CopyOnWriteArrayList

/** The quirk classes that apply to one camera. */
class CameraQuirks(private val classes: Set<Class<*>>) {
    fun quirks(): Set<Class<*>> = classes
}

/** The device's quirk instances, looked up by class. */
class QuirkRegistry {
    @JvmField
    val quirks: MutableList<Any> = CopyOnWriteArrayList()

    fun get(cls: Class<*>): Any? = quirks.firstOrNull { cls.isInstance(it) }

    companion object {
        @JvmField
        val shared = QuirkRegistry()
    }
}
