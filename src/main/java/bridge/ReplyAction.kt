package bridge

import android.util.Log

/** Handles the outcome of a call to Dart; a failure is logged. */
class ReplyAction(private val kind: Int) {
    fun accept(outcome: Result<Any?>) {
        outcome.exceptionOrNull()?.let { Log.w("ReplyAction$kind", it.message, it) }
    }
}
