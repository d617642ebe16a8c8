/*
 * Checks, under Robolectric, how the recorder reacts when a kind-27 DispatchHandler reports
 * encoder-session success or failure. Each test puts the shared VideoRecorder into a state by
 * assigning its fields directly. It then drives the handler and compares recorder, session and
 * encoder fields against one expected list.
 */
package app.internal

import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.util.Size
import android.view.Surface
import app.tasks.Timebase
import encoder.*
import h0.*
import h0.H_2.*
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder as B
import recording.*
import recording.SessionState.*
import session.EncoderSession

@RunWith(RobolectricTestRunner::class)
class DispatchHandlerRecorderTest {
    /**
     * Runs tasks inline, so every callback has finished before the next assertion.
     */
    private val ex = Executor { it.run() }
    private val avc = "video/avc"
    private var fails = 0
    /**
     * The factory throws while fails is positive. With fails = 1, the first call throws and leaves
     * fails at 0, so the next call builds a real MediaEncoder.
     */
    private val r = VideoRecorder({ e, s -> if (fails-- > 0) error("") else MediaEncoder(e, s) }, ex, ex,
        ObserverRegistry(MediaSpec(VideoSpec(avc, 1, 1, 1))), emptyMap<Any, Any>())
    private val at = SurfaceListener(r, surface.CaptureRequest(null, Size(9, 9), null), Timebase.UPTIME, 1)
    private val rec = h_2(null, false)

    /**
     * Registers a fake AVC encoder with Robolectric's codec list so that MediaEncoder can be
     * created.
     */
    @Before
    fun codec() = org.robolectric.shadows.ShadowMediaCodecList.addCodec(B.newBuilder().setName("e").setIsEncoder(true).setCapabilities(
        B.CodecCapabilitiesBuilder.newBuilder().setColorFormats(intArrayOf(0)).setMediaFormat(MediaFormat.createVideoFormat(avc, 9, 9)).build()).build())

    /**
     * Gives the recorder a hand-built session in the given state, then reports its encoder as
     * created through a kind-27 handler.
     */
    private fun created(state: SessionState = READY) = EncoderSession(null, ex, ex).apply {
        e = MediaEncoder(ex, EncoderSettings(avc, -1, Timebase.UPTIME, Size(9, 9), 0, DataSpace.UNSPECIFIED, 1, 1, 1, 1))
        f = Surface(SurfaceTexture(1)); this.state = state; releaseFuture = listenable.PendingFuture()
        r.encoderSession = this
        DispatchHandler(27, at, this, false).onSuccess(e)
    }

    @Test
    fun createdStartsPendingThenReleased() {
        r.p = rec; r.l = PENDING_RECORDING; r.b0 = X_2.ACTIVE
        val s = created()
        val enc = s.e!!
        assertEquals(listOf(enc, s.f, rec, RECORDING, EncoderState.STARTED), listOf(r.G, r.surface.latestValue, r.o, r.l, enc.state))
        r.c0 = CompletableFuture<Any>()
        // Completing the release future is expected to release the encoder, record the session in
        // g0 and clear G and the surface.
        s.releaseFuture!!.complete(enc)
        assertEquals(listOf(EncoderState.RELEASED, s, null, null), listOf(enc.state, r.g0, r.G, r.surface.latestValue))
        r.p = rec; r.o = null; r.l = PENDING_PAUSED; r.b0 = X_2.INACTIVE
        // An INITIALIZING session is expected to give no surface and to leave the pending
        // recording with error 4 and the recorder IDLING.
        created(INITIALIZING)
        assertEquals(listOf(null, 4, IDLING), listOf(r.surface.latestValue, rec.error, r.l))
    }

    @Test
    fun resumesOnlyAPersistentRecording() {
        val kept = h_2(null, true)
        r.o = kept; r.l = PAUSED; r.i0 = true
        assertEquals(listOf(EncoderState.PAUSED, 1, false), listOf(created().e!!.state, kept.events.size, r.i0))
    }

    @Test
    fun failureIsRetriedThenErrors() {
        // With fails = 1, the first encoder creation throws, and G still ends non-null after the
        // listener's future completes.
        VideoRecorder.y0 = 0
        fails = 1
        at.a()
        at.f!!.get()
        assertNotNull(r.G)
        r.p = rec; r.l = PENDING_RECORDING
        DispatchHandler(27, at, r.encoderSession, false).w(Exception())
        assertEquals(listOf(7, ERROR), listOf(rec.error, r.l))
    }
}
