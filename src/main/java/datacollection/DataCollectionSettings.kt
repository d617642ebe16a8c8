package datacollection

/** Whether automatic data collection is on; guarded by this object's lock. */
class DataCollectionSettings(@JvmField var enabled: Boolean)
