package compat

import android.hardware.camera2.CameraCharacteristics
import android.media.AudioManager
import android.media.AudioRecord
import java.util.concurrent.Executor

/** AudioRecord recording-callback calls (API 29 and later). */
object AudioRecordCompat {
    /** Registers [callback] on [record]; without an executor it runs on the calling thread. */
    @JvmStatic
    fun registerCallback(record: AudioRecord, executor: Executor?, callback: AudioManager.AudioRecordingCallback?) {
        if (callback != null) record.registerAudioRecordingCallback(executor ?: Executor { it.run() }, callback)
    }

    @JvmStatic
    fun unregisterCallback(record: AudioRecord, callback: AudioManager.AudioRecordingCallback) {
        record.unregisterAudioRecordingCallback(callback)
    }
}

/** Camera characteristics lookup. */
class CameraMetadataWrapper(private val characteristics: CameraCharacteristics) {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}
