/*
 * Robolectric tests of CameraGraphProvider, which the tests build in several shapes: a provider of
 * graph bindings by index, a future resolver, a bounded frame queue, an IPC client singleton and a
 * holder of flow parameters. The object All implements every dependency interface, so one instance
 * stands in for most providers of the graph helper.
 */
package app.camera.graph

import android.content.ComponentName
import android.content.ContextWrapper
import android.os.*
import androidx.camera.camera2.compat.quirk.*
import checks.*
import core.CameraContext
import futureutil.FutureAdapter
import imaging.*
import integration.*
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import pipe.*
import quirks.*
import services.TorchFlashControl
import usecase.*
import workaround.*
import zoom.IntrinsicZoomCalculator

@RunWith(RobolectricTestRunner::class)
class CameraGraphProviderTest {
    object All : UseCaseThreads, CameraHandle, FlashControl, FocusMeteringControl, SurfaceManager, TorchControl,
        VideoUsageControl, CameraProperties, CameraMetadataSource, CameraStateAdapter, CameraSource, CameraContext,
        IntrinsicZoomCalculator, StillCapturePipeline

    val corrected = object : StillCapturePipeline {}

    /**
     * Every provider returns All except quirks, camera info, placeholder and the corrected
     * pipeline. Indexes 1 and 7 call back into get, so those bindings are built by the provider
     * itself. get is lateinit and is assigned before the first call, so these lambdas see it.
     */
    fun graph(index: Int, quirks: Set<Class<*>> = setOf(), placeholder: Any? = null): Any? {
        val all = { All }
        lateinit var get: (Int) -> Any?
        val camera = CameraComponent(all, all, all, all, all, all, { CameraQuirks(quirks) }, all, all, all, { "info" }, setOf(1))
        val component = UseCaseComponent(UseCaseConfig("holder", "config"), { get(1) }, { placeholder }, all, all, all, all,
            all, all, all, { corrected }, { get(7) })
        get = { CameraGraphProvider(AppComponent(AppConfig(All, All)), camera, component, it).get() }
        return get(index)
    }

    @Test
    fun resolverCompletesFutureWithAction() {
        val session = graph(0) as CameraUseCaseSession
        fun run(a: CompletionAction) = FutureAdapter.getFuture(CameraGraphProvider(CoroutineScope(Dispatchers.Unconfined), session, 4, a))
        // The resolver runs the action with the session and 4 on an unconfined scope. An
        // IOException thrown by the action surfaces as the cause of the ExecutionException.
        assertEquals(listOf(session, 4), run { s, i -> listOf(s, i) }.get())
        val failed = run { _, _ -> throw IOException() }
        assertTrue(assertThrows(ExecutionException::class.java) { failed.get() }.cause is IOException)
    }

    @Test
    fun queueEvictsOldest() {
        val closed = mutableListOf<Int>()
        val told = mutableListOf<Any?>()
        val tell = object : buffers.ImageRemovalCallback {
            override fun onRemoved(item: Any?) = super.onRemoved(item.also { told += it })
        }
        for (callback in listOf(tell, null)) {
            // With capacity 2, the third enqueue evicts frame 1 and closes it, whether or not a
            // callback is set.
            val queue = CameraGraphProvider(2, callback)
            val frames = (1..3).map { i -> ImageFrame { closed += i } }
            frames.forEach(queue::enqueue)
            // only the pass with a callback is told of evicted frame 1, which it closes
            assertEquals(listOf(1), closed)
            if (callback != null) assertEquals(frames.take(1), told)
            // Frames 2 and 3 remain and come out oldest first; removing from an empty queue throws
            // NoSuchElementException.
            assertEquals(frames.drop(1), listOf(queue.removeOldest(), queue.removeOldest()))
            assertTrue(queue.isQueueEmpty())
            assertThrows(NoSuchElementException::class.java) { queue.removeOldest() }
        }
    }

