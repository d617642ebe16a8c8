package o0

import android.media.MediaCodecList

/** An encoder that can be released. */
interface l_2 {
    fun release()
}

typealias B_2 = encoder.MediaEncoder

/** What the device's encoders for [mime] support. */
class E_2(private val mime: String) {
    /** The bitrate range of the first encoder for the mime type. */
    fun c(): android.util.Range<Int> = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        .first { it.isEncoder && mime in it.supportedTypes }.getCapabilitiesForType(mime).videoCapabilities.bitrateRange
}
