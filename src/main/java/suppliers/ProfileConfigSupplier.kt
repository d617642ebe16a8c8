/*
 * Builds encoder settings from a camera profile, using the surface size when one is given, and
 * scales the profile's bitrate by pixel count and frame rate.
 */
package suppliers

import android.util.Range
import android.util.Size
import app.tasks.Timebase
import encoder.EncoderSettings
import java.util.function.Supplier
import recording.VideoSpec
import resolver.Profile
import resolver.settings

/** Settings from a camera profile, its bitrate scaled to the surface's pixels and frame rate. */
class ProfileConfigSupplier(
    private val mime: String, private val timebase: Timebase, private val spec: VideoSpec, private val size: Size?,
    private val profile: Profile, camera: Any?, private val frameRateRange: Range<Int>?
) : Supplier<EncoderSettings> {
    override fun get(): EncoderSettings {
        // Without a surface size the profile's own size is used, so the pixel ratio is 1.
        val s = size ?: Size(profile.width, profile.height)
        val rate = frameRateRange?.upper ?: profile.frameRate
        // Example: a 1920x1080 profile at 10,000,000 bps and 30 fps, encoded at 1280x720 and 60
        // fps, gives 10,000,000 × 921,600 / 2,073,600 × 60 / 30, which truncates to 8,888,888.
        val bitrate = profile.bitrate.toDouble() * s.width * s.height / (profile.width * profile.height) * rate / profile.frameRate
        return settings(mime, profile.profile, timebase, s, rate, frameRateRange, spec.keyFrameInterval, bitrate.toInt())
    }
}
