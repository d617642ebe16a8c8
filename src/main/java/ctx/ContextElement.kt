package ctx

typealias ContextElement = kotlin.coroutines.CoroutineContext
