package Z4

import I2.I_2
import android.view.KeyEvent

/** Key responder. */
interface D_2 {
    fun a(event: KeyEvent, callback: I_2)
}

/** Tracks pressed keys (scan code to key code) in [e]; never handles the event. */
open class C_2 : D_2 {
    open val e: Map<Long, Long> = HashMap()

    override fun a(event: KeyEvent, callback: I_2) {
        val m = e as HashMap<Long, Long>
        val k = event.scanCode.toLong()
        if (event.action == KeyEvent.ACTION_DOWN) m[k] = event.keyCode.toLong() else m.remove(k)
        callback.e(false)
    }
}

/** Motion event id. */
class H_2(@JvmField val a: Long)
