package backendimpl

import transport.TransportEvent

/** A backend that adds its own [metadata] to each event before it is stored. */
class DecoratingBackend(private val metadata: Map<String, String>) {
    fun decorate(event: TransportEvent?): TransportEvent {
        val e = requireNotNull(event) { "No event" }
        return TransportEvent(e.name, e.payload, e.metadata + metadata)
    }
}
