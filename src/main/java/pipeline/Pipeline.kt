package pipeline

import app.camera.graph.FetchOperation
import futures.FutureCompleter
import imaging.ImageFrame
import listenable.PendingFuture

fun interface CameraInternalHandle {
    /** Starts releasing the camera; the future completes when it is released. */
    fun release(): PendingFuture
}

fun interface ImageReaderSource {
    fun acquireLatestImage(): ImageFrame?
}

interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderSource)
}

fun interface ZoomableControl {
    fun setZoomRatio(ratio: Float)
}

/** The open cameras by id, and those still being released during deinit. */
class CameraRepository {
    @JvmField
    val lock = Any()

    @JvmField
    val cameras = LinkedHashMap<String, CameraInternalHandle>()

    @JvmField
    val releasingCameras = HashSet<CameraInternalHandle>()

    @JvmField
    var deinitFuture: PendingFuture? = null

    @JvmField
    var deinitCompleter: FutureCompleter? = null
}

/** Kind 2 runs [a], a [FetchOperation], and completes [b], its [FutureCompleter], with the result. */
class DeferredRunnable(kind: Int, private val a: Any?, private val b: Any?) : Runnable {
    override fun run() {
        val completer = b as FutureCompleter
        try {
            completer.set((a as FetchOperation).run())
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}
