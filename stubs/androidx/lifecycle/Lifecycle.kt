// Stands in for androidx.lifecycle: an observable value and its observer (obfuscated names as called).
package androidx.lifecycle

interface F_2

open class LiveData {
    @JvmField
    val observers = LinkedHashSet<F_2>()

    /** Adds an observer. */
    fun j(observer: F_2) {
        observers.add(observer)
    }
}
