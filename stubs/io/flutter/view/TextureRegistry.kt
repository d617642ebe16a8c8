// Stand-in for the Flutter engine's io.flutter.view.TextureRegistry (surface producers only).
package io.flutter.view

import android.view.Surface

interface TextureRegistry {
    /** Produces the surface a Flutter texture shows. */
    interface SurfaceProducer {
        fun setCallback(callback: Callback)

        fun setSize(width: Int, height: Int)

        val surface: Surface

        /** Told when the producer's surface comes and goes. */
        interface Callback {
            fun onSurfaceAvailable() {}

            fun onSurfaceCleanup() {}
        }
    }
}
