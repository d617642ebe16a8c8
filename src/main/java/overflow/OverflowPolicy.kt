package overflow

typealias OverflowPolicy = kotlinx.coroutines.channels.BufferOverflow
