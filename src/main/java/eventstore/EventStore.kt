package eventstore

import clocks.Clock
import lazy.LazyValue

interface SchemaManager

class StoreConfig private constructor() {
    companion object {
        @JvmField
        val DEFAULT = StoreConfig()
    }
}

/** Persistent event store with its wall and monotonic clocks. */
class EventStore(
    @JvmField val wallClock: Clock,
    @JvmField val clock: Clock,
    @JvmField val config: StoreConfig,
    @JvmField val schemaManager: SchemaManager,
    @JvmField val packageName: LazyValue
)
