package results

import android.content.Intent

/** An activity's result code and data. */
class ActivityOutcome(@JvmField val resultCode: Int, @JvmField val data: Intent?)

interface ActivityResultListener {
    fun onActivityResult(result: Any?)
}
