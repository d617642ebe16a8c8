/*
 * Adapts one object to many callback interfaces. The constructor pairs a target with an integer
 * kind, and each callback method casts target to the type that kind implies, then forwards the
 * call. Methods that serve several roles branch on kind in a when block, where the else branch
 * takes every kind not listed; create, onFailure and handleTokenResponse ignore kind. If kind does
 * not match the method called, the cast on target throws ClassCastException. The roles span camera
 * surface and image handling, reflective object construction, input-method content commits, task
 * completion and handing future completers to their owners.
 */
package app.camera.adapter

import android.content.ClipData
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection

import app.camera.graph.FetchOperation

import builders.SharedCallback
import builders.SharedRunnable

import callbacks.SuccessHandler

import capture.CaptureStage

import checks.StateChecks

import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.microsoft.identity.common.internal.broker.InstallCertActivityLauncher
import com.microsoft.identity.common.internal.providers.oauth2.CameraPermissionRequestHandler
import com.microsoft.identity.common.java.net.HttpResponse
import com.microsoft.identity.common.java.providers.oauth2.ITokenResponseHandler
import com.microsoft.identity.common.java.providers.oauth2.OAuth2Strategy
import com.microsoft.identity.common.java.providers.oauth2.TokenResult

import effects.SettableResult
import effects.SurfaceOutputHandle

import errors.UnhandledFormatError

import flash.ScreenFlashHolder

import futures.FutureCompleter
import futures.FutureResolver

import futureutil.FutureAdapter

import imaging.AnalysisFrame
import imaging.CameraRuntime
import imaging.CaptureFailure
import imaging.FlashCompletionListener
import imaging.FrameAnalyzer
import imaging.ImageReaderWrapper
import imaging.PreviewSurfaceProvider
import imaging.SurfaceRequestHandle

import imeinput.ContentInfoHolder

import immediate.ImmediateFuture

import inputcontent.InputContentImpl

import io.flutter.view.TextureRegistry

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import listenable.PendingFuture

import pipeline.DeferredRunnable
import pipeline.ImageAvailableListener
import pipeline.ImageReaderSource
import pipeline.ZoomableControl

import plugin.BarcodeResultCallback
import plugin.CameraNotReadyException
import plugin.CameraSession
import plugin.ErrorCallback
import plugin.ScannerPlugin

import processing.CaptureError
import processing.ProcessingRequest

import results.ActivityOutcome
import results.ActivityResultListener

import services.PendingWork
import services.WakefulIntents

import streaming.FrameCloseBlock
import streaming.FrameDispatch
import streaming.ImageStreamHandler
import streaming.LocationCallback
import streaming.SurfaceReleaseCallback

import support.CameraExecutors
import support.ImageUtil
import support.Logger

import tasks.BasicTask
import tasks.CompleteListener
import tasks.ExecutionFailure
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskContinuation
import tasks.TaskHandle

import viewcompat.ContentBuilder
import viewcompat.LegacyContentBuilder
import viewcompat.ViewContent

import widget.EditorView

