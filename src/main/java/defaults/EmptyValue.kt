package defaults

/** Placeholder for a value that is not there. */
class EmptyValue private constructor() {
    companion object {
        @JvmField
        val INSTANCE = EmptyValue()
    }
}
