// Stands in for Firebase core: the app type and its options.
package com.google.firebase

open class FirebaseApp

class FirebaseOptions(
    @JvmField val apiKey: String,
    @JvmField val appId: String,
    @JvmField val projectId: String?
)
