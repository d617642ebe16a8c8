package recording

import android.view.Surface
import app.tasks.DispatchTask
import app.tasks.StateObserver
import app.tasks.Timebase
import encoder.EncoderSettings
import encoder.MediaEncoder
import encoder.ObserverRegistry
import executors.SequentialExecutor
import futures.FutureCompleter
import futures.FutureResolver
import h0.H_2
import h0.X_2
import h0.b0_2
import h0.h_2
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import session.EncoderSession
import surface.CaptureRequest

enum class SessionState { NOT_INITIALIZED, INITIALIZING, PENDING_RELEASE, READY, RELEASED }

/** What to record: the video part. */
class MediaSpec(@JvmField val videoSpec: VideoSpec)

/** Requested video mime type, frame rate, bitrate and key-frame interval (seconds). */
class VideoSpec(
    @JvmField val mimeType: String, @JvmField val frameRate: Int, @JvmField val bitrate: Int,
    @JvmField val keyFrameInterval: Int
)

/** A surface update waiting to be applied. */
class SurfaceUpdate

/** Delivers [value] to [observer] (kind 16). */
class NotifyTask(kind: Int, private val observer: StateObserver, private val value: Any?) : Runnable {
    override fun run() = observer.onNewData(value)
}

/** Attaches a session's ready (kind 0) or release (kind 1) completer. */
class SessionFutureBinder(private val session: EncoderSession, private val kind: Int) : FutureResolver {
    override fun launchCoroutine(completer: FutureCompleter): Any? {
        if (kind == 0) session.readyCompleter = completer else session.releaseCompleter = completer
        return "VideoEncoderSession ${if (kind == 0) "ready" else "release"} $session"
    }
}

/**
 * One encoder setup for [request] on [videoRecorder] (DispatchHandler's h0.G_2): [e] tries so far,
 * at most [c] retries, [f] the scheduled retry.
 */
class SurfaceListener(
    @JvmField val videoRecorder: VideoRecorder, @JvmField val request: CaptureRequest,
    @JvmField val timebase: Timebase, @JvmField val c: Int
) {
    @JvmField
    var e = 0
    @JvmField
    var f: ScheduledFuture<*>? = null
    val g get() = videoRecorder

    /** Runs the setup (again). */
    fun a() = DispatchTask(this, request, timebase, 11).run()
}

/**
 * The video recorder. DispatchTask reads it by its long names, DispatchHandler (as h0.I_2) by the
 * short ones: [G] the video encoder, [l] the state, [p] the pending and [o] the in-progress recording.
 */
class VideoRecorder(
    @JvmField val encoderFactory: (Executor, EncoderSettings) -> MediaEncoder,
    executor: Executor,
    @JvmField val backgroundExecutor: Executor,
    @JvmField val mediaSpecSource: ObserverRegistry,
    /** Encoder profiles by camera. */
    @JvmField val capabilities: Map<*, *>
) {
    /** Runs the recorder's work in order on the given executor. */
    @JvmField
    val executor = SequentialExecutor(executor)
    @JvmField
    var encoderSession = EncoderSession(encoderFactory, executor, backgroundExecutor)
    @JvmField
    var encoderSettings: EncoderSettings? = null
    /** The session whose encoder was last released. */
    @JvmField
    var g0: EncoderSession? = null
    /** Pending forced release of the encoder; cancelling it lets the encoder go at once. */
    @JvmField
    var c0: Future<*>? = null
    @JvmField
    var G: MediaEncoder? = null
    /** Bitrate range of the video encoder. */
    @JvmField
    val k = ObserverRegistry()
    /** The published surface. */
    @JvmField
    val surface = ObserverRegistry()
    @JvmField
    var C: Surface? = null
    @JvmField
    val i = Any()
    @JvmField
    var l = H_2.CONFIGURING
    @JvmField
    var p: h_2? = null
    @JvmField
    var o: h_2? = null
    @JvmField
    var b0 = X_2.INACTIVE
    /** A resume event is owed to the in-progress recording. */
    @JvmField
    var i0 = false
    @JvmField
    var streamId = -1

    val d get() = executor
    val e0 get() = encoderSession
    val r: h_2 get() = o!!
    val isPersistent get() = o?.persistent == true

    fun G(state: H_2) = synchronized(i) { l = state }

    fun H(id: Int) {
        streamId = id
    }

    fun F(s: Surface?) = surface.f(s)

    /** Without a usable encoder ([usable] false) the recorder drops it, so a new setup may set one. */
    fun y(usable: Boolean) {
        if (!usable) G = null
    }

    /** Finalizes [rec] with [error]. */
    fun l(rec: h_2, error: Int) {
        rec.error = error
        rec.e(b0_2(rec.t, error), false)
        if (o === rec) o = null
    }

    /** Back to IDLING once no recording is pending. */
    fun B() = G(H_2.IDLING)

    /** Makes the pending recording the in-progress one, recording or paused after [state]. */
    fun t(state: H_2): h_2? {
        val rec = p ?: return null
        p = null
        o = rec
        G(if (state == H_2.PENDING_PAUSED) H_2.PAUSED else H_2.RECORDING)
        return rec
    }

    /** Binds [rec] to the current encoder, or unbinds it. */
    fun M(rec: h_2, bind: Boolean) {
        rec.encoder = if (bind) G else null
    }

    fun n() = l

    /** Starts [rec] on the video encoder, paused if [paused]. */
    fun K(rec: h_2, paused: Boolean) {
        M(rec, true)
        G?.start()
        if (paused) G?.pause()
        rec.e(b0_2(rec.t, n()), true)
    }

    companion object {
        /** Delay before an encoder setup is retried, in ms. */
        @JvmField
        var y0 = 500L

        @JvmStatic
        fun u(encoder: o0.l_2) = encoder.release()

        @JvmStatic
        fun currentMediaSpec(source: ObserverRegistry): Any? = source.latestValue
    }
}
