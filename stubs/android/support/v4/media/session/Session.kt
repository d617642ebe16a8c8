// Stands in for the support library's media session helpers (android.support.v4.media.session).
package android.support.v4.media.session

import android.os.BadParcelableException
import android.os.Bundle

object b_2 {
    /** Gives [bundle] this library's class loader and unparcels it; null if it cannot be read. */
    fun a(bundle: Bundle): Bundle? {
        bundle.classLoader = b_2::class.java.classLoader
        return try {
            bundle.isEmpty
            bundle
        } catch (e: BadParcelableException) {
            null
        }
    }
}
