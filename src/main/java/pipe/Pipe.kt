/*
 * Declares camera-side interfaces and a suspend block that runs a completion action in a
 * coroutine, then settles a future with the action's result, exception or cancellation.
 * RequestControl bundles a camera handle, graph context, properties, threads and capability ints.
 */
package pipe

import futures.FutureCompleter
import integration.CameraHandle
import integration.CameraUseCaseSession
import integration.UseCaseThreads
import kotlinx.coroutines.CoroutineScope
import usecase.GraphContext
import kotlin.coroutines.cancellation.CancellationException

interface CameraMetadataSource

interface CameraProperties

interface CameraStateAdapter

/** Work done in a session's coroutine; its result completes the future. */
fun interface CompletionAction {
    suspend fun run(session: CameraUseCaseSession, index: Int): Any?
}

/** Runs [action] for the session and index and completes [completer] with its outcome. */
class CompleterBlock(
    private val completer: FutureCompleter,
    continuation: Any?,
    private val session: CameraUseCaseSession,
    private val index: Int,
    private val action: CompletionAction,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            completer.set(action.run(session, index))
        } catch (e: CancellationException) {
            // Cancellation marks the future cancelled and is rethrown, so the coroutine itself
            // still ends as cancelled.
            completer.setCancelled()
            throw e
        } catch (t: Throwable) {
            // Any other failure, including an Error, becomes the future's exception and is not
            // rethrown.
            completer.setException(t)
        }
    }
}

class RequestControl(
    val cameraHandle: CameraHandle,
    val graphContext: GraphContext,
    val properties: CameraProperties,
    val threads: UseCaseThreads,
    val capabilities: Set<Int>,
)
