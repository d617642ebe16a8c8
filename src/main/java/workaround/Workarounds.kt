package workaround

import inject.InstanceProvider
import integration.CameraHandle
import integration.StillCapturePipeline
import integration.TorchControl
import integration.UseCaseThreads

/** Handles flash captures with the torch on devices that need it. */
interface TorchAsFlash

/** Adjusts how a capture session configures its surfaces. */
interface SessionConfigureWorkaround

object NoOpWorkarounds {
    @JvmField
    val torchAsFlash = object : TorchAsFlash {}

    @JvmField
    val sessionConfigure = object : SessionConfigureWorkaround {}
}

/** Still capture that corrects the torch state around the pipeline from [implProvider]. */
class TorchCorrectedCapturePipeline(
    val cameraHandle: CameraHandle,
    val implProvider: InstanceProvider,
    val threads: UseCaseThreads,
    val torchControl: TorchControl,
) : StillCapturePipeline {
    companion object {
        /** Switches the use-case graph to this pipeline. */
        @JvmStatic
        var isEnabled = false
    }
}
