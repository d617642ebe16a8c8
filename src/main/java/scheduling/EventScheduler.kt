package scheduling

import backendimpl.DecoratingBackend
import java.util.logging.Logger
import persistence.GuardedStore

/** Schedules transport events: backends by name, events kept in [guard]. */
class EventScheduler(@JvmField val guard: GuardedStore) {
    @JvmField
    val backendRegistry = HashMap<String?, DecoratingBackend>()

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
