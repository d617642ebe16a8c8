package scope

typealias LaunchScope = kotlinx.coroutines.CoroutineScope
