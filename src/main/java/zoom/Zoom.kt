package zoom

import android.graphics.Rect
import capture.RequestControl
import concurrent.PendingResult

/** Works out the zoom a camera's lens gives by itself. */
interface IntrinsicZoomCalculator

/** Zoom ratio control of a camera. */
interface ZoomCompat {
    fun getActiveArraySize(): Rect

    fun getMaxZoomRatio(): Float

    fun getMinZoomRatio(): Float

    fun buildControlRequest(requestControl: RequestControl): PendingResult

    fun applyZoomRatio(zoomRatio: Float, requestControl: RequestControl): PendingResult
}
