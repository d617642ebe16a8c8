package encoder

import android.media.MediaCodec
import app.tasks.DispatchTask
import java.util.concurrent.Executor

/**
 * A video encoder over a MediaCodec for the settings' mime type, fed through an input surface, with
 * its state machine. `l()`/`e()` are start/pause as DispatchHandler names them.
 */
open class MediaEncoder(@JvmField val executor: Executor, settings: EncoderSettings) : o0.l_2 {
    @JvmField
    val tag = "VideoEncoder"
    @JvmField
    val mediaCodec: MediaCodec = MediaCodec.createEncoderByType(settings.mimeType)
    /** The format the codec is configured with. */
    @JvmField
    val d = settings.toFormat()
    @JvmField
    val g = o0.E_2(settings.mimeType)
    @JvmField
    val input: EncoderInput
    @JvmField
    val inputBuffers: MutableSet<EncoderInput> = HashSet()
    @JvmField
    var codecStopRequired = false
    @JvmField
    var stopInsteadOfFlush = false
    @JvmField
    var skipReset = false
    @JvmField
    var callback: EncoderCallback? = null
    @JvmField
    var callbackExecutor: Executor = executor
    private var current = EncoderState.CONFIGURED

    init {
        mediaCodec.configure(d, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        input = SurfaceInput(mediaCodec.createInputSurface())
    }

    val state get() = current

    fun setState(state: EncoderState) {
        current = state
    }

    /** Starts the codec from CONFIGURED, resumes from PAUSED, or marks a start pending while stopping. */
    fun start() {
        when (current) {
            EncoderState.CONFIGURED -> {
                mediaCodec.start()
                current = EncoderState.STARTED
                callback?.let { executor.execute(DispatchTask(CallbackDispatcher(this), callbackExecutor, it, 19)) }
            }
            EncoderState.PAUSED -> current = EncoderState.STARTED
            EncoderState.STOPPING, EncoderState.PENDING_START_PAUSED -> current = EncoderState.PENDING_START
            else -> {}
        }
    }

    fun pause() {
        when (current) {
            EncoderState.STARTED -> current = EncoderState.PAUSED
            EncoderState.PENDING_START -> current = EncoderState.PENDING_START_PAUSED
            else -> {}
        }
    }

    fun l() = start()

    fun e() = pause()

    /** Resets the codec and configures it again with [d]. */
    fun reset() {
        mediaCodec.reset()
        inputBuffers.clear()
        mediaCodec.configure(d, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    override fun release() {
        current = EncoderState.RELEASED
        mediaCodec.release()
        (input as SurfaceInput).surface?.release()
    }

    /** Moves to ERROR and reports the error to the callback on its executor. */
    open fun handleEncodeError(message: String?, code: Int, cause: Throwable) {
        current = EncoderState.ERROR
        callback?.let { callbackExecutor.execute(DispatchTask(it, code, message, cause)) }
    }
}