/** Serves as one of several callbacks; [kind] selects which role [target] plays. */
class ResultCallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : InstanceFactory, FutureResolver, FrameAnalyzer,
    ImageAvailableListener, CompleteListener, PreviewSurfaceProvider, FlashCompletionListener, SuccessListener, FailureListener,
    ZoomSuggestionOptions.ZoomCallback, TaskContinuation, ObjectConstructor<Any>, ActivityResultListener, ITokenResponseHandler {

    /**
     * Keeps only the surface producer as target, under kind 11, which is the role
     * onSurfaceRequested expects.
     */
    constructor(session: CameraSession, surfaceProducer: TextureRegistry.SurfaceProducer) : this(surfaceProducer, 11)

    /**
     * Registers a callback on the producer, then sizes it to the requested resolution before
     * reading its surface. The surface handed to the request therefore matches the resolution the
     * request asked for.
     */
    override fun onSurfaceRequested(request: SurfaceRequestHandle) {
        val callback = SharedCallback(request, 15)
        val surfaceProducer = target as TextureRegistry.SurfaceProducer
        surfaceProducer.setCallback(callback)
        val resolution = request.resolution
        surfaceProducer.setSize(resolution.width, resolution.height)
        val surface = surfaceProducer.surface
        // Every surface request creates its own new single-thread executor for the release
        // callback, shut down once the callback has run.
        val executor = Executors.newSingleThreadExecutor()
        request.provideSurface(surface, executor) { SurfaceReleaseCallback(1, surface).accept(it); executor.shutdown() }
    }

    /**
     * Kind 26 forwards an ActivityOutcome to the cert launcher. Every other kind treats the result
     * as the Boolean answer of a permission request, so a non-Boolean result throws on the cast.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            26 -> InstallCertActivityLauncher.g(target as InstallCertActivityLauncher, result as ActivityOutcome)
            else -> {
                val granted = result as Boolean
                CameraPermissionRequestHandler.c(target as CameraPermissionRequestHandler, granted)
            }
        }
    }

    /**
     * Kind 3 feeds an image reader wrapper. Every other kind pulls the latest image for a capture
     * stage and reports a capture error when no image can be had.
     */
    override fun onImageAvailable(reader: ImageReaderSource) {
        when (kind) {
            3 -> {
                val wrapper = target as ImageReaderWrapper
                synchronized(wrapper.lock) {
                    // The count is raised under the wrapper's lock and before imageIncoming runs,
                    // so the wrapper already counts this image when it handles it.
                    wrapper.pendingCount++
                }
                wrapper.imageIncoming(reader)
            }
            else -> {
                val stage = target as CaptureStage
                try {
                    // acquireLatestImage can return null or throw IllegalStateException. Both
                    // outcomes end in the same "Failed to acquire latest image" error with code 2;
                    // only the thrown case carries a cause.
                    val image = reader.acquireLatestImage()
                    val builder = StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ")
                    val current = stage.currentRequest as ProcessingRequest?
                    Logger.debug(
                        "CaptureNode",
                        builder.append(current?.requestId).append(", image.isNull = ").append(image == null).toString(),
                    )
                    if (image != null) {
                        stage.onImageAvailable(image)
                    } else {
                        // The current request is read again here. With no request in flight, a
                        // missing image is only logged and nothing is sent.
                        val pending = stage.currentRequest as ProcessingRequest?
                        if (pending != null) {
                            val failure = CaptureFailure("Failed to acquire latest image", 2, null)
                            stage.sendCaptureError(CaptureError(pending.requestId, failure))
                        }
                    }
                } catch (e: IllegalStateException) {
                    // The exception becomes the failure's cause. If no request is current, the
                    // exception is swallowed without a report.
                    val current = stage.currentRequest as ProcessingRequest?
                    if (current != null) {
                        val failure = CaptureFailure("Failed to acquire latest image", 2, e)
                        stage.sendCaptureError(CaptureError(current.requestId, failure))
                    }
                }
            }
        }
    }

    /**
     * Kind 24 invokes a no-argument constructor by reflection. Any other kind allocates the class
     * through UnsafeAllocator, so no constructor runs and fields keep their JVM defaults.
     */
    override fun construct(): Any {
        val source = target
        when (kind) {
            24 -> {
                val constructor = source as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e,
                    )
                } catch (e: InvocationTargetException) {
                    // InvocationTargetException is unwrapped, so the RuntimeException's cause is
                    // the exception the constructor itself threw rather than the reflection
                    // wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e.cause,
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e,
                    )
                }
            }
            else -> {
                val type = source as Class<*>
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(type)
                } catch (e: Exception) {
                    // Any allocation failure is rethrown with the class name and the registration
                    // hints, whatever the original exception type.
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e,
                    )
                }
            }
        }
    }

    /**
     * Returns target unchanged, whatever the kind and the lookup passed in.
     */
    override fun create(lookup: ComponentLookup): Any? {
        return target
    }

    /**
     * Kind 2 only delegates to a wrapped analyzer. Other kinds convert the frame according to the
     * stream handler's format and queue a map of frame data on the handler's executor.
     */
    override fun analyze(frame: AnalysisFrame) {
        val source = target
        when (kind) {
            2 -> (source as FrameAnalyzer).analyze(frame)
            else -> {
                val handler = source as ImageStreamHandler
                // Frames that arrive with no event sink are neither converted nor dispatched, only
                // closed.
                if (handler.eventSink != null) {
                    // Branches on the enum ordinal, so the cases follow the declaration order of
                    // the format enum; reordering that enum changes which conversion runs.
                    val format = handler.format.ordinal
                    val executor = handler.executor
                    when (format) {
                        0 -> {
                            // Encodes the whole frame, with a crop rect from (0,0) to
                            // (width,height), as JPEG at quality 80, passing the frame's rotation
                            // degrees.
                            val bytes = ImageUtil.yuvImageToJpegByteArray(
                                frame,
                                Rect(0, 0, frame.width, frame.height),
                                80,
                                frame.imageInfo.getRotationDegrees(),
                            )
                            val map = handler.baseFrameMap(frame)
                            map.put("jpegImage", bytes)
                            map.put("cropRect", ImageStreamHandler.cropRectOf(frame))
                            executor.execute(FrameDispatch(handler, map, 0))
                        }
                        1 -> {
                            // Sends the raw planes without conversion.
                            val planes = ImageStreamHandler.planesOf(frame)
                            val map = handler.baseFrameMap(frame)
                            map.put("planes", planes)
                            map.put("cropRect", ImageStreamHandler.cropRectOf(frame))
                            executor.execute(FrameDispatch(handler, map, 1))
                        }
                        2 -> {
                            // This format carries both an NV21 byte copy and the raw planes, so it
                            // does the most work per frame.
                            val bytes = ImageUtil.yuvToNv21(frame)
                            val planes = ImageStreamHandler.planesOf(frame)
                            val map = handler.baseFrameMap(frame)
                            map.put("nv21Image", bytes)
                            map.put("planes", planes)
                            map.put("cropRect", ImageStreamHandler.cropRectOf(frame))
                            executor.execute(FrameDispatch(handler, map, 2))
                        }
                        3 -> {
                            // Unlike formats 0 to 2, this map has no cropRect entry.
                            val planes = ImageStreamHandler.planesOf(frame)
                            val map = handler.baseFrameMap(frame)
                            map.put("planes", planes)
                            executor.execute(FrameDispatch(handler, map, 3))
                        }
                        else -> throw UnhandledFormatError(1)
                    }
                    // An unknown format throws before reaching this line, so that frame is neither
                    // closed here nor counted in lastFrameTime. The close runs in a coroutine on
                    // the IO dispatcher, separate from the executor that handles the dispatch.
                    CoroutineScope(Dispatchers.IO).launch(block = FrameCloseBlock(handler, frame, null))
                    // Wall-clock milliseconds, updated only for frames that were dispatched.
                    handler.lastFrameTime = System.currentTimeMillis()
                } else {
                    frame.close()
                }
            }
        }
    }

    /**
     * The warning for a missing listener does not stop completePendingListener from running. Both
     * run under the holder's lock, so the check and the completion see the same listener.
     */
    override fun onCompleted() {
        val holder = target as ScreenFlashHolder
        synchronized(holder.lock) {
            if (holder.pendingListener == null) {
                Logger.warn("ScreenFlashWrapper", "apply: pendingListener is null!")
            }
            holder.completePendingListener()
        }
    }

    /**
     * Handles content committed by an input method. It requests read permission when the flags ask
     * for it, wraps the content URI in a ClipData, and offers it to the editor view. It returns
     * true only when performReceiveContent returns null.
     */
    fun onCommitContent(info: ContentInfoHolder, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        val sdkInt = Build.VERSION.SDK_INT
        // Permission is requested only on API 25 and later and only when the grant-read flag is
        // set. Otherwise opts passes through unchanged and no content-info extra is added.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (info.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                // A failed permission request ends the commit with false, before the view is
                // touched.
                return false
            }
            val parcelable = (info.impl as InputContentImpl).unwrap() as Parcelable?
            extras = if (extras == null) {
                Bundle()
            } else {
                // A non-null opts is copied, so the put below does not change the caller's bundle.
                Bundle(extras)
            }
            // Stores the unwrapped platform content info under this key next to any extras the
            // caller passed.
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val impl = info.impl as InputContentImpl
        val description = impl.getDescription()
        // The clip has a single item, the content URI, labelled with the content's description.
        val clip = ClipData(description, ClipData.Item(impl.getContentUri()))
        val builder: ContentBuilder
        // From API 31 on, the builder is a SharedCallback with code 2. Older versions use the
        // legacy builder, with the clip and SOURCE_INPUT_METHOD set directly on its fields.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = SharedCallback(clip, 2)
        } else {
            val legacyBuilder = LegacyContentBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = clip
            legacyBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(extras)
        val content = builder.build()
        return ViewContent.performReceiveContent(target as EditorView, content) == null
    }

    /**
     * Leaves all token parsing to the OAuth2 strategy held in target.
     */
    override fun handleTokenResponse(response: HttpResponse): TokenResult {
        return (target as OAuth2Strategy<*, *, *, *, *, *, *, *, *, *, *, *, *>).getTokenResultFromHttpResponse(response)
    }

    /**
     * Each kind stores or uses the completer and returns a label string for the future being
     * built.
     */
    override fun launchCoroutine(completer: FutureCompleter): Any? {
        when (kind) {
            // Kind 1 shuts the runtime down in order: stop the camera factory, reset the rotation
            // monitor, release every camera. The completer is handed on only after the
            // repository's deinit future completes.
            1 -> {
                val runtime = target as CameraRuntime
                runtime.cameraFactory.shutdown()
                // The monitor is touched only if the lazy value already exists, so shutting down
                // never creates it.
                if (runtime.rotationMonitor.isInitialized()) {
                    val monitor = runtime.rotationMonitor.value
                    synchronized(monitor.lock) {
                        monitor.listener.disable()
                        monitor.listeners.clear()
                        monitor.lastRotation = -1
                    }
                }
                val repository = runtime.cameraRepository
                var future: PendingFuture?
                synchronized(repository.lock) {
                    // With no cameras, an existing deinit future is reused, or an
                    // already-completed null future is used; nothing is released.
                    if (repository.cameras.isEmpty()) {
                        future = repository.deinitFuture
                        if (future == null) {
                            future = ImmediateFuture.nullResult
                        }
                    } else {
                        future = repository.deinitFuture
                        if (future == null) {
                            // Building this future runs kind 6 below, which stores the new
                            // completer in the repository as deinitCompleter.
                            future = FutureAdapter.getFuture(ResultCallbackAdapter(repository, 6))
                            repository.deinitFuture = future
                        }
                        // Cameras move to releasingCameras before their release starts, and the
                        // map is cleared afterwards. A second shutdown therefore finds no cameras
                        // and gets the same deinit future back.
                        repository.releasingCameras.addAll(repository.cameras.values)
                        for (camera in repository.cameras.values) {
                            camera.release().addListener(SharedRunnable(28, repository, camera), CameraExecutors.directExecutor())
                        }
                        repository.cameras.clear()
                    }
                }
                // Both branches above set future, so the !! cannot throw. The runnable gets the
                // runtime and the completer and runs on runtime.executor once the deinit future
                // completes.
                future!!.addListener(SharedRunnable(13, runtime, completer), runtime.executor)
                return "CameraX shutdownInternal"
            }
            6 -> {
                val repository = target as pipeline.CameraRepository
                synchronized(repository.lock) {
                    // Written under the repository lock, the same lock kind 1 holds while it
                    // creates the deinit future.
                    repository.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }
            7 -> {
                val operation = target as FetchOperation
                // Hands the completer to a runnable on the main-thread executor. The label appends
                // the uptime at launch, in milliseconds since boot.
                CameraExecutors.mainThreadExecutor().execute(DeferredRunnable(2, operation, completer))
                return operation.toString() + " [fetch@" + SystemClock.uptimeMillis() + "]"
            }
            21 -> {
                val result = target as SettableResult
                // Only stores the completer; the future completes later when the result owner uses
                // it.
                result.completer = completer
                return "SettableFuture hashCode: " + result.hashCode()
            }
            else -> {
                (target as SurfaceOutputHandle).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
        }
    }

    /**
     * Kind 8 passes the task's result, or null, to the location callback. Kind 15 closes the
     * scanner, 18 completes the wakeful intent, and 19 sets the pending work's result to null.
     * Every other kind cancels a scheduled future without interrupting it.
     */
    override fun onComplete(task: TaskHandle) {
        val source = target
        when (kind) {
            8 -> {
                val successful = task.isSuccessful()
                val callback = source as LocationCallback
                if (successful) {
                    callback.invoke(task.getResult())
                } else {
                    // An exception is logged only if one exists, but the callback receives null in
                    // every failure case. The callback cannot tell a failure apart from a null
                    // result.
                    if (task.getException() != null) {
                        Log.e("f3.q4", "Error finding location", task.getException())
                    }
                    callback.invoke(null)
                }
            }
            15 -> (source as BarcodeScanner).close()
            18 -> WakefulIntents.complete(source as Intent)
            19 -> (source as PendingWork).completion.setResult(null)
            else -> (source as ScheduledFuture<*>).cancel(false)
        }
    }

    /**
     * Falls back to toString when the localized message is null, so the error callback always
     * receives a non-null string.
     */
    override fun onFailure(e: Exception) {
        val message = e.localizedMessage ?: e.toString()
        (target as ErrorCallback).invoke(message)
    }

    override fun onSuccess(result: Any?) {
        when (kind) {
            12 -> (target as BarcodeResultCallback).invoke(result)
            else -> (target as SuccessHandler).invoke(result)
        }
    }

    /**
     * Returns false only when there is no session or camera, detected through
     * CameraNotReadyException.
     */
    override fun setZoom(zoomRatio: Float): Boolean {
        val plugin = target as ScannerPlugin
        try {
            val session = plugin.session
            val camera = session?.camera ?: throw CameraNotReadyException()
            val control = camera.cameraControl()
            // A null camera control skips the zoom yet still returns true.
            if (control != null) {
                (control as ZoomableControl).setZoomRatio(zoomRatio)
            }
            return true
        } catch (e: CameraNotReadyException) {
            return false
        }
    }

    /**
     * Unwraps a completed task. Cancellation, IOException and other failures are rethrown. A
     * Bundle result yields registration_id, else unregistered, else its error entry becomes an
     * IOException.
     */
    override fun then(task: TaskHandle): Any? {
        val state = task as BasicTask
        val result: Any?
        synchronized(state.lock) {
            // Calling this before the task is complete fails the state check.
            StateChecks.checkState("Task is not yet complete", state.complete)
            if (state.canceled) {
                throw CancellationException("Task is already canceled.")
            }
            // An IOException is rethrown as its own type; any other exception is wrapped in
            // ExecutionFailure.
            if (IOException::class.java.isInstance(state.exception)) {
                throw IOException::class.java.cast(state.exception)
            }
            val exception = state.exception
            if (exception != null) {
                throw ExecutionFailure(exception)
            }
            result = state.result
        }
        // A null result, or one that is not a Bundle, is reported as SERVICE_NOT_AVAILABLE.
        val bundle = result as Bundle? ?: throw IOException("SERVICE_NOT_AVAILABLE")
        val registrationId = bundle.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        }
        val unregistered = bundle.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }
        val error = bundle.getString("error")
        // The error value RST maps to INSTANCE_ID_RESET; any other error string becomes the
        // IOException message.
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (error != null) {
            throw IOException(error)
        }
        // Reached only when the bundle has none of the three keys; the new Throwable adds a stack
        // trace to the log entry.
        Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
        throw IOException("SERVICE_NOT_AVAILABLE")
    }
}
