// Stands in for Firebase Cloud Messaging: the auto-init flag only, under the names the callers use.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    @JvmField
    val e = AutoInit()

    /** Sets auto-init. */
    fun i(enabled: Boolean) {
        e.enabled = enabled
    }

    class AutoInit {
        @Volatile
        @JvmField
        var enabled = true

        fun b(): Boolean = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        /** The default instance. */
        @JvmStatic
        fun c(): FirebaseMessaging = instance
    }
}
