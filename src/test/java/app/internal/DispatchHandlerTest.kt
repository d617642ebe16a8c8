/*
 * Covers many behaviours of DispatchHandler, whose constructor arguments and integer kind choose
 * what it does. The areas are key events sent to an engine, location requests and their
 * cancellation, surface outputs and their logging, sign-in replies, keyboard state, container and
 * snapshot kinds, cached glyph checks, emoji span deletion and flow operators. Each test builds a
 * handler around small fakes such as Cb and Reply, which only record what they receive, and then
 * asserts on those records.
 */
package app.internal

import android.graphics.Paint
import android.location.Location
import android.os.DeadObjectException
import android.os.Parcel
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import com.google.android.gms.internal.location.LocationServiceHost
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.RejectedExecutionException
import java.util.function.BiConsumer
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DispatchHandlerTest {
    /**
     * Records each handled flag passed to e, in call order.
     */
    private class Cb : I2.I_2() {
        val got = ArrayList<Boolean>()
        override fun e(handled: Boolean) = got.plusAssign(handled)
    }

    /**
     * Logs a success as its value, an error as a code, message and details list, and a
     * not-implemented call as the string notImpl.
     */
    private class Reply : X1.a_2 {
        val log = ArrayList<Any?>()
        override fun a(result: Any?) = log.plusAssign(result)
        override fun b(code: String?, message: String?, details: Any?) { log.add(listOf(code, message, details)) }
        override fun c() = log.plusAssign("notImpl")
    }

    private val loc = Location("gps").apply { latitude = 1.5 }

    /**
     * Builds the request argument; tests vary d and t to reach the rejected cases.
     */
    private fun req(d: Long = 1000, t: Int = 0) = k3.a_2(100, d, 0, 0, false, null, t)

    @Test
    fun keyEventToChannel() {
        var sent: Map<*, *>? = null
        // Fake engine: it captures the outgoing message as a map and answers true at once.
        val engine: (Any?, g0.c_2) -> Unit = { m, r -> sent = m as Map<*, *>; r.a(true) }
        val dh = DispatchHandler(A4.j_2(W3.x_2(engine), 0))
        val cb = Cb()
        dh.a(KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 2, 0, 0, 30), cb)
        assertEquals(listOf("keyup", KeyEvent.KEYCODE_A, 30, 2), listOf("type", "keyCode", "scanCode", "repeatCount").map { sent!![it] })
        // An event built with action 2 is expected to report false, so cb.got ends as true, then
        // false.
        dh.a(KeyEvent(2, KeyEvent.KEYCODE_A), cb)
        assertEquals(listOf(true, false), cb.got)
    }

    @Test
    fun currentLocationByFeature() {
        // Each pair is a feature name and version offered by the client; the same feature at
        // versions 2 and 1 takes different paths.
        val cases = listOf("location_updates_with_callback" to 1L, "get_current_location" to 2L, "get_current_location" to 1L)
        for ((i, case) in cases.withIndex()) {
            val host = LocationServiceHost(loc)
            val done = r3.l_2()
            val cancel = r3.a_2()
            DispatchHandler(11, req(), cancel).accept(d3.k(host, arrayOf(F2.c_2(case.first, case.second))), done)
            assertEquals(1.5, (done.a.get() as Location).latitude, 0.0)
            cancel.cancel()
            // Expected transaction codes per case. Only the first two cases also record one cancel
            // on the host.
            assertEquals(listOf(listOf(92), listOf(87), listOf(88, 89))[i], host.codes)
            assertEquals(if (i < 2) 1 else 0, host.cancels)
        }
        val host = LocationServiceHost(loc)
        // A zero d or a t of 3 is rejected with IllegalArgumentException before any transaction,
        // so host.codes stays empty.
        for (bad in listOf(req(d = 0), req(t = 3))) {
            assertThrows(IllegalArgumentException::class.java) { DispatchHandler(11, bad, null).accept(d3.k(host, null), r3.l_2()) }
        }
        assertEquals(emptyList<Int>(), host.codes)
    }

    @Test
    fun updatesHolderAndCancel() {
        var dead = false
        val host = object : LocationServiceHost(loc) {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
                super.onTransact(code, data, reply, flags).also { if (dead) throw DeadObjectException() }
        }
        val client = d3.k(host, null)
        val got = ArrayList<Any?>()
        val holder = H2.m_2(d3.w_2.INSTANCE, BiConsumer<Any?, Any?> { l, _ -> got += l })
        val done = r3.l_2()
        DispatchHandler(3, A.d_2(holder), k3.c_2(0, 100).a()).accept(client, done)
        // After kind 3 and the kind-14 cancel, the check below expects one location delivered and
        // done completed with null rather than the getNow default 1. It also expects holder.b
        // cleared and codes 88 and 89 recorded.
        DispatchHandler(14, client, holder.c).onCanceled()
        assertEquals(listOf(1.5, null, null, listOf(88, 89)), listOf((got.single() as Location).latitude, done.a.getNow(1), holder.b, host.codes))
        client.y(A.d_2(holder), k3.c_2(0, 100).a(), r3.l_2())
        // With the host now throwing DeadObjectException, the second cancel must still return
        // normally.
        dead = true
        DispatchHandler(14, client, holder.c).onCanceled()
        val pending = r3.l_2()
        val dh = DispatchHandler(13, holder, pending)
        // After zzc, the pending future is completed with null and zza yields the holder;
        // c(holder) is then rejected with IllegalStateException.
        dh.zzc()
        assertEquals(listOf(holder, null), listOf(dh.zza(), pending.a.getNow(1)))
        assertThrows(IllegalStateException::class.java) { dh.c(holder) }
    }

    @Test
    fun surfaceOutputs() {
        // Runs posted work inline.
        val node = Z.g_2 { it.run() }
        val dh = DispatchHandler(2, Z.n_2(1), W3.x_2(node))
        val out = Z.o_2()
        dh.onSuccess(out)
        // Once node.p is true, later outputs are completed with true instead of false.
        node.p.set(true)
        val late = Z.o_2()
        dh.onSuccess(late)
        val refused = Z.o_2()
        // An executor that rejects the task is expected to complete the output with true as well.
        DispatchHandler(5, Z.n_2(1), D.g2_2(a0.e_2 { throw RejectedExecutionException() })).onSuccess(refused)
        assertEquals(listOf(listOf(out), false, true, true), listOf(node.c, out.a.get(), late.a.get(), refused.a.get()))
    }

    @Test
    fun surfaceFailuresLogged() {
        ShadowLog.clear()
        DispatchHandler(2, Z.n_2(2), null).w(CancellationException())
        DispatchHandler(5, Z.n_2(2), null).w(IOException())
        DispatchHandler(5, Z.n_2(1), null).w(CancellationException())
        // Only the kind-2 cancellation is expected at DEBUG; the kind-5 IOException and the kind-5
        // cancellation both log at WARN.
        assertEquals(listOf(Log.DEBUG, Log.WARN, Log.WARN), ShadowLog.getLogs().filter { "Surface" in it.tag }.map { it.type })
    }

    @Test
    fun silentSignIn() {
        val r = Reply()
        val dh = DispatchHandler(0, b2.i_2(), r)
        // A success reply carries the access token; an MsalException reply carries its code and
        // message with null details.
        dh.onSuccess(object : IAuthenticationResult {
            override val accessToken = "tok"
        })
        dh.onError(MsalException("no_account", "none"))
        assertEquals(listOf("tok", listOf("no_account", "none", null)), r.log)
    }

    @Test
    fun keyboardStateChannel() {
        val keyboard = E2.f_2()
        val keys = Z4.C_2()
        keyboard.e = arrayOf<Z4.D_2>(keys)
        // Pressing KEYCODE_A with scan code 30 records the pair 30 to 29, since 29 is KEYCODE_A.
        keys.a(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30), Cb())
        val owner = Y3.d_2(keyboard)
        val dh = DispatchHandler(owner)
        val r = Reply()
        dh.onMethodCall(j5.n_2("getKeyboardState"), r)
        dh.onMethodCall(j5.n_2("other"), r)
        // Clearing owner.e still leaves the handler answering with the same map.
        owner.e = null
        dh.onMethodCall(j5.n_2("getKeyboardState"), r)
        assertEquals(listOf(mapOf(30L to 29L), "notImpl", mapOf(30L to 29L)), r.log)
        owner.e = keyboard
        // A key handler whose map throws turns the reply into an error: null code, the message
        // error, and the exception message as details.
        keyboard.e = arrayOf<Z4.D_2>(object : Z4.C_2() {
            override val e: Map<Long, Long> get() = throw IllegalStateException("gone")
        })
        val failed = Reply()
        dh.onMethodCall(j5.n_2("getKeyboardState"), failed)
        assertEquals(listOf(listOf(null, "error", "gone")), failed.log)
    }

    @Test
    fun finishWith() {
        val cb = Cb().apply { e = true; k_2 = 1 }
        val owner = Y3.d_2(null)
        // finishWith is expected to reset cb.e to false and cb.k_2 to null, and to write the text
        // into owner.f.
        DispatchHandler(0, cb, owner).finishWith("hi")
        assertEquals(listOf(false, null, "hi"), listOf(cb.e, cb.k_2, owner.f.toString()))
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun containersQuirksSingletons() {
        val motion = DispatchHandler(4)
        val events = motion.extra as LongSparseArray<MotionEvent>
        // Ids 3, 5 and 7 are stored both in the sparse array and in the id queue.
        for (id in listOf(3L, 5L, 7L)) {
            events.put(id, MotionEvent.obtain(0, 0, 0, 0f, 0f, 0))
            (motion.payload as PriorityQueue<Long>).add(id)
        }
        // Taking id 5 returns its event and drops the older id 3 from both containers, leaving
        // only 7 queued.
        assertSame(events[5], motion.takeMotionEvent(Z4.H_2(5)))
        assertNull(events[3])
        assertEquals(listOf(7L), (motion.payload as PriorityQueue<Long>).toList())

        val stream = DispatchHandler(9)
        (stream.extra as ArrayList<Map<*, *>>).add(mapOf("a" to 1))
        val got = ArrayList<Map<*, *>>()
        val sink = object : j5.g_2 {
            override fun c(event: Map<*, *>) = got.plusAssign(event)
        }
        // Attaching a sink sends the buffered map to it and empties the buffer. The sink stays as
        // payload until onCancel clears it.
        stream.g(null, sink)
        assertEquals(listOf(listOf(mapOf("a" to 1)), emptyList<Any>(), sink), listOf(got, stream.extra, stream.payload))
        stream.onCancel()
        assertNull(stream.payload)

        val mirror = DispatchHandler(24)
        val key = n3.n_2()
        (mirror.payload as HashMap<Any?, Any?>)[key] = "v"
        (mirror.extra as HashMap<Any?, Any?>)["v"] = key
        // Removing the key clears the entry in both maps.
        mirror.remove(key)
        assertEquals(listOf(emptyMap<Any, Any>(), emptyMap()), listOf(mirror.payload, mirror.extra))

        val quirk = PreviewGreenTintQuirk()
        W.a_2.a.c.add(quirk)
        val snapshot = DispatchHandler(1)
        // The handler keeps the quirk it read when it was built, even after the global list is
        // cleared.
        W.a_2.a.c.clear()
        assertEquals(listOf(null, quirk), listOf(snapshot.extra, snapshot.payload))
        assertEquals(listOf(21, 28), listOf(DispatchHandler.newInstance().kind, DispatchHandler(E2.f_2()).kind))
        assertTrue(f3.z7.a.get() && h3.T4_2.a.get())
    }

    @Test
    fun glyphCheckCached() {
        var asked = 0
        val paint = object : Paint() {
            // Counts every glyph lookup, so the test can see which checks were answered from
            // found.
            override fun hasGlyph(string: String) = (string == "ab").also { asked++ }
        }
        val meta = b1.a_2(ByteBuffer.allocate(8).putShort(0, 4).putInt(4, 4), 4)
        val dh = DispatchHandler(W3.x_2(null), androidx.fragment.app.b0_2(), b1.d_2(paint))
        val found = b1.l_2(meta)
        // Characters 1 to 3 of xaby are ab, which paint reports as present.
        assertTrue(dh.hasGlyph("xaby", 1, 3, found))
        // Asked for zz on the same found, the handler still answers true without consulting paint:
        // asked ends at 2 after three checks.
        assertTrue(dh.hasGlyph("zz", 0, 2, found))
        val missing = b1.l_2(meta)
        assertFalse(dh.hasGlyph("zz", 0, 2, missing))
        assertEquals(listOf(2, 1, 2), listOf(asked, missing.c, found.c))
    }

    @Test
    fun editTextSetup() {
        val view = EditText(RuntimeEnvironment.getApplication())
        // Building around an EditText sets the shared factory in d1.a_2.b; a second EditText
        // reuses the same one.
        DispatchHandler(view)
        val factory = d1.a_2.b!!
        DispatchHandler(EditText(RuntimeEnvironment.getApplication()))
        assertSame(factory, d1.a_2.b)
        view.setText("ab")
        view.text.setSpan(b1.s_2(), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Deleting the spanned text is expected to remove the span too.
        view.text.delete(0, 2)
        assertEquals(0, view.text.getSpans(0, 0, b1.s_2::class.java).size)
    }

    @Test
    fun deleteEmojiSpan() {
        val text = SpannableStringBuilder("a12b")
        text.setSpan(b1.s_2(), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        Selection.setSelection(text, 3)
        val del = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
        // A delete with Shift held is not handled.
        assertFalse(DispatchHandler.handleDelete(text, KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, KeyEvent.META_SHIFT_ON), false))
        // With the third argument true and the cursor at the span's end (3), the delete is not
        // handled. With the cursor inside the span (2), it removes the whole span, leaving ab.
        assertFalse(DispatchHandler.handleDelete(text, del, true))
        Selection.setSelection(text, 2)
        assertTrue(DispatchHandler.handleDelete(text, del, true))
        assertEquals("ab", text.toString())
    }

    private fun of(vararg v: Any?) = e6.W_2(flowOf(*v))

    /**
     * Emits 1, then fails with IOException up.
     */
    private fun failing() = e6.W_2(flow { emit(1); throw IOException("up") })

    /**
     * Collects every emitted value into a list, blocking until the flow ends or throws.
     */
    private fun collect(f: e6.g_2) = runBlocking { ArrayList<Any?>().also { l -> f.n { l += it } } }

    @Test
    fun flowOperators() {
        // Kind 16 emits 0 ahead of the upstream values.
        assertEquals(listOf(0, 1, 2), collect(DispatchHandler(16, X0.n_2 { it.emit(0) }, of(1, 2))))
        // Kind 15 runs after completion. Here the cause is null, so it emits end; on failure it
        // sees the cause, and the IOException still propagates.
        assertEquals(listOf(1, "end"), collect(DispatchHandler(15, of(1), X0.q_2 { c, t -> c.emit(t ?: "end") })))
        var cause: Throwable? = null
        assertThrows(IOException::class.java) { collect(DispatchHandler(15, failing(), X0.q_2 { _, t -> cause = t; null })) }
        assertEquals("up", cause?.message)
        val upstream = DispatchHandler(18, failing(), R5.p_2 { false })
        // Kind 17 turns the upstream failure into an emitted message after the value 1.
        assertEquals(listOf(1, "up"), collect(DispatchHandler(17, upstream, u.K_2 { c, t -> c.emit(t.message) })))
        // Drops leading values while the predicate holds, then passes the rest, so the final 1
        // survives.
        assertEquals(listOf(2, 3, 1), collect(DispatchHandler(of(1, 2, 3, 1), R5.p_2 { (it as Int) < 2 })))
        // Kind 19 stops at the first value that is not below 3.
        assertEquals(listOf(1, 2), collect(DispatchHandler(19, DispatchHandler(of(1, 2, 3, 1), R5.p_2 { false }), X0.o_2 { (it as Int) < 3 })))
        // Kind 20 emits each value times ten.
        assertEquals(listOf(10, 20), collect(DispatchHandler(20, of(1, 2), u.J_2 { c, v -> c.emit(v as Int * 10) })))
    }
}
