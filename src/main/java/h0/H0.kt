package h0

import encoder.MediaEncoder

typealias G_2 = recording.SurfaceListener
typealias I_2 = recording.VideoRecorder
typealias W_2 = recording.SessionState

/** Recorder states. */
enum class H_2 { CONFIGURING, PENDING_RECORDING, PENDING_PAUSED, IDLING, RECORDING, PAUSED, STOPPING, RESETTING, ERROR }

/** Audio state of the recorder. */
enum class X_2 { INACTIVE, ACTIVE }

/** A recording event: the recording's options [a] and a status [b]. */
class b0_2(@JvmField val a: Any?, @JvmField val b: Any?)

/** One recording; [t] holds its options, [events] what it was told. */
class h_2(@JvmField val t: Any?, @JvmField val persistent: Boolean) {
    @JvmField
    val events = ArrayList<b0_2>()
    @JvmField
    var encoder: MediaEncoder? = null
    /** The finalize error code; null while not finalized. */
    @JvmField
    var error: Int? = null
    @JvmField
    var active = false

    /** Delivers [event]; [active] tells whether the recording runs on an encoder after it. */
    fun e(event: b0_2, active: Boolean) {
        events.add(event)
        this.active = active
    }
}
