// Stands in for the FlutterFire core plugin registry: constants of the registered plugins.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap

object FlutterFirebasePluginRegistry {
    /** Plugin channel name to the constants it gives for an app. */
    @JvmField
    val plugins = ConcurrentHashMap<String, (FirebaseApp) -> Any>()

    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: FirebaseApp): Task<Map<String, Any>> {
        val task = Task<Map<String, Any>>()
        Thread {
            try {
                task.setResult(plugins.mapValues { it.value(app) })
            } catch (e: Exception) {
                task.setException(e)
            }
        }.start()
        return task
    }
}
