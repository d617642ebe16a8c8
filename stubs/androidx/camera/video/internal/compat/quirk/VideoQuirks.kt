// Stands in for androidx.camera.video's device quirks (CameraX, not served): keys of quirks.QuirkRegistry.
package androidx.camera.video.internal.compat.quirk

/** MediaCodec picks a wrong default data space on this device. */
class MediaCodecDefaultDataSpaceQuirk

/** Stopping the codec after its surface is removed crashes the media server. */
class StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
