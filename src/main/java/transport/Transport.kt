/*
 * Plain data holders for an event to send and its backend.
 */
package transport

class TransportEvent(
    @JvmField val name: String,
    @JvmField val payload: ByteArray,
    @JvmField val metadata: Map<String, String> = emptyMap()
)

class TransportTarget(@JvmField val backendName: String?)
