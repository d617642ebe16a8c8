package media

import audio.AudioSource
import audio.AudioSourceCallback

/** The audio part of a media spec. */
class AudioSpec

/** Kind 6: error [b] to the audio callback [a]; kind 9: the amplitude of source [a] to callback [b]. */
class DispatchTask(@JvmField val kind: Int, @JvmField val a: Any?, @JvmField val b: Any?) : Runnable {
    override fun run() {
        if (kind == 6) (a as AudioSourceCallback).onError(b as Throwable)
        else (b as AudioSourceCallback).onAmplitudeValue((a as AudioSource).audioAmplitude)
    }
}
