/*
 * Runs one of many deferred actions through a single Runnable. The constructor captures three
 * untyped slots (subject, first, second) plus a kind number, and run() switches on kind, casts the
 * slots to the types that branch expects and performs the action. The branches deliver results to
 * listeners and completers, pick one of two runnables by a flag, configure a video encoder session
 * for a surface request, stop or reset a media encoder, wire audio callbacks, register observers,
 * send WebView calls over platform channels and schedule transport events. A slot of the wrong
 * type fails only when run() executes, as a cast error. Only kinds 0 to 22 have their own branch:
 * every other kind, including the 23 set by the transport constructor, falls to the final
 * scheduling branch, and that is the only branch that reads the callback field.
 */
package app.tasks

import adapters.FutureAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.camera.core.CameraInfo
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk

import com.google.firebase.messaging.FirebaseMessaging

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.util.AbstractMap
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

import app.internal.DispatchHandler
import audio.AudioSourceController
import audio.AudioSourceStream
import audio.RecordingCallback
import auth.AccountHandler
import auth.RemoveAccountListener
import backendimpl.DecoratingBackend
import bridge.ReplyAction
import callbacks.SessionCallback
import compat.AudioRecordCompat
import completion.ResultCompleter
import core.AppInstance
import datacollection.DataCollectionSettings
import emoji.LoaderCallback
import encoder.CallbackDispatcher
import encoder.CallbackRunnable
import encoder.DataSpace
import encoder.EncodeException
import encoder.EncoderCallback
import encoder.EncoderSettings
import encoder.EncoderSettingsBuilder
import encoder.EncoderState
import encoder.MediaEncoder
import encoder.ObserverRegistry
import encoder.SurfaceInput
import executors.SequentialExecutor
import firebasecore.CorePlugin
import firebasecore.PigeonAppInfo
import futures.FailedFuture
import futures.FutureUtils
import gating.Gate
import lambdas.CapturedTask
import messaging.IntentProcessor
import messaging.MessageChannel
import quirks.QuirkRegistry
import recording.MediaSpec
import recording.NotifyTask
import recording.SessionFutureBinder
import recording.SessionState
import recording.SurfaceListener
import recording.SurfaceUpdate
import recording.VideoRecorder
import resolver.DefaultConfigSupplier
import resolver.EncoderResolver
import results.PendingResult
import scheduling.EventScheduler
import session.EncoderSession
import setup.CompletionHandle
import setup.InitConfig
import store.CompactMap
import store.Slot
import store.Toggle
import streams.StreamCallback
import suppliers.ProfileConfigSupplier
import surface.CaptureRequest
import transport.TransportEvent
import transport.TransportTarget
import util.Checks
import util.FontProviders
import util.LoadCallback
import util.Logs
import util.TaskAwaiter
import util.Threads
import webview.ReplyHandler
import webview.WebViewClientProxy

