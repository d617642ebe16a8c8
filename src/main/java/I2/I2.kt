package I2

import android.os.IBinder
import android.os.Parcel

/** Key-event callback (told by [e] whether the event was handled) with its input state. */
abstract class I_2 {
    @JvmField
    var e = false
    @JvmField
    var k_2: Any? = null

    abstract fun e(handled: Boolean)
}

/** Cancel token; [a] cancels. */
interface i_2 {
    fun a()
}

/** Remote cancel token: [a] sends transaction [c] to [b]. */
class K_2(@JvmField val b: IBinder, @JvmField val d: String, @JvmField val c: Int) : i_2 {
    override fun a() {
        val p = Parcel.obtain()
        try {
            p.writeInterfaceToken(d)
            b.transact(c, p, null, IBinder.FLAG_ONEWAY)
        } finally {
            p.recycle()
        }
    }
}

object x_2 {
    @JvmStatic
    fun <T> i(value: T?, msg: String): T = value ?: throw NullPointerException(msg)

    @JvmStatic
    fun b(cond: Boolean, msg: String) = require(cond) { msg }

    @JvmStatic
    fun c(cond: Boolean, fmt: String, vararg args: Any?) = require(cond) { String.format(fmt, *args) }
}
