package inject

/** Supplies an instance on each [get]. */
fun interface InstanceProvider {
    fun get(): Any?
}

interface Factory : providers.Provider
