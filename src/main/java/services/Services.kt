package services

import android.content.Intent
import android.os.PowerManager
import android.util.SparseArray
import quirks.CameraQuirks
import tasks.TaskCompletionSource
import workaround.TorchAsFlash
import zoom.IntrinsicZoomCalculator

/** Work whose task completes when [completion] is set. */
class PendingWork {
    @JvmField
    val completion = TaskCompletionSource()
}

/** Wake locks held while a service handles an intent, by the id the intent carries. */
object WakefulIntents {
    const val EXTRA_ID = "services.wakelockid"

    @JvmField
    val activeLocks = SparseArray<PowerManager.WakeLock>()

    /** Releases the wake lock held for [intent]; false when it holds none. */
    @JvmStatic
    fun complete(intent: Intent): Boolean {
        val id = intent.getIntExtra(EXTRA_ID, 0)
        if (id == 0) return false
        synchronized(activeLocks) {
            val lock = activeLocks.get(id) ?: return false
            activeLocks.remove(id)
            lock.release()
        }
        return true
    }
}

/** Uses the torch in place of the flash on devices with that quirk. */
class TorchFlashControl(quirks: CameraQuirks, cameraInfo: Any?, zoomCalculator: IntrinsicZoomCalculator) : TorchAsFlash
