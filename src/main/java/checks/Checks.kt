package checks

import workaround.SessionConfigureWorkaround

/** Precondition checks; the message comes first. */
object Checks {
    @JvmStatic
    fun checkState(message: String?, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }

    @JvmStatic
    fun <T : Any> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}

typealias StateChecks = Checks

/** Configures surfaces in a secondary session on devices whose quirks need it. */
class SecondarySessionWorkaround : SessionConfigureWorkaround
