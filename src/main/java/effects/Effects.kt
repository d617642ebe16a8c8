package effects

import futures.FutureCompleter

/** A future settable through its [completer]. */
class SettableResult {
    @JvmField
    var completer: FutureCompleter? = null
}

/** A surface output whose close future completes through [closeCompleter]. */
class SurfaceOutputHandle {
    @JvmField
    var closeCompleter: FutureCompleter? = null
}
