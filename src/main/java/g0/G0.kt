package g0

import java.util.concurrent.atomic.AtomicBoolean

/** Reply to a channel message; passes the first reply on to [a] and refuses a second. */
class c_2(@JvmField val a: E3.a_2, @JvmField val b: Int) {
    private val done = AtomicBoolean()

    fun a(reply: Any?) {
        check(done.compareAndSet(false, true)) { "Reply already submitted" }
        a.a(reply)
    }
}
