package setup

/** Completion callback a caller hands in with an event to schedule. */
fun interface CompletionHandle {
    fun onScheduled(error: Exception?)
}

class InitConfig(@JvmField val context: Any?)
