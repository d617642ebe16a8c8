// Stands in for the androidx.camera.camera2 device quirks (camera-camera2): marker classes looked up by class.
package androidx.camera.camera2.compat.quirk

class ConfigureSurfaceToSecondarySessionFailQuirk

class PreviewOrientationIncorrectQuirk

class TextureViewIsClosedQuirk

class UseTorchAsFlashQuirk
