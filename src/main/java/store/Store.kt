package store

class Toggle(@Volatile var isOn: Boolean)

/** A key for an entry kept by a channel. */
class Slot

/** An array-backed map for few entries. */
class CompactMap<K, V>(capacity: Int) : java.util.AbstractMap<K, V>() {
    private val list = ArrayList<MutableMap.MutableEntry<K, V>>(capacity)

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> =
        object : java.util.AbstractSet<MutableMap.MutableEntry<K, V>>() {
            override val size get() = list.size

            override fun iterator() = list.iterator()
        }

    override fun put(key: K, value: V): V? {
        for (e in list) if (e.key == key) return e.setValue(value)
        list.add(SimpleEntry(key, value))
        return null
    }
}
