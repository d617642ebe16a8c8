// Stand-in for MSAL common's InstallCertActivityLauncher: receives the certificate-install activity result.
package com.microsoft.identity.common.internal.broker

import java.util.concurrent.CompletableFuture
import results.ActivityOutcome

class InstallCertActivityLauncher {
    /** Completes with the outcome of the install activity. */
    @JvmField
    val outcome = CompletableFuture<ActivityOutcome>()

    companion object {
        @JvmStatic
        fun g(launcher: InstallCertActivityLauncher, outcome: ActivityOutcome) {
            launcher.outcome.complete(outcome)
        }
    }
}
