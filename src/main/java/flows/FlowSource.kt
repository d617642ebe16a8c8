package flows

typealias FlowSource = kotlinx.coroutines.flow.Flow<*>
