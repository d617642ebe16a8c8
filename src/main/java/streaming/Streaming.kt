package streaming

import android.view.Surface
import channels.EventSink
import imaging.AnalysisFrame
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope

enum class StreamFormat { JPEG, YUV420, NV21, BGRA8888, UNKNOWN }

/** Streams analysis frames in [format] to [eventSink], posting each on [executor]. */
class ImageStreamHandler(@JvmField val format: StreamFormat, @JvmField val executor: Executor) {
    @JvmField
    var eventSink: EventSink? = null

    @JvmField
    var lastFrameTime = 0L

    fun baseFrameMap(frame: AnalysisFrame): MutableMap<String, Any?> = mutableMapOf(
        "width" to frame.width,
        "height" to frame.height,
        "format" to format.name.lowercase(),
        "rotationDegrees" to frame.imageInfo.getRotationDegrees(),
    )

    companion object {
        @JvmStatic
        fun cropRectOf(frame: AnalysisFrame): Any = frame.cropRect.let {
            mapOf("left" to it.left, "top" to it.top, "width" to it.width(), "height" to it.height())
        }

        /** Each plane's bytes with its row and pixel strides. */
        @JvmStatic
        fun planesOf(frame: AnalysisFrame): Any = frame.planes.map {
            val buffer = it.buffer.duplicate()
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            mapOf("bytes" to bytes, "bytesPerRow" to it.rowStride, "bytesPerPixel" to it.pixelStride)
        }
    }
}

/** Sends [map], a frame of format ordinal [kind], to the handler's sink if it is still listening. */
class FrameDispatch(private val handler: ImageStreamHandler, private val map: MutableMap<String, Any?>, kind: Int) : Runnable {
    override fun run() {
        handler.eventSink?.success(map)
    }
}

/** Closes a frame once the stream has read it. */
class FrameCloseBlock(handler: ImageStreamHandler, private val frame: AnalysisFrame, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = frame.close()
}

fun interface LocationCallback {
    fun invoke(location: Any?)
}

/** Kind 1 releases [surface] when the camera gives it back. */
class SurfaceReleaseCallback(kind: Int, private val surface: Surface) : Consumer<Any?> {
    override fun accept(result: Any?) = surface.release()
}
