package usecase

import inject.InstanceProvider
import pipe.CameraStateAdapter

/** App-wide bindings of the camera use-case graph. */
class AppComponent(val config: AppConfig)

class AppConfig(val cameraSource: Any?, val cameraContext: Any?)

/** Supplies the camera info that the torch-as-flash workaround reads. */
fun interface CameraInfoModule {
    fun provide(): Any?
}

/** Bindings of one camera. */
class CameraComponent(
    val threadsProvider: InstanceProvider,
    val cameraStateAdapterProvider: InstanceProvider,
    val flashControlProvider: InstanceProvider,
    val torchControlProvider: InstanceProvider,
    val videoUsageProvider: InstanceProvider,
    val focusMeteringProvider: InstanceProvider,
    val quirksProvider: InstanceProvider,
    val zoomCalculatorProvider: InstanceProvider,
    val cameraHandleProvider: InstanceProvider,
    val propertiesProvider: InstanceProvider,
    val cameraInfoModule: CameraInfoModule,
    private val capabilities: Set<Int>,
) {
    /** The camera's REQUEST_AVAILABLE_CAPABILITIES values. */
    fun capabilities() = capabilities
}

/** Bindings of one use-case graph. */
class UseCaseComponent(
    val config: UseCaseConfig,
    val graphContextProvider: InstanceProvider,
    val placeholderProvider: InstanceProvider,
    val surfaceManagerProvider: InstanceProvider,
    val controlsProvider: InstanceProvider,
    val metadataProvider: InstanceProvider,
    val sessionConfigProvider: InstanceProvider,
    val stateSourceProvider: InstanceProvider,
    val callbackProvider: InstanceProvider,
    val capturePipelineImplProvider: InstanceProvider,
    val capturePipelineTorchCorrectionProvider: InstanceProvider,
    val requestControlProvider: InstanceProvider,
)

class UseCaseConfig(val graphHolder: Any?, val graphConfig: Any?)

/** Stands for part [kind] (0 or 1) of the graph that [config] describes. */
class DeferredGraph(val config: UseCaseConfig, val kind: Int)

class GraphContext(val graph: DeferredGraph, val stateAdapter: CameraStateAdapter, val graphHolder: Any?, val deferred: DeferredGraph)
