/*
 * Tests PluginHandler in its audio-source and encoder-callback roles. Fills go through a fake
 * microphone that always reads 4 bytes at 5000 and writes one sample, into an 8-byte Buf that
 * records the timestamp, submit and cancel calls. The direct executor runs everything inline, so
 * results are visible as soon as each call returns. A new handler is made per fill or error, but
 * all of them share the same source and provider, whose flags the tests flip between calls to
 * reach the cancel, mute, silence and stale branches.
 */
package flutter.bridge

import android.media.MediaCodec.CodecException
import android.util.*
import audio.*
import encoder.*
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import listenable.PendingFuture
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers.*

@RunWith(RobolectricTestRunner::class)
class PluginHandlerAudioTest {
    // Runs each task inline on the caller's thread, so callbacks have fired by the time onSuccess
    // or onError returns.
    private val ex = Executor { it.run() }
    private val audio = AudioSettings(5, 2, 1, 1, 1)
    // When set, start() throws, which simulates a microphone that cannot be restarted.
    private var fail = false
    // Counts acquireBuffer calls; one fill is expected to ask for exactly one more buffer.
    private var asks = 0
    private val ev = ArrayList<Any>()
    private val mic = object : AudioStream(audio) {
        override fun start() { if (fail) throw AudioStreamException("") }
        // 16384 is half of 32768, so the amplitude reported from this sample is expected above
        // 0.49.
        override fun read(buffer: ByteBuffer) = PacketInfo(4, 5000).also { buffer.putShort(0, 16384) }
    }
    private val pv = object : BufferProvider {
        override fun acquireBuffer() = PendingFuture().also { asks++ }
    }
    private val src = AudioSource(audio, ex, mic, 1).apply { bufferProvider = pv; isSendingAudio = true }

    // The 8-byte buffer lets the limit show how much was written. done collects the timestamp
    // digits, then "+" for submit or "-" for cancel.
    private inner class Buf : InputBuffer {
        override val terminated = AtomicBoolean()
        override val byteBuffer: ByteBuffer = ByteBuffer.allocate(8)
        var done = ""
        override fun setPresentationTimeUs(us: Long) { done += us }
        override fun submit() = true.also { done += "+" }
        override fun cancel() = true.also { done += "-" }
    }

    // Every fill uses a new kind-14 handler bound to the shared source and provider pv.
    private fun fill() = Buf().also { PluginHandler(14, src, pv).onSuccess(it) }

    private fun err(e: Throwable) = PluginHandler(14, src, pv).onError(e)

    @Test
    fun defaultSettings() =
        assertEquals(AudioSettings(5, 2, 1, 48000, 24000), PluginHandler(media.AudioSpec(), Rational(2, 1)).get())

    @Test
    fun bufferAndErrors() {
        // Kind 13 gives the source its callback and a sequential executor, so later fills and
        // errors report through ev.
        app.tasks.DispatchTask(src, executors.SequentialExecutor(ex), object : AudioSourceCallback {
            override fun onError(t: Throwable) { ev.add(t) }
            override fun onAmplitudeValue(amplitude: Double) { ev.add(amplitude > 0.49) }
        }, 13).run()
        val b = fill()
        // "5+" means the packet's 5000 became presentation time 5 before submit. The limit of 4
        // matches the bytes read, asks is 1 after one fill, and the amplitude check passed.
        assertEquals(listOf("5+", 4, 1, true), listOf(b.done, b.byteBuffer.limit(), asks, ev[0]))
        val e = Exception()
        err(e)
        // An IllegalStateException is not forwarded to the callback; ev still ends as [true, e].
        err(IllegalStateException())
        src.bufferProvider = null
        // With the source's provider no longer pv, errors from a handler bound to pv are dropped.
        err(e)
        assertEquals(listOf(true, e), ev)
    }

    @Test
    fun staleEmptyMutedSilent() {
        src.isSendingAudio = false
        // A source that is not sending cancels the buffer instead of filling it.
        assertEquals("-", fill().done)
        src.isSendingAudio = true
        src.isMuted = true
        // A muted source still submits, but the sample it writes is zeroed.
        assertEquals(0, fill().byteBuffer.getShort(0).toInt())
        src.inSilentMode = true
        src.retryStartTimeNs = 1
        fail = true
        // While in silent mode with a retry time set, each fill tries to start the stream. When
        // that fails, the source fills the whole 8-byte buffer and stays silent.
        assertEquals(listOf(8, true), listOf(fill().byteBuffer.limit(), src.inSilentMode))
        fail = false
        // Once start succeeds, the real 4-byte packet is used and silent mode ends.
        assertEquals(listOf(4, false), listOf(fill().byteBuffer.limit(), src.inSilentMode))
    }

    @Test
    fun encoderInputTracking() {
        val codes = ArrayList<Int>()
        val enc = object : MediaEncoder(ex, EncoderSettings("video/avc", -1, app.tasks.Timebase.UPTIME, Size(9, 9), 0, DataSpace.UNSPECIFIED, 1, 1, 1, 1)) {
            override fun handleEncodeError(message: String?, code: Int, cause: Throwable) { codes.add(code) }
        }
        // The callback forwards to enc, whose handleEncodeError override records each error code.
        val cb = object : EncoderCallback(enc) {
            override fun onEncodeStart() {}
            override fun onEncodeError(e: EncodeException) {}
        }
        val input = SurfaceInput(null)
        enc.inputBuffers.add(input)
        PluginHandler(0, cb, input).onSuccess(null)
        // A successful onSuccess removes the input from the encoder's tracked input buffers.
        assertTrue(enc.inputBuffers.isEmpty())
        val i = Int::class.java
        // CodecException has no public constructor, so it is built reflectively through its (int,
        // int, String) constructor. It is reported with code 1 and a plain Exception with code 0.
        PluginHandler(0, cb, input).onError(callConstructor(CodecException::class.java, ClassParameter.from(i, 1), ClassParameter.from(i, 1), ClassParameter.from(String::class.java, "")))
        PluginHandler(0, cb, input).onError(Exception())
        assertEquals(listOf(1, 0), codes)
    }
}
