/*
 * Declares camera pipeline roles as empty marker interfaces, and classes that hold the
 * collaborators a use-case session, request processor, state controller, still-capture pipeline,
 * surface manager and zoom control each need. None of these classes has behaviour of its own; they
 * only keep what their constructors are given. Several take InstanceProvider values rather than
 * the instances themselves.
 */
package integration

import core.CameraContext
import imaging.CameraSource
import inject.InstanceProvider
import pipe.CameraMetadataSource
import pipe.RequestControl
import usecase.GraphContext
import workaround.SessionConfigureWorkaround
import workaround.TorchAsFlash

interface CameraHandle

interface FlashControl

interface FocusMeteringControl

interface SurfaceManager

interface TorchControl

interface UseCaseThreads

interface VideoUsageControl

interface StillCapturePipeline

class CameraUseCaseSession(
    val graphContext: GraphContext,
    val threads: UseCaseThreads,
    val surfaceManager: SurfaceManager,
    val controlsProvider: InstanceProvider,
    val metadataProvider: InstanceProvider,
    val sessionConfigProvider: InstanceProvider,
)

class RequestProcessor(
    val sessionConfigProvider: InstanceProvider,
    val callbackProvider: InstanceProvider,
    val graphContext: GraphContext,
    val controlsProvider: InstanceProvider,
    val threads: UseCaseThreads,
    val cameraSource: CameraSource,
)

class StateController(val stateSourceProvider: InstanceProvider, val threads: UseCaseThreads)

/**
 * The only class here that implements one of the marker interfaces.
 */
class StillCapturePipelineImpl(
    val requestControl: RequestControl,
    val flashControl: FlashControl,
    val torchControl: TorchControl,
    val videoUsage: VideoUsageControl,
    val threads: UseCaseThreads,
    val focusMetering: FocusMeteringControl,
    val torchAsFlash: TorchAsFlash,
    val cameraHandle: CameraHandle,
    val callbackProvider: InstanceProvider,
    val graphContext: GraphContext,
) : StillCapturePipeline

class SurfaceSessionManager(
    val threads: UseCaseThreads,
    val cameraContext: CameraContext,
    val workaround: SessionConfigureWorkaround,
    val metadataSource: CameraMetadataSource,
)

/**
 * capabilities is a set of integer codes, so a repeated code is stored once.
 */
class ZoomCompatControl(val graphContext: GraphContext, val capabilities: Set<Int>)
