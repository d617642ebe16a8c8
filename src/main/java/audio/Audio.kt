package audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import encoder.BufferProvider
import flutter.bridge.PluginHandler
import futures.FutureUtils
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import streams.StreamCallback

/** Audio capture and encode configuration. */
data class AudioSettings(
    val audioSource: Int, val audioFormat: Int, val channelCount: Int, val captureSampleRate: Int, val encodeSampleRate: Int
) {
    /** [build] fails on a property left unset. */
    class Builder {
        var audioSource: Int? = null
        var audioFormat: Int? = null
        var channelCount: Int? = null
        var captureSampleRate: Int? = null
        var encodeSampleRate: Int? = null

        fun build() = AudioSettings(audioSource!!, audioFormat!!, channelCount!!, captureSampleRate!!, encodeSampleRate!!)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** Errors and amplitudes of an [AudioSource]. */
interface AudioSourceCallback {
    fun onError(t: Throwable)

    fun onAmplitudeValue(amplitude: Double)
}

class AudioStreamException(message: String) : Exception(message)

/** [sizeInBytes] read at [timestampNs]; a size of 0 or less means nothing was read. */
class PacketInfo(@JvmField val sizeInBytes: Int, @JvmField val timestampNs: Long)

/** Reads PCM from an [AudioRecord] built from [settings]. */
open class AudioStream(@JvmField val settings: AudioSettings) {
    @JvmField
    val started = AtomicBoolean()
    private val released = AtomicBoolean()
    @JvmField
    var callback: StreamCallback? = null
    @JvmField
    var callbackExecutor: Executor? = null
    @JvmField
    var recordingCallback: RecordingCallback? = null
    val audioRecord: AudioRecord by lazy {
        val mask = if (settings.channelCount == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val size = AudioRecord.getMinBufferSize(settings.captureSampleRate, mask, settings.audioFormat)
        AudioRecord(settings.audioSource, settings.captureSampleRate, mask, settings.audioFormat, size * 2)
    }

    fun checkNotReleased() = check(!released.get()) { "AudioStream has been released." }

    open fun start() {
        checkNotReleased()
        if (started.getAndSet(true)) return
        audioRecord.startRecording()
        if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            started.set(false)
            throw AudioStreamException("Unable to start AudioRecord, state ${audioRecord.recordingState}")
        }
    }

    open fun stop() {
        checkNotReleased()
        if (started.getAndSet(false)) audioRecord.stop()
    }

    /** Reads into [buffer] from its position, which does not move. */
    open fun read(buffer: ByteBuffer): PacketInfo {
        checkNotReleased()
        check(started.get()) { "AudioStream has not been started." }
        return PacketInfo(audioRecord.read(buffer, buffer.remaining()), System.nanoTime())
    }

    fun release() {
        if (released.getAndSet(true)) return
        if (started.getAndSet(false)) audioRecord.stop()
        audioRecord.release()
    }
}

/** A stream of zeros, whole frames only, used while the microphone is unavailable. */
class SilentAudioStream(settings: AudioSettings) : AudioStream(settings) {
    override fun start() = started.set(true)

    override fun stop() = started.set(false)

    override fun read(buffer: ByteBuffer): PacketInfo {
        val frame = settings.channelCount * (if (settings.audioFormat == AudioFormat.ENCODING_PCM_8BIT) 1 else 2)
        val size = buffer.remaining() / frame * frame
        for (i in 0 until size) buffer.put(buffer.position() + i, 0)
        return PacketInfo(size, System.nanoTime())
    }
}

/** Tells the stream's callback when the system silences its recording (API 29+). */
class RecordingCallback(private val stream: AudioStream) : AudioManager.AudioRecordingCallback() {
    override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>) {
        val config = configs.firstOrNull { it.clientAudioSessionId == stream.audioRecord.audioSessionId } ?: return
        val callback = stream.callback ?: return
        stream.callbackExecutor?.execute { callback.onSilenceStateChanged(config.isClientSilenced) }
    }
}

enum class SourceState { CONFIGURED, STARTED, PAUSED, RELEASED }

/**
 * Feeds encoder input buffers from [audioStream], or from a silent stream while the microphone fails
 * (retried every [retryIntervalNs]). [callback] and [audioSourceCallback] are one field.
 */
class AudioSource(
    settings: AudioSettings, @JvmField val executor: Executor, @JvmField val audioStream: AudioStream,
    @JvmField val retryIntervalNs: Long
) {
    @JvmField
    var state = SourceState.CONFIGURED
    @JvmField
    var bufferProvider: BufferProvider? = null
    @JvmField
    var callbackExecutor: Executor? = null
    @JvmField
    var audioSourceCallback: Any? = null
    var callback: Any?
        get() = audioSourceCallback
        set(value) {
            audioSourceCallback = value
        }
    @JvmField
    var isSendingAudio = false
    @JvmField
    val silentStream: AudioStream = SilentAudioStream(settings)
    @JvmField
    var inSilentMode = false
    @JvmField
    var retryStartTimeNs = 0L
    @JvmField
    var isMuted = false
    @JvmField
    var zeroBytes: ByteArray? = null
    @JvmField
    var amplitudeTimestamp = 0L
    @JvmField
    val audioFormat = settings.audioFormat
    @JvmField
    var audioAmplitude = 0.0

    val stream get() = audioStream

    /** Asks the buffer provider for the next input buffer; PluginHandler kind 14 fills it. */
    fun sendBufferRequest() {
        val provider = bufferProvider ?: return
        FutureUtils.addCallback(provider.acquireBuffer(), PluginHandler(14, this, provider), executor)
    }
}

typealias AudioSourceController = AudioSource
typealias AudioSourceStream = AudioSource
