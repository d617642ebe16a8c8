package imaging

import android.graphics.Rect
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.function.Consumer
import pipeline.CameraRepository
import pipeline.ImageReaderSource

/** An image that holds a buffer until closed. */
fun interface ImageFrame {
    fun close()
}

/** A camera the runtime can open. */
interface CameraSource

/** Creates the cameras of a [CameraRuntime]. */
fun interface CameraFactory {
    fun shutdown()
}

class FrameInfo(private val rotationDegrees: Int) {
    fun getRotationDegrees() = rotationDegrees
}

/** One plane of a YUV_420_888 frame. */
class FramePlane(@JvmField val buffer: ByteBuffer, @JvmField val rowStride: Int, @JvmField val pixelStride: Int)

/** A YUV_420_888 analysis frame: planes Y, U, V. */
interface AnalysisFrame : ImageFrame {
    val width: Int
    val height: Int
    val imageInfo: FrameInfo
    val planes: List<FramePlane>
    val cropRect: Rect
}

fun interface FrameAnalyzer {
    fun analyze(frame: AnalysisFrame)
}

fun interface FlashCompletionListener {
    fun onCompleted()
}

interface PreviewSurfaceProvider {
    fun onSurfaceRequested(request: SurfaceRequestHandle)
}

class CaptureFailure(message: String, @JvmField val code: Int, cause: Throwable?) : Exception(message, cause)

class CameraRuntime(
    @JvmField val cameraFactory: CameraFactory,
    @JvmField val rotationMonitor: Lazy<RotationMonitor>,
    @JvmField val cameraRepository: CameraRepository,
    @JvmField val executor: Executor,
)

/** Tracks display rotation through [listener] for the registered listeners. */
class RotationMonitor(@JvmField val listener: OrientationEventListener) {
    @JvmField
    val lock = Any()

    @JvmField
    val listeners = HashMap<Any, Executor>()

    @JvmField
    var lastRotation = -1
}

/** Takes images from a reader as it announces them. */
class ImageReaderWrapper(private val consumer: Consumer<ImageFrame>) {
    @JvmField
    val lock = Any()

    /** Images announced and not yet taken. */
    @JvmField
    var pendingCount = 0

    /** Takes the latest image, which drops every older pending one, and hands it on. */
    fun imageIncoming(reader: ImageReaderSource) {
        val image = reader.acquireLatestImage() ?: return
        synchronized(lock) { pendingCount = 0 }
        consumer.accept(image)
    }
}

/** A request for a surface of [resolution]; released through the callback given with it. */
class SurfaceRequestHandle(@JvmField val resolution: Size) {
    private var surface: Surface? = null
    private var executor: Executor? = null
    private var onRelease: Consumer<Any?>? = null

    fun provideSurface(surface: Surface, executor: Executor, onRelease: Consumer<Any?>) = synchronized(this) {
        check(this.surface == null) { "Surface already provided" }
        this.surface = surface
        this.executor = executor
        this.onRelease = onRelease
    }

    /** The provided surface is no longer valid: its release callback gets it back. */
    fun invalidate() {
        val surface: Surface
        val executor: Executor
        val onRelease: Consumer<Any?>
        synchronized(this) {
            surface = this.surface ?: return
            executor = this.executor!!
            onRelease = this.onRelease!!
            this.surface = null
        }
        executor.execute { onRelease.accept(surface) }
    }
}
