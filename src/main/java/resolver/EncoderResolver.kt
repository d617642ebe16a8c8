package resolver

import android.media.MediaCodecInfo
import android.util.Range
import android.util.Size
import app.tasks.Timebase
import encoder.DataSpace
import encoder.EncoderSettings
import java.util.function.Supplier
import recording.MediaSpec
import recording.VideoSpec

/** A camera's recording profile: codec [mimeType] and codec [profile], with its size, bitrate and rate. */
class Profile(
    @JvmField val mimeType: String, @JvmField val profile: Int, @JvmField val bitrate: Int,
    @JvmField val frameRate: Int, @JvmField val width: Int, @JvmField val height: Int
)

/** The mime type to encode, and the profile it came from (null: none fits). */
class Selection(@JvmField val mimeInfo: String, @JvmField val profile: Profile?)

object EncoderResolver {
    /** The camera's profile from [capabilities] when its mime type is the one the spec asks for. */
    @JvmStatic
    fun resolve(camera: Any?, spec: MediaSpec, capabilities: Map<*, *>): Selection {
        val mime = spec.videoSpec.mimeType
        val profile = (capabilities[camera] as Profile?)?.takeIf { it.mimeType == mime }
        return Selection(mime, profile)
    }
}

/** Settings from the video spec alone: its rate, bitrate and key-frame interval at the surface size. */
class DefaultConfigSupplier(
    private val mime: String, private val timebase: Timebase, private val spec: VideoSpec, private val size: Size?,
    camera: Any?, private val frameRateRange: Range<Int>?
) : Supplier<EncoderSettings> {
    override fun get() = settings(mime, -1, timebase, size!!, spec.frameRate, frameRateRange, spec.keyFrameInterval, spec.bitrate)
}

/** Encoder settings for a surface fed at the upper end of [frameRateRange] (or at [frameRate]). */
fun settings(
    mime: String, profile: Int, timebase: Timebase, size: Size, frameRate: Int, frameRateRange: Range<Int>?,
    keyFrameInterval: Int, bitrate: Int
) = EncoderSettings(
    mime, profile, timebase, size, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, DataSpace.UNSPECIFIED,
    frameRate, frameRateRange?.upper ?: frameRate, keyFrameInterval, bitrate
)
