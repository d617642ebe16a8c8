package surface

import android.util.Range
import android.util.Size
import android.view.Surface
import futures.FutureCompleter

/** A camera's request for a surface of [size]; [completer] completes with the surface provided. */
class CaptureRequest(@JvmField val camera: Any?, @JvmField val size: Size?, @JvmField val frameRateRange: Range<Int>?) {
    @JvmField
    val completer = FutureCompleter()
    private var onRelease: Runnable? = null

    /** Provides [surface] once; [onRelease] runs when the camera lets it go. */
    fun provideSurface(surface: Surface?, onRelease: Runnable): Boolean {
        this.onRelease = onRelease
        return completer.set(surface)
    }

    /** The camera no longer uses the surface. */
    fun release() {
        onRelease?.run()
    }
}
