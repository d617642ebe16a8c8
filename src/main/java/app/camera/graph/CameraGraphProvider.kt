/*
 * Gives one class four unrelated jobs through four loosely typed fields whose meaning is fixed by
 * the constructor used. The queue methods keep at most index items under a private lock, evicting
 * from the tail. queueRequest hands each request to the current connection, and get builds camera
 * use-case objects chosen by index from component providers. Every method casts the fields to what
 * its own constructor stored, so calling it on an instance built another way fails at a cast. The
 * companion keeps one lazily created messaging instance bound to the application context.
 */
package app.camera.graph

import android.content.Context
import android.util.Log

import androidx.camera.camera2.compat.quirk.ConfigureSurfaceToSecondarySessionFailQuirk
import androidx.camera.camera2.compat.quirk.PreviewOrientationIncorrectQuirk
import androidx.camera.camera2.compat.quirk.TextureViewIsClosedQuirk
import androidx.camera.camera2.compat.quirk.UseTorchAsFlashQuirk

import buffers.ImageRemovalCallback

import checks.SecondarySessionWorkaround

import common.NamedThreadFactory

import core.CameraContext

import futures.FutureCompleter
import futures.FutureResolver

import imaging.CameraSource

import inject.InstanceProvider

import integration.CameraHandle
import integration.CameraUseCaseSession
import integration.FlashControl
import integration.FocusMeteringControl
import integration.RequestProcessor
import integration.StateController
import integration.StillCapturePipeline
import integration.StillCapturePipelineImpl
import integration.SurfaceManager
import integration.SurfaceSessionManager
import integration.TorchControl
import integration.UseCaseThreads
import integration.VideoUsageControl
import integration.ZoomCompatControl

import java.util.ArrayDeque
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import pipe.CameraMetadataSource
import pipe.CameraProperties
import pipe.CameraStateAdapter
import pipe.CompleterBlock
import pipe.CompletionAction
import pipe.RequestControl

import quirks.CameraQuirks

import services.TorchFlashControl

import support.Logger
import support.ProvisionChecks

import tasks.BasicTask

import usecase.AppComponent
import usecase.CameraComponent
import usecase.DeferredGraph
import usecase.GraphContext
import usecase.UseCaseComponent

import workaround.NoOpWorkarounds
import workaround.SessionConfigureWorkaround
import workaround.TorchAsFlash
import workaround.TorchCorrectedCapturePipeline

import zoom.IntrinsicZoomCalculator

/**
 * The fields hold different objects depending on which constructor created the instance:
 * a messaging client, a bounded image queue, a dependency provider or a future resolver.
 */
class CameraGraphProvider : FutureResolver, InstanceProvider {
    /**
     * Holds the coroutine scope, deque, application context, flow or AppComponent, depending on
     * the constructor.
     */
    @JvmField
    val target: Any?

    @JvmField
    var index: Int

    /**
     * Holds the lock object, executor, session, overflow policy or camera component, depending on
     * the constructor. The queue methods synchronize on it, so they work only on a queue instance.
     */
    @JvmField
    val guard: Any?

    @JvmField
    var extra: Any?

    constructor(scope: CoroutineScope, session: CameraUseCaseSession, index: Int, action: CompletionAction) {
        // launchCoroutine later reads the session back from guard and the action from extra.
        this.target = scope
        this.guard = session
        this.index = index
        this.extra = action
    }

    fun removeOldest(): Any? {
        // Monitors are reentrant, so enqueue can call this while it already holds the same lock.
        synchronized(guard!!) {
            // The tail holds the oldest item because enqueue adds at the head. On an empty deque,
            // removeLast throws NoSuchElementException.
            return (target as ArrayDeque<Any?>).removeLast()
        }
    }

    @Throws(Exception::class)
    fun enqueue(item: Any?) {
        val removed: Any?
        synchronized(guard!!) {
            // Example: with capacity 3 and three items queued, one is evicted before the add, so
            // the size stays at 3. With capacity 0, the first call tries to remove from an empty
            // deque.
            removed = if ((target as ArrayDeque<Any?>).size >= index) {
                removeOldest()
            } else {
                null
            }
            (target as ArrayDeque<Any?>).addFirst(item)
        }
        // The evicted frame goes to the removal callback after the lock is released. Without a
        // callback it is just dropped from the queue.
        val removalCallback = extra as ImageRemovalCallback?
        if (removalCallback != null && removed != null) {
            removalCallback.onRemoved(removed)
        }
    }

    /**
     * Reads under the same lock as enqueue, so it never sees the queue between an eviction and the
     * add that follows.
     */
    fun isQueueEmpty(): Boolean {
        synchronized(guard!!) {
            return (target as ArrayDeque<Any?>).isEmpty()
        }
    }

