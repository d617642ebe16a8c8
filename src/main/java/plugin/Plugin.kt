package plugin

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import channels.EventSink

fun interface BarcodeResultCallback {
    fun invoke(result: Any?)
}

fun interface ErrorCallback {
    fun invoke(message: String)
}

class CameraNotReadyException : Exception()

/** A bound camera; [cameraControl] gives its control, if any. */
fun interface SessionCamera {
    fun cameraControl(): Any?
}

class CameraSession(@JvmField var camera: SessionCamera?)

class ScannerPlugin {
    @JvmField
    var session: CameraSession? = null
}

fun interface UpdateCallback {
    fun onUpdate(value: Any?)
}

/** A source of updates, e.g. locations. */
interface UpdatesClient {
    fun requestUpdates(callback: UpdateCallback)

    fun removeUpdates(callback: UpdateCallback)
}

/** Streams the updates of [client] to [eventSink] for an [activity] holding the location permission. */
class StreamPlugin(@JvmField val client: UpdatesClient) {
    @JvmField
    var activity: Activity? = null
    @JvmField
    var eventSink: EventSink? = null
    @JvmField
    val updateCallback = UpdateCallback { eventSink?.success(it) }

    fun hasPermission(): Boolean =
        activity?.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED

    fun requestPermission() {
        activity?.requestPermissions(arrayOf(PERMISSION), REQUEST_CODE)
    }

    fun startUpdates() = client.requestUpdates(updateCallback)

    companion object {
        const val PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION
        const val REQUEST_CODE = 109
    }
}
