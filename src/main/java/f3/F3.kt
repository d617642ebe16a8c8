package f3

import checks.Checks
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import util.Logs

object P4_2 {
    private val s: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor { Thread(it, "scheduler").apply { isDaemon = true } }
    }

    @JvmStatic
    fun d() = s
}

/** [Logs] under the names the callers use; [l] warns with the throwable. */
object b0_2 {
    @JvmStatic
    fun a(tag: String, msg: String) = Logs.debug(tag, msg)

    @JvmStatic
    fun b(tag: String, msg: String) = Logs.warn(tag, msg)

    @JvmStatic
    fun l(tag: String, msg: String, t: Throwable) = android.util.Log.w(tag, msg, t)
}

object i0_2 {
    @JvmStatic
    fun f(message: String?, condition: Boolean) = Checks.checkState(message, condition)
}

object u5_2 {
    /** Names the targets set in [target]. */
    @JvmStatic
    fun a(target: Int) = listOf(1 to "PREVIEW", 2 to "VIDEO_CAPTURE", 4 to "IMAGE_CAPTURE")
        .filter { target and it.first != 0 }.joinToString("|") { it.second }.ifEmpty { "UNKNOWN($target)" }
}

/** Marks the singleton set up ([a]). */
object z7 {
    @JvmField
    val a = AtomicBoolean()

    @JvmStatic
    fun b() = a.set(true)
}
