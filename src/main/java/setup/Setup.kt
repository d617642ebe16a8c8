package setup

/** Completion callback a caller hands in with an event to schedule. */
interface CompletionHandle

class InitConfig(@JvmField val context: Any?)
