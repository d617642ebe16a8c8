package callbacks

import recording.SessionState
import session.EncoderSession

/** Outcome of a session's configure (kind 28): ready with the encoder, or released on failure. */
class SessionCallback(private val session: EncoderSession, kind: Int) : U.c_2 {
    override fun onSuccess(o: Any?) {
        session.readyCompleter?.set(o)
    }

    override fun w(t: Throwable) {
        util.Logs.warn("VideoEncoderSession", "configure failed: $t")
        session.state = SessionState.RELEASED
        session.readyCompleter?.setException(t)
        session.releaseCompleter?.set(session.e)
    }
}