// kind selects which captured action run() performs.
class DispatchTask(
    @JvmField val subject: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Builds a kind-16 task: the message goes in second, the cause in subject and the encoder
     * callback in first.
     */
    constructor(first: EncoderCallback?, variant: Int, second: String?, subject: Throwable?) :
            this(subject, first, second, 16)

    /**
     * Builds a kind-23 task, which run() handles in its final branch: the scheduler, target and
     * event fill the three slots, and the completion handle is kept in callback.
     */
    constructor(subject: EventScheduler?, first: TransportTarget?, callback: CompletionHandle?, second: TransportEvent?) :
            this(subject, first, second, 23) {
        // The initializer of callback runs inside the primary constructor, before this body, so
        // this assignment is the value run() sees. Tasks built any other way keep null, and their
        // onScheduled calls are skipped.
        this.callback = callback
    }

    // Told how a kind-23 schedule ended: null on success, else the error.
    private var callback: CompletionHandle? = null

    /**
     * Nullable casts (as X?) accept a null slot, while non-null casts throw when the slot is null.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // A non-null throwable in subject means failure: onError gets it and second is
                // ignored. Otherwise the list in second, possibly null, is the result.
                val exception = subject as Throwable?
                val task = first as ListCallbackTask
                if (exception != null) {
                    task.listener.onError(exception)
                } else {
                    task.listener.onResult(second as List<*>?)
                }
            }
            1 -> {
                val items = subject as ArrayList<CameraInfoAdapter>
                val listener = first as androidx.lifecycle.F_2
                val cameraId = second as String?
                try {
                    // Takes the first camera whose id equals second. If none matches, camera is
                    // null and the safe calls do nothing.
                    val camera: CameraInfo? = items.firstOrNull { it.cameraId() == cameraId }
                    camera?.R()?.j(listener)
                } catch (ignored: IllegalArgumentException) {
                }
            }
            2 -> {
                val intent = first as Intent?
                val completer = second as ResultCompleter
                val helper = subject as IntentProcessor
                // The finally block completes the completer with null even when process() throws,
                // so the waiting side is always released. The exception itself still leaves run().
                try {
                    helper.process(intent)
                } finally {
                    completer.setResult(null)
                }
            }
            3 -> {
                val toggle = subject as Toggle
                // Exactly one of the two runnables runs: first when the toggle is on, otherwise
                // second.
                if (toggle.isOn) {
                    (first as Runnable).run()
                } else {
                    (second as Runnable).run()
                }
            }
            4 -> {
                val accessor = subject as MessageChannel
                // Both the slot and the entry may be null, since they are read with nullable
                // casts.
                accessor.putEntry(first as Slot?, second as Map.Entry<*, *>?)
            }
            5 -> {
                val gate = subject as Gate
                // Makes the same either-or choice as kind 3, decided by the gate's isOpen flag.
                if (gate.isOpen) {
                    (first as Runnable).run()
                } else {
                    (second as Runnable).run()
                }
            }
            6 -> {
                val container = subject as ViewGroup
                val info = second as androidx.fragment.app.e_2
                // Ends the container's pending transition for the view in first, before the info
                // object is passed on.
                container.endViewTransition(first as View?)
                info.c.a.c(info)
            }
            7 -> {
                val cm = second as androidx.fragment.app.n_2
                val n0 = subject as androidx.fragment.app.G0_2
                val n1 = first as androidx.fragment.app.G0_2
                val n0Fragment = n0.c
                val n1Fragment = n1.c
                val impl = androidx.fragment.app.u0_2.a
                if (cm.o) n1Fragment.getEnterTransitionCallback() else n0Fragment.getEnterTransitionCallback()
            }
            8 -> {
                val config = subject as InitConfig
                val initCallback = first as LoadCallback
                val executor = second as ThreadPoolExecutor
                try {
                    // A missing font provider becomes a RuntimeException, which the catch below
                    // handles like any other load failure.
                    val emojiConfig = FontProviders.find(config.context as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = emojiConfig.loader
                    // The executor is assigned while holding the loader's lock, so code that reads
                    // it under the same lock sees the new value.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    loader.load(LoaderCallback(initCallback, executor))
                } catch (t2: Throwable) {
                    // On any failure the init callback is told, and the pool is shut down because
                    // no load will use it.
                    initCallback.onFailed(t2)
                    executor.shutdown()
                }
            }
            9 -> {
                val helper = (subject as AccountHandler).clientHolder
                // When the client holder is not ready, the tracker in second gets a not-ready
                // report tagged removeAccount, and no account call is made.
                val ready = helper.isReady()
                val tracker = second as PendingResult?
                if (!ready) {
                    AccountHandler.reportNotReady(tracker, "removeAccount")
                } else {
                    // Looks up the account named by first and removes it. RemoveAccountListener is
                    // given both the tracker and the holder.
                    val account = helper.application?.getAccount(first as String?)
                    helper.application?.removeAccount(account, RemoveAccountListener(tracker, helper))
                }
            }
            10 -> {
                // Completes the pending result with null as its first argument and the two strings
                // from first and second. A null subject makes this branch do nothing.
                val finished = subject as PendingResult?
                finished?.complete(null, first as String?, second as String?)
            }
            11 -> {
                val recorder = subject as SurfaceListener
                val request = first as CaptureRequest
                val inputTimebase = second as Timebase
                // Decides whether the request needs a new encoder session. The answer is no when
                // its completer is already done; otherwise it depends on the current session's
                // state.
                var performConfigure = true
                if (request.completer.future.isDone()) {
                    performConfigure = false
                } else {
                    val session = recorder.videoRecorder.encoderSession
                    // A request that already owns the current session is not configured again.
                    when (session.state.ordinal) {
                        // Ordinals 0, 2 and 4 configure unconditionally, and any ordinal above 4
                        // throws. For example, ordinal 3 with another request object configures,
                        // while ordinal 3 with this same object does not.
                        0, 2, 4 -> {
                            performConfigure = true
                        }
                        1, 3 -> {
                            if (session.surfaceRequest === request) {
                                performConfigure = false
                            } else {
                                performConfigure = true
                            }
                        }
                        else -> {
                            throw IllegalStateException("State ${session.state} is not handled")
                        }
                    }
                }

                if (performConfigure) {
                    val videoRecorder = recorder.videoRecorder
                    // A new session is always built here and replaces the recorder's session at
                    // the end of this branch.
                    val session = EncoderSession(videoRecorder.encoderFactory, videoRecorder.executor, videoRecorder.backgroundExecutor)
                    val mediaSpec = VideoRecorder.currentMediaSpec(recorder.videoRecorder.mediaSpecSource) as MediaSpec
                    val camera = request.camera
                    // Resolves the encoder choice from the camera, the current media spec and the
                    // recorder's capabilities. The resolved profile decides which settings
                    // supplier is used.
                    val selection = EncoderResolver.resolve(camera, mediaSpec, recorder.videoRecorder.capabilities)
                    val videoSpec = mediaSpec.videoSpec

                    val surfaceSize = request.size
                    val frameRateRange = request.frameRateRange
                    val profile = selection.profile

                    // With a profile, the profile-based supplier builds the settings. With a null
                    // profile, the default supplier builds them from the same inputs.
                    val settingsSupplier = profile?.let {
                        ProfileConfigSupplier(selection.mimeInfo, inputTimebase, videoSpec, surfaceSize, it, camera, frameRateRange)
                    } ?: DefaultConfigSupplier(selection.mimeInfo, inputTimebase, videoSpec, surfaceSize, camera, frameRateRange)

                    var settings = settingsSupplier.get() as EncoderSettings
                    val isPersistent = recorder.videoRecorder.isPersistent

                    // Settings change only when their data space is unspecified, and then only for
                    // a persistent recorder on a device where the default-data-space quirk is
                    // registered.
                    if (settings.dataSpace == DataSpace.UNSPECIFIED) {
                        val dataSpaceQuirk = QuirkRegistry.shared.get(MediaCodecDefaultDataSpaceQuirk::class.java) as MediaCodecDefaultDataSpaceQuirk?
                        if (isPersistent && dataSpaceQuirk != null) {
                            val fallback = DataSpace.FALLBACK
                            // The builder copies every field of settings and then overrides
                            // dataSpace with FALLBACK, so the rebuilt settings differ only in data
                            // space. The first dataSpace assignment is replaced by the second.
                            val builder = EncoderSettingsBuilder()
                            builder.mimeType = settings.mimeType
                            builder.profile = settings.profile
                            builder.inputTimebase = settings.inputTimebase
                            builder.resolution = settings.resolution
                            builder.colorFormat = settings.colorFormat
                            builder.dataSpace = settings.dataSpace
                            builder.frameRate = settings.frameRate
                            builder.captureFrameRate = settings.captureFrameRate
                            builder.keyFrameInterval = settings.keyFrameInterval
                            builder.bitrate = settings.bitrate
                            builder.dataSpace = fallback
                            settings = builder.build()
                        }
                    }
                    // The recorder keeps the final settings, whether or not the data space was
                    // replaced.
                    recorder.videoRecorder.encoderSettings = settings

                    // Configuration is allowed only from state ordinal 0. In any other state the
                    // result is an already-failed future carrying an IllegalStateException, and
                    // nothing is thrown.
                    val configureFuture = if (session.state.ordinal != 0) {
                        val error = IllegalStateException("configure() shouldn't be called in ${session.state}")
                        FailedFuture(error, 1)
                    } else {
                        // The session moves to INITIALIZING and records the request before its
                        // ready, release and configure futures are created.
                        session.state = SessionState.INITIALIZING
                        session.surfaceRequest = request

                        Logs.debug("VideoEncoderSession", "Create VideoEncoderSession: $session")

                        session.readyFuture = FutureAdapter.getFuture(SessionFutureBinder(session, 0))
                        session.releaseFuture = FutureAdapter.getFuture(SessionFutureBinder(session, 1))
                        // The configure work runs as CapturedTask kind 5 with the session, request
                        // and settings. Its outcome reaches SessionCallback kind 28 on the
                        // session's sequential executor, and the future passed on is the
                        // non-cancellable form from FutureUtils.
                        val configWith = FutureAdapter.getFuture(CapturedTask(session, request, settings, 5))

                        FutureUtils.addCallback(configWith, SessionCallback(session, 28), session.executor as SequentialExecutor)
                        FutureUtils.nonCancellable(configWith)
                    }

                    val owner = recorder.videoRecorder
                    // The recorder switches to the new session at once, before configuration
                    // finishes. DispatchHandler kind 27 then handles the configure result on the
                    // recorder's executor.
                    owner.encoderSession = session
                    FutureUtils.addCallback(configureFuture, DispatchHandler(27, recorder, session, false), owner.executor)
                } else {
                    // Reached when the request was already serviced or already owns the session.
                    // The request is dropped with only a warning.
                    Logs.warn("Recorder", "Ignore the SurfaceRequest $first isServiced: ${request.completer.future.isDone()}" +
                            " VideoEncoderSession: ${recorder.videoRecorder.encoderSession} has been configured with a persistent in-progress recording.")
                }
            }
            12 -> {
                // Throws unless running on the main thread. The flag is then set to mark the
                // update cancelled.
                Checks.checkState("Surface update cancellation should only occur on main thread.", Threads.isMainThread())
                (subject as AtomicBoolean).set(true)
                val update = second as SurfaceUpdate?
                val outputNode: OutputRegistry = first as DefaultOutputRegistry
                // The update is taken out of both the output listeners and the pending updates, so
                // it is neither notified nor kept pending.
                outputNode.outputs.listeners.remove(update)
                outputNode.pendingUpdates.remove(update)
            }
            13 -> {
                val audioSource = subject as AudioSourceController
                // Registration is accepted only in the first state. Ordinal 0 stores the executor
                // and callback, ordinals 1 and 2 throw, and any other ordinal changes nothing.
                when (audioSource.state.ordinal) {
                    0 -> {
                        audioSource.callbackExecutor = first as SequentialExecutor?
                        audioSource.callback = second
                    }
                    1, 2 -> {
                        throw AssertionError("The audio recording callback must be registered " +
                                "before the audio source is started.")
                    }
                }
            }
            14 -> { // setCallback
                val audioStream = (subject as AudioSourceStream).stream
                val streamCallback = first as StreamCallback?
                val executor = second as SequentialExecutor?
                Checks.checkState("AudioStream can not be started when setCallback.", !audioStream.started.get())
                // Beyond the started check, a released stream also throws. Only after both checks
                // are the callback and executor replaced.
                audioStream.checkNotReleased()
                audioStream.callback = streamCallback
                audioStream.callbackExecutor = executor

                // On Android 10 and later the recording callback moves to the new executor. The
                // old registration is removed, the same RecordingCallback object is reused or
                // created once, and it is registered again with executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    audioStream.recordingCallback?.let { last ->
                        AudioRecordCompat.unregisterCallback(audioStream.audioRecord, last)
                    }
                    if (audioStream.recordingCallback == null) {
                        audioStream.recordingCallback = RecordingCallback(audioStream)
                    }
                    AudioRecordCompat.registerCallback(audioStream.audioRecord, executor, audioStream.recordingCallback)
                }
            }
            15 -> {
                val app = first as AppInstance
                val completer = second as ResultCompleter
                val receiver = CorePlugin.registry
                try {
                    // checkNotDeleted runs before each read of the app, so an app deleted midway
                    // makes the read fail and the completer gets that exception.
                    app.checkNotDeleted()
                    val appName = app.name
                    app.checkNotDeleted()
                    val options = CorePlugin.toPigeonOptions(app.options)
                    app.checkNotDeleted()
                    val settings = (app.dataCollection.get() as DataCollectionSettings)
                    val dataCollectionEnabled: Boolean
                    // The enabled flag is read while holding the settings object's monitor.
                    synchronized(settings) {
                        dataCollectionEnabled = settings.enabled
                    }
                    val constantsTask = FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)
                    // The plugin constants task's map is awaited and becomes pluginConstants.
                    val payload = TaskAwaiter.await(constantsTask) as Map<String, Any>?
                    val appInfo = PigeonAppInfo()
                    // A null name or null constants throws IllegalStateException, and the catch
                    // turns it into setException like any other failure.
                    appInfo.name = appName ?: throw IllegalStateException("Nonnull field \"name\" is null.")
                    appInfo.options = options
                    appInfo.dataCollectionEnabled = dataCollectionEnabled
                    appInfo.pluginConstants = payload ?: throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    completer.setResult(appInfo)
                } catch (ex: Exception) {
                    completer.setException(ex)
                }
            }
            16 -> {
                // Wraps the message from second and the cause from subject into one
                // EncodeException for the callback in first.
                val error = EncodeException(second as String?, subject as Throwable?)
                (first as EncoderCallback).onEncodeError(error)
            }
            17 -> {
                val encoderRunner = subject as MediaEncoder
                val bufferInfo = first as ArrayList<*>
                val postAction = second as Runnable

                // In the ERROR state the codec is left untouched; in any other state it is stopped
                // or flushed.
                if (encoderRunner.state != EncoderState.ERROR) {
                    if (bufferInfo.isNotEmpty()) {
                        Logs.debug(encoderRunner.tag, "encoded data and input buffers are returned")
                    }
                    // For surface input with no codec stop required and the crash quirk absent,
                    // the codec is stopped or flushed according to stopInsteadOfFlush, and
                    // skipReset is set so the reset below is skipped. Every other case stops the
                    // codec and leaves skipReset as it was.
                    if (encoderRunner.input is SurfaceInput && !encoderRunner.codecStopRequired &&
                        QuirkRegistry.shared.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null) {
                        if (encoderRunner.stopInsteadOfFlush) {
                            Logs.debug(encoderRunner.tag, "mMediaCodec.stop()")
                            encoderRunner.mediaCodec.stop()
                        } else {
                            Logs.debug(encoderRunner.tag, "mMediaCodec.flush()")
                            encoderRunner.mediaCodec.flush()
                        }
                        encoderRunner.skipReset = true
                    } else {
                        Logs.debug(encoderRunner.tag, "mMediaCodec.stop()")
                        encoderRunner.mediaCodec.stop()
                    }
                }

                // postAction runs after the codec call and before the state is read, so whatever
                // state it leaves decides the next step.
                postAction.run()

                // The state is read once here; setState below changes it.
                val state = encoderRunner.state
                when (state) {
                    // A pending release releases the encoder and does not return it to CONFIGURED.
                    EncoderState.PENDING_RELEASE -> {
                        encoderRunner.release()
                    }
                    else -> {
                        // Otherwise the encoder is reset unless skipReset is set, returns to
                        // CONFIGURED, and restarts if a start was pending. For example,
                        // PENDING_START_PAUSED gives CONFIGURED, then start(), then pause().
                        if (!encoderRunner.skipReset) {
                            encoderRunner.reset()
                        }
                        encoderRunner.setState(EncoderState.CONFIGURED)
                        if (state == EncoderState.PENDING_START ||
                            state == EncoderState.PENDING_START_PAUSED) {
                            encoderRunner.start()
                            if (state == EncoderState.PENDING_START_PAUSED) {
                                encoderRunner.pause()
                            }
                        }
                    }
                }
            }
            18 -> {
                val registry = subject as ObserverRegistry
                val observers = registry.observers
                val observer = first as StateObserver
                val executor = second as Executor
                // Adding an observer that is already present replaces its executor. The observer
                // is then sent the latest value at once, on its own executor, through NotifyTask
                // kind 16.
                observers[observer] = executor
                val current = registry.latestValue
                executor.execute(NotifyTask(16, observer, current))
            }
            19 -> {
                val dispatcher = subject as CallbackDispatcher
                val consumer = second as EncoderCallback?
                val executor = first as Executor
                // Nothing is posted when the encoder is in ERROR. A null consumer makes
                // requireNonNull throw NullPointerException, which this catch does not handle;
                // only a rejected post is logged and dropped.
                if (dispatcher.encoder.state != EncoderState.ERROR) {
                    try {
                        Objects.requireNonNull(consumer)
                        executor.execute(CallbackRunnable(consumer, 0))
                    } catch (e2: RejectedExecutionException) {
                        Logs.error(dispatcher.encoder.tag, "Unable to post to the supplied executor.", e2)
                    }
                }
            }
            20 -> {
                val arguments = first as Map<String, Boolean>
                val res = second as ResultCompleter
                try {
                    // A missing enabled key leaves enabled null and makes !! throw. That
                    // exception, like any other here, goes to setException.
                    val instance = FirebaseMessaging.c()
                    val enabled = arguments["enabled"]
                    instance.i(enabled!!)
                    // The reply is a map with the single key isAutoInitEnabled, read after the
                    // call that passes enabled.
                    val map: AbstractMap<String, Any?> = CompactMap(0)
                    map.put("isAutoInitEnabled", instance.e.b())
                    res.setResult(map)
                } catch (err: Exception) {
                    res.setException(err)
                }
            }
            21 -> {
                // Platform channel call: onReceivedClientCertRequest
                val reply = ReplyAction(11)
                val args = arrayOfNulls<Any>(3)
                val server = subject as WebViewClientProxy
                val api = server.api
                // The arguments are sent in a fixed order: the client proxy, the WebView, then the
                // certificate request.
                args[0] = server
                val view = first as WebView
                args[1] = view
                val request = second as ClientCertRequest
                args[2] = request
                val receiver = api.registrar
                // The codec comes from the proxy's registrar, and the reply goes to ReplyHandler
                // kind 6, which wraps ReplyAction kind 11.
                val codec = receiver.codec()
                MessageChannel(receiver.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec,
                    null).send(arrayListOf(*args), ReplyHandler(6, reply))
            }
            22 -> {
                // Platform channel call: requestLoading
                val reply = ReplyAction(11)
                val args = arrayOfNulls<Any>(3)
                val server = subject as WebViewClientProxy
                val api = server.api
                args[0] = server
                val view = first as WebView
                args[1] = view
                val request = second as WebResourceRequest
                args[2] = request
                val receiver = api.registrar
                val codec = receiver.codec()
                MessageChannel(receiver.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                    codec, null).send(arrayListOf(*args), ReplyHandler(7, reply))
            }
            else -> {
                val request = first as TransportTarget
                // The backend is looked up by the target's backend name.
                val transport = request.backendName
                val event = second as TransportEvent?
                val scheduler = subject as EventScheduler
                val logger = EventScheduler.LOGGER
                try {
                    val chosenFactory = scheduler.backendRegistry.get(transport)
                    // A null lookup result means no backend is registered under that name.
                    if (chosenFactory == null) {
                        val error = "Transport backend '$transport' is not registered"
                        logger.warning(error)
                        // The exception goes to the callback; it is not thrown.
                        callback?.onScheduled(IllegalArgumentException(error))
                    } else {
                        // The registered factory is cast to DecoratingBackend and decorates the
                        // event. The resulting backend is passed, with the scheduler and target,
                        // to CapturedTask kind 6, which runs inside the guard's critical section.
                        val backend = (chosenFactory as DecoratingBackend).decorate(event)
                        val task = CapturedTask(scheduler, request, backend, 6)
                        scheduler.guard.runCriticalSection(task)
                        // Success is reported as null only after the critical section returns.
                        callback?.onScheduled(null)
                    }
                } catch (e3: Exception) {
                    // Any exception while scheduling is logged and given to the callback, never
                    // rethrown.
                    logger.warning("Error scheduling event ${e3.message}")
                    callback?.onScheduled(e3)
                }
            }
        }
    }
}
