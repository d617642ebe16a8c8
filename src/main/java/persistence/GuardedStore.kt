/*
 * Keeps transport events paired with their targets, and runs caller work while holding one private
 * lock.
 */
package persistence

import transport.TransportEvent
import transport.TransportTarget

fun interface CriticalSection {
    fun execute(): Any?
}

/** An event store whose work runs under one lock. */
class GuardedStore {
    private val lock = Any()

    @JvmField
    val events = ArrayList<Pair<TransportTarget, TransportEvent>>()

    /**
     * Returns whatever the section returns; the lock is held only for its execute call, and
     * persist takes no lock itself.
     */
    fun runCriticalSection(section: CriticalSection): Any? = synchronized(lock) { section.execute() }

    fun persist(target: TransportTarget, event: TransportEvent) {
        events.add(target to event)
    }
}
