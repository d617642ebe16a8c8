// Stand-in for MSAL common's camera-permission request handler: receives the permission grant.
package com.microsoft.identity.common.internal.providers.oauth2

import java.util.concurrent.CompletableFuture

class CameraPermissionRequestHandler {
    /** Completes with whether the camera permission was granted. */
    @JvmField
    val granted = CompletableFuture<Boolean>()

    companion object {
        @JvmStatic
        fun c(handler: CameraPermissionRequestHandler, granted: Boolean) {
            handler.granted.complete(granted)
        }
    }
}
