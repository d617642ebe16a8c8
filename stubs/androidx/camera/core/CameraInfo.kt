// Stands in for CameraX's CameraInfo: R() is the camera-state observable as the callers name it.
package androidx.camera.core

import androidx.lifecycle.LiveData

interface CameraInfo {
    fun R(): LiveData?
}
