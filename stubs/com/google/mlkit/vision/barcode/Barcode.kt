// Stand-in for ML Kit barcode scanning (com.google.mlkit.vision.barcode): the scanner and zoom callback types.
package com.google.mlkit.vision.barcode

import java.io.Closeable

fun interface BarcodeScanner : Closeable {
    override fun close()
}

class ZoomSuggestionOptions {
    /** Asked to zoom to a ratio the scanner suggests; true when applied. */
    interface ZoomCallback {
        fun setZoom(zoomRatio: Float): Boolean
    }
}
