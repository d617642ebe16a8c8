package coroutine

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The body of a coroutine started by [Launcher.launch]. */
interface LaunchBlock {
    suspend fun run(scope: CoroutineScope)
}

object Launcher {
    @JvmStatic
    fun scopeOf(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    /** Starts [block] in [scope]; bits 1 and 2 of [mask] select the default context and start. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: Any?, start: Any?, block: LaunchBlock, mask: Int): Job =
        scope.launch(
            if (mask and 1 != 0) EmptyCoroutineContext else context as CoroutineContext,
            if (mask and 2 != 0) CoroutineStart.DEFAULT else start as CoroutineStart,
        ) { block.run(this) }
}
