/*
 * Static helper that throws CancellationException once the context's job is inactive.
 */
package b6

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive

object C_2 {
    @JvmStatic
    fun i(ctx: CoroutineContext) = ctx.ensureActive()
}
