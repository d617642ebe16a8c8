/*
 * Provides a debug-gated logger, a null check for provider results, direct and main-thread
 * executors, and conversion of YUV_420_888 frames to NV21 and to cropped, rotated JPEG bytes. The
 * JPEG path first builds an NV21 copy, then reads luma and chroma from it for each pixel.
 */
package support

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import imaging.AnalysisFrame
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executor
import util.Logs

/** [Logs] with a per-tag debug gate. */
object Logger {
    @JvmStatic
    fun isDebugEnabled(tag: String) = Log.isLoggable(tag, Log.DEBUG)

    @JvmStatic
    fun debug(tag: String, msg: String) {
        // Debug messages pass only when the platform reports the tag as loggable at DEBUG.
        if (isDebugEnabled(tag)) Logs.debug(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) = Logs.warn(tag, msg)
}

object ProvisionChecks {
    /** Returns [value]; a provider must not give null. */
    @JvmStatic
    fun checkNotNull(value: Any?): Any = value ?: throw NullPointerException("Cannot return null from a non-nullable provider")
}

object CameraExecutors {
    /**
     * Runs each task at once on the calling thread.
     */
    private val direct = Executor { it.run() }
    /**
     * The main-looper handler is created on first use.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun directExecutor() = direct

    /**
     * Each call returns a new executor, and all of them post to the same main-thread handler.
     */
    @JvmStatic
    fun mainThreadExecutor() = Executor { main.post(it) }
}

/** Conversions of YUV_420_888 analysis frames (even width and height). */
object ImageUtil {
    /** Y rows, then interleaved V and U samples. */
    @JvmStatic
    fun yuvToNv21(frame: AnalysisFrame): ByteArray {
        val w = frame.width
        val h = frame.height
        // Full-size luma plus quarter-size V and U planes; for 4x2 that is 8 + 2 + 2 = 12 bytes.
        val out = ByteArray(w * h * 3 / 2)
        var i = 0
        val (y, u, v) = frame.planes
        // Absolute gets by row and pixel stride copy each sample without moving the buffer
        // position, and they skip any padding between rows.
        for (row in 0 until h) for (col in 0 until w) out[i++] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
        for (row in 0 until h / 2) for (col in 0 until w / 2) {
            out[i++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
            out[i++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
        }
        return out
    }

    /** JPEG of the [crop] area at [quality] (0-100), turned clockwise by [rotationDegrees]. */
    @JvmStatic
    fun yuvImageToJpegByteArray(frame: AnalysisFrame, crop: Rect, quality: Int, rotationDegrees: Int): ByteArray {
        val nv21 = yuvToNv21(frame)
        val w = frame.width
        val colors = IntArray(crop.width() * crop.height())
        var i = 0
        for (row in crop.top until crop.bottom) for (col in crop.left until crop.right) {
            val y = nv21[row * w + col].toInt() and 0xff
            // Chroma pairs start after the w*h luma bytes, and each 2x2 pixel block shares one V,U
            // pair; at width 8, pixel (row 3, col 5) uses offset 8*h + 8 + 4.
            val uv = w * frame.height + row / 2 * w + col / 2 * 2
            val v = (nv21[uv].toInt() and 0xff) - 128
            val u = (nv21[uv + 1].toInt() and 0xff) - 128
            // Each channel is clamped to 0-255 before packing.
            colors[i++] = Color.rgb(
                (y + 1.402f * v).toInt().coerceIn(0, 255),
                (y - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255),
                (y + 1.772f * u).toInt().coerceIn(0, 255),
            )
        }
        var bitmap = Bitmap.createBitmap(colors, crop.width(), crop.height(), Bitmap.Config.ARGB_8888)
        // A multiple of 360 keeps the bitmap as it is; any other angle builds a filtered, rotated
        // copy.
        if (rotationDegrees % 360 != 0) {
            val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }
}
