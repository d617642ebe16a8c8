package capture

import android.hardware.camera2.CaptureRequest
import compat.CameraMetadataWrapper
import concurrent.PendingResult
import imaging.ImageFrame
import java.util.EnumMap
import processing.CaptureError

/** The stage that takes captured images for the request in progress. */
interface CaptureStage {
    var currentRequest: Any?

    fun onImageAvailable(image: ImageFrame)

    fun sendCaptureError(error: CaptureError)
}

open class CameraProperties(@JvmField val metadata: CameraMetadataWrapper)

enum class RequestType { DEFAULT }

/**
 * Keeps the repeating request's parameters by type; after each change [submit] is given the
 * merged parameters and returns the future of the updated request.
 */
class RequestControl(private val submit: (Map<CaptureRequest.Key<*>, Any>) -> PendingResult) {
    @JvmField
    val parameters = EnumMap<RequestType, MutableMap<CaptureRequest.Key<*>, Any>>(RequestType::class.java)

    fun removeParameters(keys: List<CaptureRequest.Key<*>>, type: RequestType): PendingResult {
        parameters[type]?.keys?.removeAll(keys.toSet())
        return update()
    }

    private fun update(): PendingResult =
        submit(HashMap<CaptureRequest.Key<*>, Any>().apply { parameters.values.forEach { putAll(it) } })

    companion object {
        @JvmStatic
        fun setParameters(
            control: RequestControl,
            params: Map<CaptureRequest.Key<*>, Any>,
            type: RequestType = RequestType.DEFAULT
        ): PendingResult {
            control.parameters.getOrPut(type) { HashMap() }.putAll(params)
            return control.update()
        }
    }
}
