/*
 * Carries Firebase app settings in plain holder classes, and converts platform FirebaseOptions
 * into PigeonOptions that keep only the API key, app id and project id.
 */
package firebasecore

import com.google.firebase.FirebaseOptions
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

class PigeonOptions(@JvmField val apiKey: String, @JvmField val appId: String, @JvmField val projectId: String?)

class PigeonAppInfo {
    lateinit var name: String
    var options: PigeonOptions? = null
    var dataCollectionEnabled = false
    lateinit var pluginConstants: Map<String, Any>
}

object CorePlugin {
    @JvmField
    val registry = FlutterFirebasePluginRegistry

    /**
     * Returns null for null options instead of throwing.
     */
    @JvmStatic
    fun toPigeonOptions(options: FirebaseOptions?): PigeonOptions? =
        options?.let { PigeonOptions(it.apiKey, it.appId, it.projectId) }
}
