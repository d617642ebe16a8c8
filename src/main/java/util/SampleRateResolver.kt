package util

import android.media.AudioFormat
import android.media.AudioRecord
import android.util.Rational

class ResolvedRates(@JvmField val captureSampleRate: Int, @JvmField val encodeSampleRate: Int)

object SampleRateResolver {
    private val common = intArrayOf(8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000)

    /**
     * Capture rate: the supported common rate nearest to [sampleRate] times [captureToEncode]
     * (16-bit PCM); encode rate: the capture rate divided by the same ratio.
     */
    @JvmStatic
    fun resolve(sampleRate: Int, channelCount: Int, captureToEncode: Rational): ResolvedRates {
        val mask = if (channelCount == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val wanted = sampleRate * captureToEncode.toDouble()
        val capture = common.filter { AudioRecord.getMinBufferSize(it, mask, AudioFormat.ENCODING_PCM_16BIT) > 0 }
            .minByOrNull { Math.abs(it - wanted) } ?: throw IllegalStateException("No supported sample rate")
        return ResolvedRates(capture, Math.round(capture / captureToEncode.toDouble()).toInt())
    }
}
