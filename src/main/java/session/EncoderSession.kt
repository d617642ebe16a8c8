package session

import android.view.Surface
import encoder.EncoderSettings
import encoder.MediaEncoder
import encoder.SurfaceInput
import futures.FutureCompleter
import java.util.concurrent.Executor
import listenable.PendingFuture
import recording.SessionState
import surface.CaptureRequest

/**
 * Sets up one video encoder for a surface request. DispatchHandler reads it as E.d_2: [e] the
 * encoder, [f] its input surface, [h] the state, [k] the release future.
 */
class EncoderSession(
    @JvmField val encoderFactory: ((Executor, EncoderSettings) -> MediaEncoder)?,
    @JvmField val executor: Executor?,
    @JvmField val backgroundExecutor: Executor?
) {
    /** A session without an encoder factory, in the state of that ordinal. */
    constructor(state: Int) : this(null, null, null) {
        this.state = SessionState.entries[state]
    }

    @JvmField
    var state = SessionState.NOT_INITIALIZED
    @JvmField
    var surfaceRequest: CaptureRequest? = null
    @JvmField
    var readyFuture: PendingFuture? = null
    @JvmField
    var releaseFuture: PendingFuture? = null
    @JvmField
    var readyCompleter: FutureCompleter? = null
    @JvmField
    var releaseCompleter: FutureCompleter? = null
    @JvmField
    var e: MediaEncoder? = null
    @JvmField
    var f: Surface? = null

    val h get() = state
    val k get() = releaseFuture

    /**
     * Creates the encoder, provides its input surface to [request] and completes [completer] with
     * the encoder once READY. When the camera lets the surface go, the release future gets the encoder.
     */
    fun configure(request: CaptureRequest, settings: EncoderSettings, completer: FutureCompleter) {
        val encoder = encoderFactory!!(executor!!, settings)
        e = encoder
        val surface = (encoder.input as SurfaceInput).surface
        f = surface
        request.provideSurface(surface) {
            state = SessionState.PENDING_RELEASE
            releaseCompleter?.set(encoder)
        }
        state = SessionState.READY
        completer.set(encoder)
    }

    override fun toString() = "EncoderSession@${hashCode().toString(16)} $state"
}
