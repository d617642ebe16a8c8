package encoder

import android.media.MediaFormat
import android.util.Size
import android.view.Surface
import app.tasks.StateObserver
import app.tasks.Timebase
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import listenable.PendingFuture
import recording.NotifyTask

enum class EncoderState { CONFIGURED, STARTED, PAUSED, STOPPING, PENDING_START, PENDING_START_PAUSED, PENDING_RELEASE, ERROR, RELEASED }

class EncodeException(message: String?, cause: Throwable?) : Exception(message, cause)

/** Receives the events of the encoder it is bound to; binding registers it on [encoder]. */
abstract class EncoderCallback(@JvmField val encoder: MediaEncoder) {
    init {
        encoder.callback = this
    }

    abstract fun onEncodeStart()

    abstract fun onEncodeError(e: EncodeException)
}

class CallbackDispatcher(@JvmField val encoder: MediaEncoder)

/** Reports the encoder start (kind 0, the only kind) to [callback]. */
class CallbackRunnable(private val callback: EncoderCallback?, kind: Int) : Runnable {
    override fun run() = callback!!.onEncodeStart()
}

interface EncoderInput

class SurfaceInput(@JvmField val surface: Surface?) : EncoderInput

/** A slot of an encoder's input; [submit] hands its bytes to the codec, [cancel] gives it back. */
interface InputBuffer : EncoderInput {
    val terminated: AtomicBoolean
    val byteBuffer: ByteBuffer

    fun setPresentationTimeUs(us: Long)

    fun submit(): Boolean

    fun cancel(): Boolean
}

/** Hands out input buffers; each future completes with an [InputBuffer]. */
interface BufferProvider {
    fun acquireBuffer(): PendingFuture
}

/** Colour standard, transfer and range of the encoded video (MediaFormat COLOR_* values). */
data class DataSpace(val standard: Int, val transfer: Int, val range: Int) {
    companion object {
        @JvmField
        val UNSPECIFIED = DataSpace(0, 0, 0)
        @JvmField
        val FALLBACK = DataSpace(MediaFormat.COLOR_STANDARD_BT709, MediaFormat.COLOR_TRANSFER_SDR_VIDEO, MediaFormat.COLOR_RANGE_LIMITED)
    }
}

/** Video encoder configuration; a [profile] of -1 leaves the codec's default. */
data class EncoderSettings(
    val mimeType: String, val profile: Int, val inputTimebase: Timebase, val resolution: Size, val colorFormat: Int,
    val dataSpace: DataSpace, val frameRate: Int, val captureFrameRate: Int, val keyFrameInterval: Int, val bitrate: Int
) {
    fun toFormat(): MediaFormat = MediaFormat.createVideoFormat(mimeType, resolution.width, resolution.height).apply {
        setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        setInteger(MediaFormat.KEY_CAPTURE_RATE, captureFrameRate)
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval)
        if (profile != -1) setInteger(MediaFormat.KEY_PROFILE, profile)
        if (dataSpace != DataSpace.UNSPECIFIED) {
            setInteger(MediaFormat.KEY_COLOR_STANDARD, dataSpace.standard)
            setInteger(MediaFormat.KEY_COLOR_TRANSFER, dataSpace.transfer)
            setInteger(MediaFormat.KEY_COLOR_RANGE, dataSpace.range)
        }
    }
}

/** Collects [EncoderSettings] fields; [build] fails on a field left unset. */
class EncoderSettingsBuilder {
    var mimeType: String? = null
    var profile: Int? = null
    var inputTimebase: Timebase? = null
    var resolution: Size? = null
    var colorFormat: Int? = null
    var dataSpace: DataSpace? = null
    var frameRate: Int? = null
    var captureFrameRate: Int? = null
    var keyFrameInterval: Int? = null
    var bitrate: Int? = null

    fun build() = EncoderSettings(
        mimeType!!, profile!!, inputTimebase!!, resolution!!, colorFormat!!, dataSpace!!, frameRate!!,
        captureFrameRate!!, keyFrameInterval!!, bitrate!!
    )
}

/** An observable value; each observer gets every new value on its own executor. */
class ObserverRegistry(initial: Any? = null) {
    @JvmField
    val observers: MutableMap<StateObserver, Executor> = ConcurrentHashMap()
    @Volatile
    @JvmField
    var latestValue: Any? = initial

    /** Publishes [value]. */
    fun f(value: Any?) {
        latestValue = value
        for ((observer, executor) in observers) executor.execute(NotifyTask(16, observer, value))
    }
}
