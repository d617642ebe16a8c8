package settings

import flutter.bridge.ConfigEntry
import java.util.concurrent.ConcurrentLinkedQueue

/** Settings sent to the engine that await their acknowledgement. */
class ConfigurationQueue {
    @JvmField
    val sentQueue = ConcurrentLinkedQueue<ConfigEntry>()
}