    /**
     * Locks this instance, so queuing a request and replacing the connection never interleave
     * between threads.
     */
    @Synchronized
    fun queueRequest(request: PendingRequest): BasicTask {
        // The message string is built only when debug logging is on for this tag.
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
            Log.d("MessengerIpcClient", "Queueing $request")
        }
        // When the current connection refuses the request, a fresh connection replaces it in extra
        // and receives the request instead.
        if (!(extra as RequestConnection).enqueue(request)) {
            val connection = RequestConnection(this)
            extra = connection
            connection.enqueue(request)
        }
        // The caller receives the task of the request's completion, which completes when the
        // request is answered.
        return request.completion.task
    }

    /**
     * index picks what to provide. Most branches build a new object from providers on each call;
     * index 2 gives null, 11 returns an existing config, and any other index throws
     * AssertionError.
     */
    override fun get(): Any? {
        val app = target as AppComponent
        val component = extra as UseCaseComponent
        val camera = guard as CameraComponent
        val id = index
        return when (id) {
            0 -> {
                val graphContext = component.graphContextProvider.get() as GraphContext
                val threads = camera.threadsProvider.get() as UseCaseThreads
                // This binding never provides an instance of the expected type.
                if (component.placeholderProvider.get() != null) {
                    throw ClassCastException()
                }
                val surfaceManager = component.surfaceManagerProvider.get() as SurfaceManager
                val controlsProvider = component.controlsProvider
                val metadataProvider = component.metadataProvider
                val sessionConfigProvider = component.sessionConfigProvider
                CameraUseCaseSession(graphContext, threads, surfaceManager, controlsProvider, metadataProvider, sessionConfigProvider)
            }
            1 -> {
                val config = component.config
                val stateAdapter = camera.cameraStateAdapterProvider.get() as CameraStateAdapter
                if (Logger.isDebugEnabled("CXCP")) {
                    Log.d("CXCP", "Prepared UseCaseGraphContext (Deferred)")
                }
                // Two deferred graphs from the same config, with codes 0 and 1, become the first
                // and last GraphContext arguments.
                val deferredGraph = DeferredGraph(config, 0)
                val deferredGraph1 = DeferredGraph(config, 1)
                val graphHolder = config.graphHolder
                GraphContext(deferredGraph, stateAdapter, graphHolder, deferredGraph1)
            }
            2 -> null
            3 -> {
                val stateSourceProvider = component.stateSourceProvider
                val threads = camera.threadsProvider.get() as UseCaseThreads
                StateController(stateSourceProvider, threads)
            }
            4 -> RequestProcessor(
                component.sessionConfigProvider,
                component.callbackProvider,
                component.graphContextProvider.get() as GraphContext,
                component.controlsProvider,
                camera.threadsProvider.get() as UseCaseThreads,
                app.config.cameraSource as CameraSource,
            )
            5 -> {
                val implProvider = component.capturePipelineImplProvider
                val correctionProvider = component.capturePipelineTorchCorrectionProvider
                // When the torch-correction flag is set, the corrected pipeline is returned and
                // the plain pipeline provider is not called in this branch.
                if (TorchCorrectedCapturePipeline.isEnabled) {
                    return correctionProvider.get() as StillCapturePipeline
                }
                implProvider.get() as StillCapturePipeline
            }
            6 -> {
                val requestControl = component.requestControlProvider.get() as RequestControl
                val flashControl = camera.flashControlProvider.get() as FlashControl
                val torchControl = camera.torchControlProvider.get() as TorchControl
                val videoUsage = camera.videoUsageProvider.get() as VideoUsageControl
                val threads = camera.threadsProvider.get() as UseCaseThreads
                val focusMetering = camera.focusMeteringProvider.get() as FocusMeteringControl
                val cameraQuirks = camera.quirksProvider.get() as CameraQuirks
                val cameraInfo = camera.cameraInfoModule.provide()
                val zoomCalculator = camera.zoomCalculatorProvider.get() as IntrinsicZoomCalculator
                // TorchFlashControl is used only when UseTorchAsFlashQuirk is present; without the
                // quirk, the shared no-op workaround is passed instead.
                val torchAsFlash: TorchAsFlash = if (cameraQuirks.quirks().contains(UseTorchAsFlashQuirk::class.java)) {
                    TorchFlashControl(cameraQuirks, cameraInfo, zoomCalculator)
                } else {
                    NoOpWorkarounds.torchAsFlash
                }
                val cameraHandle = camera.cameraHandleProvider.get() as CameraHandle
                val callbackProvider = component.callbackProvider
                val graphContext = component.graphContextProvider.get() as GraphContext
                StillCapturePipelineImpl(
                    requestControl,
                    flashControl,
                    torchControl,
                    videoUsage,
                    threads,
                    focusMetering,
                    torchAsFlash,
                    cameraHandle,
                    callbackProvider,
                    graphContext,
                )
            }
            7 -> {
                val cameraHandle = camera.cameraHandleProvider.get() as CameraHandle
                val graphContext = component.graphContextProvider.get() as GraphContext
                val properties = camera.propertiesProvider.get() as CameraProperties
                val threads = camera.threadsProvider.get() as UseCaseThreads
                val capabilities = camera.capabilities()
                RequestControl(cameraHandle, graphContext, properties, threads, capabilities)
            }
            8 -> {
                val graphContext = component.graphContextProvider.get() as GraphContext
                val capabilities = camera.capabilities()
                ZoomCompatControl(graphContext, capabilities)
            }
            9 -> TorchCorrectedCapturePipeline(
                camera.cameraHandleProvider.get() as CameraHandle,
                component.capturePipelineImplProvider,
                camera.threadsProvider.get() as UseCaseThreads,
                camera.torchControlProvider.get() as TorchControl,
            )
            10 -> {
                val threads = camera.threadsProvider.get() as UseCaseThreads
                val cameraContext = app.config.cameraContext as CameraContext
                ProvisionChecks.checkNotNull(cameraContext)
                val cameraQuirks = camera.quirksProvider.get() as CameraQuirks
                val quirks = cameraQuirks.quirks()
                // Any one of the three quirks selects SecondarySessionWorkaround; only when all
                // three are absent is the no-op workaround used.
                val workaround: SessionConfigureWorkaround = if (!quirks.contains(ConfigureSurfaceToSecondarySessionFailQuirk::class.java)
                    && !quirks.contains(PreviewOrientationIncorrectQuirk::class.java) && !quirks.contains(TextureViewIsClosedQuirk::class.java)
                ) {
                    NoOpWorkarounds.sessionConfigure
                } else {
                    SecondarySessionWorkaround()
                }
                val metadataSource = component.metadataProvider.get() as CameraMetadataSource
                SurfaceSessionManager(threads, cameraContext, workaround, metadataSource)
            }
            // Returns the config's existing graph config rather than building a new object.
            11 -> component.config.graphConfig
            else -> throw AssertionError(id)
        }
    }

    /**
     * Launches CompleterBlock in the stored scope with the completer, session, index and action.
     * The returned Job becomes this resolver's result.
     */
    override fun launchCoroutine(completer: FutureCompleter): Any? {
        val block = CompleterBlock(completer, null, guard as CameraUseCaseSession, index, extra as CompletionAction)
        return (target as CoroutineScope).launch(block = block)
    }

    /**
     * Starts with a fresh connection, index 1 and the executor as guard. It keeps
     * context.applicationContext rather than the context passed in.
     */
    constructor(context: Context, executor: ScheduledExecutorService) {
        extra = RequestConnection(this)
        index = 1
        guard = executor
        target = context.applicationContext
    }

    /**
     * Gives the queue its own private lock object. capacity serves as both the deque's initial
     * size and the eviction threshold in enqueue.
     */
    constructor(capacity: Int, removalCallback: ImageRemovalCallback?) {
        guard = Any()
        index = capacity
        target = ArrayDeque<Any?>(capacity)
        extra = removalCallback
    }

    /**
     * Stores the flow, the index, the overflow policy and the coroutine context, in the target,
     * index, guard and extra fields.
     */
    constructor(index: Int, context: CoroutineContext, overflow: BufferOverflow, flow: Flow<*>) {
        this.target = flow
        this.index = index
        this.guard = overflow
        this.extra = context
    }

    /**
     * The stored index later selects the branch in get(); the three components supply the
     * providers that the branches read.
     */
    constructor(app: AppComponent, camera: CameraComponent, component: UseCaseComponent, index: Int) {
        this.target = app
        this.guard = camera
        this.extra = component
        this.index = index
    }

    companion object {
        @JvmField
        var instance: CameraGraphProvider? = null

        @JvmStatic
        fun getInstance(context: Context): CameraGraphProvider {
            // The class-level lock ensures only one instance is created, even when the first calls
            // race. Later calls ignore the context they pass.
            synchronized(CameraGraphProvider::class.java) {
                if (instance == null) {
                    // The scheduled pool has one thread from a factory named MessengerIpcClient.
                    // It is wrapped so the executor cannot be reconfigured through casts.
                    instance = CameraGraphProvider(
                        context,
                        Executors.unconfigurableScheduledExecutorService(
                            Executors.newScheduledThreadPool(1, NamedThreadFactory("MessengerIpcClient")),
                        ),
                    )
                }
                return instance!!
            }
        }
    }
}
