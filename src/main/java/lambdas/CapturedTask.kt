/*
 * Serves two roles with the same three fields. As a FutureResolver it asks an encoder session to
 * configure from a request and settings with the completer. As a CriticalSection it persists a
 * transport event through a scheduler's guard. Each method casts the fields, so calling the method
 * that does not match them throws ClassCastException.
 */
package lambdas

import encoder.EncoderSettings
import futures.FutureCompleter
import futures.FutureResolver
import persistence.CriticalSection
import scheduling.EventScheduler
import session.EncoderSession
import surface.CaptureRequest
import transport.TransportEvent
import transport.TransportTarget

/** Variant 5: configures an encoder session; variant 6: stores a transport event. */
class CapturedTask(private val a: Any?, private val b: Any?, private val c: Any?, variant: Int) :
    FutureResolver, CriticalSection {

    override fun launchCoroutine(completer: FutureCompleter): Any? =
        (a as EncoderSession).configure(b as CaptureRequest, c as EncoderSettings, completer)

    override fun execute(): Any? {
        (a as EventScheduler).guard.persist(b as TransportTarget, c as TransportEvent)
        return null
    }
}
