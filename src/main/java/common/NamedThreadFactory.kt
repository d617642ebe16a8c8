package common

import java.util.concurrent.ThreadFactory

/** Gives every thread it makes the same [name]. */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(r, name)
}
