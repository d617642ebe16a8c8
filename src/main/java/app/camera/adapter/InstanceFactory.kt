package app.camera.adapter

/** Gives components their dependencies. */
interface ComponentLookup

/** Creates a component instance. */
interface InstanceFactory {
    fun create(lookup: ComponentLookup): Any?
}
