package dispatch

import kotlinx.coroutines.Dispatchers

object IoScheduler {
    /** The shared dispatcher for blocking IO work. */
    @JvmField
    val shared = Dispatchers.IO
}
