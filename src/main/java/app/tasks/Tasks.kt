/*
 * Small camera-task types: result listeners, a CameraInfo adapter that serves its own LiveData,
 * and an output registry that pairs output listeners with pending updates.
 */
package app.tasks

import androidx.camera.core.CameraInfo
import androidx.lifecycle.LiveData

interface ListListener {
    fun onError(t: Throwable)

    fun onResult(list: List<*>?)
}

/** An async list request answered through [listener]. */
class ListCallbackTask(@JvmField val listener: ListListener)

class CameraInfoAdapter(private val id: String?) : CameraInfo {
    @JvmField
    val state = LiveData()

    fun cameraId(): String? = id

    override fun R(): LiveData = state
}

enum class Timebase { UPTIME, REALTIME }

interface StateObserver {
    fun onNewData(value: Any?)
}

class Outputs {
    @JvmField
    val listeners = ArrayList<Any?>()
}

/** Surface outputs and the updates still pending for them. */
open class OutputRegistry {
    @JvmField
    val outputs = Outputs()

    /**
     * A LinkedHashSet keeps pending updates in insertion order and holds each one at most once.
     */
    @JvmField
    val pendingUpdates = LinkedHashSet<Any?>()
}

class DefaultOutputRegistry : OutputRegistry()