    @Test
    fun ipcClientReplacesRefusingConnection() {
        val app = RuntimeEnvironment.getApplication()
        // Resetting the singleton makes getInstance build a fresh client, which keeps the
        // application context even when given a wrapper.
        CameraGraphProvider.instance = null
        val client = CameraGraphProvider.getInstance(ContextWrapper(app))
        assertSame(client, CameraGraphProvider.getInstance(app))
        assertSame(app, client.target)
        // The fake service replies to each message with arg1 copied as the reply id and the
        // request's what stored under w, so each reply can be matched to its request.
        val service = Messenger(Handler(Looper.getMainLooper()) { m ->
            m.replyTo.send(Message.obtain(null, 0, m.arg1, 0).apply { data.putInt("w", m.what) })
            true
        })
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "Ipc"), service.binder)
        for (what in 7..8) {
            val connection = client.extra
            val task = client.queueRequest(PendingRequest(what, Bundle()))
            shadowOf(Looper.getMainLooper()).idle()
            // the idle connection unbinds: request 8 needs a new one
            if (what == 8) assertNotSame(connection, client.extra)
            assertEquals(what, (task.result as Bundle).getInt("w"))
        }
        // Once binding is refused, the request's task fails with IOException.
        shadowOf(app).declareActionUnbindable(RequestConnection.ACTION)
        assertTrue(client.queueRequest(PendingRequest(9, Bundle())).exception is IOException)
    }

    @Test
    fun graphBuildsEachIndex() {
        assertSame(All, (graph(0) as CameraUseCaseSession).threads)
        assertEquals("holder", (graph(1) as GraphContext).graphHolder)
        // Index 2 has no binding and yields null.
        assertNull(graph(2))
        assertTrue(graph(3) is StateController)
        assertSame(All, (graph(4) as RequestProcessor).cameraSource)
        assertSame(All, graph(5))
        assertSame(NoOpWorkarounds.torchAsFlash, (graph(6) as StillCapturePipelineImpl).torchAsFlash)
        // The torch-as-flash quirk replaces the no-op workaround with TorchFlashControl.
        assertTrue((graph(6, setOf(UseTorchAsFlashQuirk::class.java)) as StillCapturePipelineImpl).torchAsFlash is TorchFlashControl)
        assertEquals(setOf(1), (graph(7) as RequestControl).capabilities)
        assertEquals(setOf(1), (graph(8) as ZoomCompatControl).capabilities)
        assertTrue(graph(9) is TorchCorrectedCapturePipeline)
        assertSame(NoOpWorkarounds.sessionConfigure, (graph(10) as SurfaceSessionManager).workaround)
        // Any one of these three quirks on its own selects SecondarySessionWorkaround.
        for (q in listOf(ConfigureSurfaceToSecondarySessionFailQuirk(), PreviewOrientationIncorrectQuirk(), TextureViewIsClosedQuirk())) {
            assertTrue((graph(10, setOf(q.javaClass)) as SurfaceSessionManager).workaround is SecondarySessionWorkaround)
        }
        assertEquals("config", graph(11))
        // Index 12 is out of range and fails with AssertionError; a non-null placeholder makes
        // index 0 throw ClassCastException.
        assertThrows(AssertionError::class.java) { graph(12) }
        assertThrows(ClassCastException::class.java) { graph(0, placeholder = All) }
        // With the static flag on, index 5 yields the corrected pipeline. The flag is turned off
        // again so other tests see the default.
        TorchCorrectedCapturePipeline.isEnabled = true
        assertSame(corrected, graph(5))
        TorchCorrectedCapturePipeline.isEnabled = false
    }

    @Test
    fun flowParametersHeld() {
        val f = emptyFlow<Int>()
        val p = CameraGraphProvider(8, Dispatchers.IO, BufferOverflow.SUSPEND, f)
        // The four constructor arguments come back through target, index, guard and extra, in that
        // order.
        assertEquals(listOf(f, 8, BufferOverflow.SUSPEND, Dispatchers.IO), listOf(p.target, p.index, p.guard, p.extra))
    }
}
