/*
 * Runs DispatchTask with different integer kinds against real encoder, recorder, audio and
 * observer objects under Robolectric. Helper t builds a task from three arguments and a kind and
 * runs it at once. Executors run inline, so each test can assert right after the call. Quirks
 * added to the shared registry are cleared after every test.
 */
package app.tasks

import android.media.MediaFormat
import android.util.*
import androidx.camera.video.internal.compat.quirk.*
import audio.*
import encoder.*
import encoder.EncoderState.*
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder as B
import quirks.QuirkRegistry
import recording.*
import surface.CaptureRequest as Req

@RunWith(RobolectricTestRunner::class)
class DispatchTaskEncoderTest {
    private val ex = Executor { it.run() }
    private val avc = "video/avc"
    private val quirks = QuirkRegistry.shared.quirks
    /**
     * Counts onEncodeStart calls and keeps the last error, so tests can tell whether a dispatch
     * reached the callback.
     */
    private var starts = 0
    private var error: Throwable? = null
    private val enc = MediaEncoder(ex, EncoderSettings(avc, -1, Timebase.UPTIME, Size(9, 9), 0, DataSpace.UNSPECIFIED, 1, 1, 1, 1))
    private val cb = object : EncoderCallback(enc) {
        override fun onEncodeStart() { starts++ }
        override fun onEncodeError(e: EncodeException) { error = e }
    }

    @After
    fun clear() = quirks.clear()

    private fun t(s: Any?, f: Any?, x: Any?, k: Int) = DispatchTask(s, f, x, k).run()

    /**
     * The spec gives bitrate 400; the cam profile offers 8 and 900, which kind 11 may take
     * instead.
     */
    private fun rec() = VideoRecorder({ e, s -> MediaEncoder(e, s) }, ex, ex, ObserverRegistry(MediaSpec(VideoSpec(avc, 30, 400, 1))),
        mapOf("cam" to resolver.Profile(avc, 8, 900, 30, 4, 4)))

    private fun cfg(r: VideoRecorder, q: Req = Req("cam", Size(2, 4), Range(1, 60))) = t(SurfaceListener(r, q, Timebase.UPTIME, 1), q, Timebase.UPTIME, 11)

    @Test
    fun kind11() {
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(B.newBuilder().setName("e").setIsEncoder(true).setCapabilities(B.CodecCapabilitiesBuilder
            .newBuilder().setColorFormats(intArrayOf(0)).setMediaFormat(MediaFormat.createVideoFormat(avc, 9, 9)).build()).build())
        val r = rec()
        val q = Req(null, Size(9, 9), null)
        cfg(r, q)
        val s = r.encoderSession
        // With no camera profile, the settings keep profile -1 and the spec's bitrate 400.
        assertEquals(listOf(SessionState.READY, s.e, -1, 400), listOf(s.state, r.G, r.encoderSettings!!.profile, r.encoderSettings!!.bitrate))
        // Repeating the same request keeps the existing session.
        cfg(r, q)
        assertSame(s, r.encoderSession)
        val o2 = rec()
        o2.encoderSession.apply { state = SessionState.INITIALIZING; surfaceRequest = Req(null, null, null) }
        // An INITIALIZING session asked again for its own request produces no settings.
        cfg(o2, o2.encoderSession.surfaceRequest!!)
        assertNull(o2.encoderSettings)
        quirks.add(MediaCodecDefaultDataSpaceQuirk())
        cfg(o2)
        // With MediaCodecDefaultDataSpaceQuirk present, the data space stays UNSPECIFIED.
        assertEquals(DataSpace.UNSPECIFIED, o2.encoderSettings!!.dataSpace)
        val kept = rec().apply { o = h0.h_2(null, true) }
        cfg(kept)
        // With a persistent recording set, the cam profile's 8 and 900 are used and the data space
        // becomes FALLBACK.
        assertEquals(listOf(8, 900, DataSpace.FALLBACK), kept.encoderSettings!!.run { listOf(profile, bitrate, dataSpace) })
    }

    @Test
    fun kinds13And14() {
        val a = AudioSettings(1, 2, 1, 44100, 44100)
        val src = AudioSource(a, ex, AudioStream(a), 1).apply { state = SourceState.STARTED }
        // Null arguments on a started source fail with an AssertionError.
        assertThrows(AssertionError::class.java) { t(src, null, null, 13) }
        val seq = executors.SequentialExecutor(ex)
        val st = src.audioStream
        val sc = object : streams.StreamCallback { override fun onSilenceStateChanged(silenced: Boolean) {} }
        t(src, sc, seq, 14)
        assertEquals(listOf(sc, seq, true), listOf(st.callback, st.callbackExecutor, st.recordingCallback != null))
        st.started.set(true)
        // Once the stream has started, kind 14 refuses to replace the callback.
        assertThrows(IllegalStateException::class.java) { t(src, null, seq, 14) }
    }

    @Test
    fun kind17() {
        var ran = false
        val none = arrayListOf<Any>()
        val post = Runnable { ran = true }
        enc.setState(PENDING_START_PAUSED)
        // From PENDING_START_PAUSED, kind 17 runs post, sets skipReset and ends PAUSED.
        t(enc, none, post, 17)
        assertEquals(listOf(true, true, PAUSED), listOf(ran, enc.skipReset, enc.state))
        // With this quirk, a STOPPING encoder ends CONFIGURED and skipReset stays false.
        quirks.add(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk())
        enc.skipReset = false
        enc.setState(STOPPING)
        t(enc, none, post, 17)
        assertEquals(listOf(false, CONFIGURED), listOf(enc.skipReset, enc.state))
        enc.setState(PENDING_RELEASE)
        t(enc, none, post, 17)
        assertEquals(RELEASED, enc.state)
    }

    @Test
    fun kind18() {
        val reg = ObserverRegistry("now")
        val got = ArrayList<Any?>()
        val obs = object : StateObserver { override fun onNewData(value: Any?) { got.add(value) } }
        // The executor records that the observer is already registered before the current value,
        // now, is delivered.
        t(reg, obs, Executor { got.add(obs in reg.observers); it.run() }, 18)
        assertEquals(listOf(true, "now"), got)
    }

    @Test
    fun kinds16And19() {
        val cause = Exception()
        // Reports an EncodeException carrying the given message and cause.
        DispatchTask(cb, 1, "boom", cause).run()
        assertEquals(listOf("boom", cause), listOf(error!!.message, error!!.cause))
        t(CallbackDispatcher(enc), ex, cb, 19)
        // A rejecting executor and, below, the ERROR state both keep the start callback from
        // running, so starts stays 1.
        t(CallbackDispatcher(enc), Executor { throw RejectedExecutionException() }, cb, 19)
        enc.setState(ERROR)
        t(CallbackDispatcher(enc), ex, cb, 19)
        assertEquals(1, starts)
    }
}
