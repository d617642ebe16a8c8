/*
 * Routes many unrelated callback roles through one class: the integer kind chosen at construction
 * decides which branch of each callback runs, and extra and payload hold the objects that branch
 * casts and uses. Key events become a map sent over a channel. Location requests pick a binder
 * transaction based on the feature versions the service reports, or fall back to a single-update
 * listener request. Flows are combined per kind, and camera and recorder future callbacks drive
 * encoder setup, retries and recorder state changes. Every method casts extra and payload without
 * checking, so an instance must come from the constructor that matches the role it is later used
 * in.
 */
package app.internal

import D.g2_2
import I2.I_2
import I2.K_2
import P.f0_2
import Z4.D_2
import Z4.H_2
import android.os.RemoteException
import android.text.Editable
import android.text.Selection
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.widget.EditText
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import b6.C_2
import com.google.android.gms.location.LocationRequest
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException
import d3.B_2
import e6.L_2
import e6.W_2
import e6.Y_2
import f3.P4_2
import f3.b0_2
import f3.i0_2
import f3.u5_2
import f3.z7
import h0.G_2
import h0.X_2
import h3.T4_2
import java.util.Collections
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector
import u.J_2

/**
 * Callback object whose behaviour is selected by [kind]; [extra] and [payload] hold the
 * values each behaviour works on.
 */
class DispatchHandler : U.c_2, D_2, SilentAuthenticationCallback, j5.i_2, H2.p_2, d3.i_2, r3.h_2, e6.g_2, j5.o_2 {
    /**
     * Fixed at construction and read only by the when branches in accept, n, w and onSuccess. The
     * other callbacks ignore it.
     */
    @JvmField
    val kind: Int
    /**
     * First operand. Its type depends on kind, and every read is an unchecked cast, so a mismatch
     * surfaces as ClassCastException at the point of use.
     */
    @JvmField
    var extra: Any? = null
    /**
     * Second operand. onCancel sets it to null, and g overwrites it with the sink, so its type can
     * change after construction.
     */
    @JvmField
    var payload: Any? = null

    /**
     * Stores the three values exactly as given, with no defaults filled in.
     */
    constructor(kind: Int, extra: Any?, payload: Any?) {
        this.kind = kind
        this.extra = extra
        this.payload = payload
    }

    /** Same as the three-argument form, but with [payload] given before [extra]. */
    constructor(kind: Int, payload: Any?, extra: Any?, marker: Boolean) {
        // The marker argument is never read. Only the argument order differs from the
        // three-argument form.
        this.kind = kind
        this.payload = payload
        this.extra = extra
    }

    /**
     * extra and payload stay null, and marker is not read.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * This is the kind 21 form that newInstance uses. z7.b() runs only after all three fields are
     * set.
     */
    constructor(singleton: E.a_2) {
        kind = 21
        payload = E.d_2(1)
        extra = singleton
        z7.b()
    }

    /**
     * Same shape as the kind 21 constructor, but it uses E.d_2(4) and calls T4_2.b() at the end.
     */
    constructor(singleton: E2.f_2) {
        kind = 28
        payload = E.d_2(4)
        extra = singleton
        T4_2.b()
    }

    /**
     * Kind 3 serves a(KeyEvent), which casts payload to D4.a_2 and extra to the channel set here.
     */
    constructor(channel: A4.j_2) {
        kind = 3
        payload = D4.a_2(2)
        extra = channel
    }

    /**
     * Kind 29 serves onMethodCall. The empty map in extra is what gets returned until a keyboard
     * state has been read.
     */
    constructor(singleton: Y3.d_2) {
        kind = 29
        payload = singleton
        extra = HashMap<Any?, Any?>()
    }

    /**
     * Pre-builds the containers each kind needs: 4 for takeMotionEvent, 9 for g's pending list,
     * and 24 for remove's two maps. Any other kind, such as 7, gets the two quirk lookups instead.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                extra = LongSparseArray<MotionEvent>()
                payload = PriorityQueue<Long>()
            }
            9 -> extra = ArrayList<Map<*, *>>()
            24 -> {
                extra = HashMap<Any?, Any?>()
                payload = HashMap<Any?, Any?>()
            }
            else -> {
                extra = W.a_2.a.b(ImageCaptureFailedForSpecificCombinationQuirk::class.java)
                payload = W.a_2.a.b(PreviewGreenTintQuirk::class.java)
            }
        }
    }

    /**
     * Kind 18. n wraps each collector with the predicate and a fresh flag, then collects flow.
     */
    constructor(flow: e6.g_2, predicate: R5.p_2) {
        kind = 18
        extra = flow
        payload = predicate
    }

    /**
     * Kind 6. The fragment argument is not stored, and hasGlyph reads the glyph checker from
     * payload.
     */
    constructor(channel: W3.x_2, fragment: androidx.fragment.app.b0_2, glyphChecker: b1.d_2) {
        kind = 6
        extra = channel
        payload = glyphChecker
    }

    /**
     * Kind 10. Attaches a text watcher to the view and installs one editable factory shared by
     * every view built this way.
     */
    constructor(view: EditText) {
        kind = 10
        extra = view
        val watcher = d1.i_2(view)
        payload = watcher
        view.addTextChangedListener(watcher)
        // Double-checked locking. The outer check avoids taking the lock once the factory exists,
        // and the inner check keeps two racing threads from each creating one.
        if (d1.a_2.b == null) {
            synchronized(d1.a_2.a) {
                if (d1.a_2.b == null) {
                    val factory = d1.a_2()
                    try {
                        // Loads the nested class without initializing it. Any failure is
                        // swallowed, so c may stay unset while the factory is still published.
                        d1.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            d1.a_2::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                    }
                    // b is assigned only after the lookup attempt, so threads that see b as
                    // non-null skip the whole block.
                    d1.a_2.b = factory
                }
            }
        }
        view.setEditableFactory(d1.a_2.b)
    }

    /**
     * Only ACTION_DOWN and ACTION_UP are forwarded. Any other action is answered with false right
     * away and nothing is sent.
     */
    override fun a(event: KeyEvent, callback: I_2) {
        val action = event.action
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.e(false)
            return
        }
        // payload maps the event's unicode char to the character that goes into the map's
        // character field.
        val character = (payload as D4.a_2).a(event.unicodeChar)
        // After the filter above, anything that is not DOWN must be UP.
        val isUp = action != KeyEvent.ACTION_DOWN
        // The reply wraps callback so that the channel's answer reaches it once the map has been
        // handled.
        val reply = E3.a_2(callback, 23)
        val channel = extra as A4.j_2
        val map = HashMap<String, Any>()
        map["type"] = if (isUp) "keyup" else "keydown"
        map["keymap"] = "android"
        map["flags"] = event.flags
        // The code point with meta state 0 ignores modifiers. For Shift+A, plainCodePoint is 97
        // ('a') while codePoint is 65 ('A').
        map["plainCodePoint"] = event.getUnicodeChar(0)
        map["codePoint"] = event.unicodeChar
        map["keyCode"] = event.keyCode
        map["scanCode"] = event.scanCode
        map["metaState"] = event.metaState
        map["character"] = character.toString()
        map["source"] = event.source
        map["deviceId"] = event.deviceId
        map["repeatCount"] = event.repeatCount
        (channel.e as W3.x_2).x(map, g0.c_2(reply, 3))
    }

    /**
     * Kind 11 tries two binder transactions in turn and then a listener-based fallback. Every
     * other kind passes extra, payload and the completion straight to y.
     */
    override fun accept(o: Any?, o1: Any?) {
        when (kind) {
            11 -> {
                val completion = o1 as r3.l_2
                val client = o as d3.k
                val request = extra as k3.a_2
                val cancellation = payload as r3.a_2?
                var cancelToken: I2.i_2? = null

                // This list of service features controls which path is taken. If it is null, both
                // probes are skipped and the fallback runs.
                val features = client.g()
                if (features != null) {
                    var feature: F2.c_2? = null
                    for (candidate in features) {
                        if ("location_updates_with_callback" == candidate.d) {
                            feature = candidate
                            break
                        }
                    }
                    // The first path is taken only when location_updates_with_callback is
                    // advertised at version 1 or higher. The request and a callback wrapper are
                    // written to the parcel in that order.
                    if (feature != null && feature.a() >= 1L) {
                        val proxy = client.q() as B_2
                        val callback = d3.e_2(1, completion)
                        val wrapper = d3.m_2(4, null, callback, null, null)
                        val parcel = proxy.n()
                        d3.c_2.b(parcel, request)
                        d3.c_2.b(parcel, wrapper)
                        // The reply may carry a binder for a cancel token, or null.
                        val reply = proxy.o(parcel, 92)
                        val binder = reply.readStrongBinder()
                        // The service answers with a cancel token, local or remote.
                        if (binder != null) {
                            // A same-process token is used directly. A remote binder is wrapped in
                            // a K_2 proxy under the same interface name.
                            val local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken")
                            cancelToken = if (local is I2.i_2) {
                                local
                            } else {
                                K_2(binder, "com.google.android.gms.common.internal.ICancelToken", 2)
                            }
                        }
                        // The reply is recycled only after the token binder has been read from it.
                        reply.recycle()
                        // A null binder still registers a wrapper, just with a null token. Without
                        // a cancellation object, nothing is registered.
                        cancellation?.a(A4.j_2(cancelToken, 25))
                        // Returning here keeps the later probe and the fallback from also issuing
                        // a request.
                        return
                    }
                }

                // The second probe needs get_current_location at version 2 or higher. It writes
                // the callback as a raw binder instead of a wrapper.
                val features1 = client.g()
                if (features1 != null) {
                    var feature: F2.c_2? = null
                    for (candidate in features1) {
                        if ("get_current_location" == candidate.d) {
                            feature = candidate
                            break
                        }
                    }
                    if (feature != null && feature.a() >= 2L) {
                        val proxy = client.q() as B_2
                        val callback = d3.e_2(1, completion)
                        val parcel = proxy.n()
                        d3.c_2.b(parcel, request)
                        parcel.writeStrongBinder(callback)
                        val reply = proxy.o(parcel, 87)
                        val binder = reply.readStrongBinder()
                        if (binder != null) {
                            val local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken")
                            cancelToken = if (local is I2.i_2) {
                                local
                            } else {
                                K_2(binder, "com.google.android.gms.common.internal.ICancelToken", 2)
                            }
                        }
                        reply.recycle()
                        // Same token handling as the first path, but the token is wrapped in
                        // D2.i_2 instead of A4.j_2.
                        cancellation?.a(D2.i_2(cancelToken, 26))
                        return
                    }
                }

                // Fallback: a single-update location request with a listener.
                val listener = d3.f_2(client, completion)
                // The executor is checked for null with the message shown before it is paired with
                // the listener.
                val executor = d3.w_2.INSTANCE
                I2.x_2.i(executor, "Executor must not be null")
                // The holder's c is the key that onCanceled later uses to remove this listener.
                val holder = H2.m_2(executor, listener)
                val listenerKey = holder.c as H2.k
                // This kind 13 handler is what zza and zzc serve: zza returns holder from extra,
                // and zzc completes the completion in payload with null.
                val callbackHandler = DispatchHandler(13, holder, completion)
                val source = r3.l_2()
                // The builder is filled from the request's fields. durationMillis must be positive
                // and throttle must be 0, 1 or 2, and both are checked before they are stored.
                val builder = k3.c_2(0L, request.k)
                builder.c = 0L
                val durationMillis = request.n
                I2.x_2.b(durationMillis > 0L, "durationMillis must be greater than 0")
                builder.e = durationMillis
                builder.b(request.e)
                builder.c(request.d)
                builder.l = request.p
                val throttle = request.q
                I2.x_2.c(
                    throttle == 0 || throttle == 1 || throttle == 2,
                    "throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant",
                    throttle
                )
                builder.k = throttle
                builder.h = true
                builder.m = request.r
                // The single-update request is registered with the kind 13 handler and a fresh
                // source.
                client.y(callbackHandler, builder.a(), source)
                source.a.b(d3.b_2(completion))
                // Cancelling triggers a kind 14 handler, whose onCanceled removes the listener by
                // key.
                cancellation?.a(DispatchHandler(14, client, listenerKey))
            }
            else -> {
                // Direct path: extra must be an A.d_2 and payload a LocationRequest.
                val completion = o1 as r3.l_2
                (o as d3.k).y(extra as A.d_2, payload as LocationRequest, completion)
            }
        }
    }

    /**
     * Any call to c throws, whatever the kind.
     */
    override fun c(m_: H2.m_2) {
        throw IllegalStateException()
    }

    /**
     * Caches the answer in rasterizer.c: 0 means unchecked, 1 means no glyph, 2 means glyph. A
     * second call with c equal to 2 returns true without touching the text.
     */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, rasterizer: b1.l_2): Boolean {
        if (rasterizer.c == 0) {
            val checker = payload as b1.d_2
            val metadata = rasterizer.b()
            val offset = metadata.a(8)
            if (offset != 0) {
                metadata.n.getShort(offset + metadata.d)
            }
            // The builder slot is filled on first use and then reused. It is reset to length 0 so
            // earlier text never carries over.
            val builders = b1.d_2.b
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get()
            builder.setLength(0)
            // end is exclusive, so start equal to end checks an empty string.
            for (index in start until end) {
                builder.append(sequence[index])
            }
            rasterizer.c = if (checker.a.hasGlyph(builder.toString())) 2 else 1
        }
        return rasterizer.c == 2
    }

    /**
     * Clears the callback's e and k_2 before handing text to payload's v.
     */
    fun finishWith(text: String) {
        val callback = extra as I_2
        callback.e = false
        callback.k_2 = null
        (payload as Y3.d_2).v(text)
    }

    /**
     * pendingIds is a min-heap of event ids. Every id below the requested one is dropped along
     * with its stored event. With queue 3, 5, 8 and key 5, event 3 is discarded and event 5 is
     * returned, leaving 8 queued.
     */
    fun takeMotionEvent(id: H_2): MotionEvent? {
        @Suppress("UNCHECKED_CAST")
        val pendingIds = payload as PriorityQueue<Long>
        @Suppress("UNCHECKED_CAST")
        val events = extra as LongSparseArray<MotionEvent>
        val key = id.a
        // Drop events older than the requested one.
        while (!pendingIds.isEmpty() && pendingIds.peek() < key) {
            events.remove(pendingIds.poll())
        }
        // The requested id leaves the queue only if it is at the head. Asking for key 4 with 3 and
        // 5 queued drops 3, keeps 5, and returns null.
        if (!pendingIds.isEmpty() && pendingIds.peek() == key) {
            pendingIds.poll()
        }
        val event = events.get(key)
        // The event is removed whether it was found or not, so each event can be taken once.
        events.remove(key)
        return event
    }

    /**
     * Flushes the buffered maps to the sink in insertion order, then keeps the sink in payload.
     */
    override fun g(o: Any?, sink: j5.g_2) {
        @Suppress("UNCHECKED_CAST")
        val pending = extra as ArrayList<Map<*, *>>
        for (map in pending) {
            sink.c(map)
        }
        // Clearing the list means a later g call will not resend the same maps.
        pending.clear()
        payload = sink
    }

    /**
     * payload maps each key to a value that is itself a key in extra, so both maps lose their
     * entry together.
     */
    fun remove(key: n3.n_2) {
        @Suppress("UNCHECKED_CAST")
        val byKey = payload as HashMap<Any?, Any?>
        val value = byKey[key]
        byKey.remove(key)
        (extra as HashMap<*, *>).remove(value)
    }

    /**
     * Each kind composes flows differently. Most wrap the collector before handing it to an
     * upstream flow stored in extra.
     */
    override suspend fun n(collector: FlowCollector<Any?>) {
        when (kind) {
            15 -> {
                val action = payload as X0.q_2
                // If the upstream throws, L_2.c is called with the action and the cause, and the
                // cause is rethrown. The action's own run below happens only after a normal
                // finish.
                try {
                    (extra as a5.i_2).n(collector)
                } catch (cause: Throwable) {
                    L_2.c(Y_2(cause), action, cause)
                    throw cause
                }
                // The wrapper binds the collector to the current coroutine context.
                // releaseIntercepted runs in finally, so it happens even if the action throws.
                val safeCollector = f6.v_2(collector, coroutineContext)
                try {
                    action.a(safeCollector, null)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
            // The reverse order of kind 15: the action emits first, then the flow in payload is
            // collected into the same collector.
            16 -> {
                val safeCollector = f6.v_2(collector, coroutineContext)
                try {
                    (extra as X0.n_2).invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
                (payload as W_2).n(collector)
            }
            17 -> {
                // payload's handler is invoked only when L_2.f returns a non-null cause.
                val cause = L_2.f(extra as DispatchHandler, collector)
                if (cause != null) {
                    (payload as u.K_2).a(collector, cause)
                }
            }
            18 -> {
                // A fresh flag per collection, so repeated collections do not share state.
                val flag = kotlin.jvm.internal.Ref.BooleanRef()
                val wrapped = e6.e_2(flag, collector, payload as R5.p_2)
                (extra as e6.g_2).n(wrapped)
            }
            19 -> {
                val upstream = extra as DispatchHandler
                val owner = D.L_2(3, payload as X0.o_2, collector)
                try {
                    upstream.n(owner)
                } catch (abort: f6.a_2) {
                    // Only an abort raised by this collector ends the flow quietly.
                    if (abort.d !== owner) {
                        throw abort
                    }
                    // A matching abort ends collection without an exception, after C_2.i is called
                    // on the current context.
                    C_2.i(coroutineContext)
                }
            }
            else -> {
                val wrapped = D.L_2(5, collector, payload as J_2)
                (extra as i5.u_2).n(wrapped)
            }
        }
    }

    /**
     * Drops the payload reference. A later call that casts payload will then see null.
     */
    override fun onCancel() {
        payload = null
    }

    /**
     * Kind 14: removes the listener registered by accept's fallback. A RemoteException is
     * swallowed so that cancelling never throws.
     */
    override fun onCanceled() {
        val client = extra as d3.k
        val listenerKey = payload as H2.k
        try {
            client.z(listenerKey, true, r3.l_2())
        } catch (ignored: RemoteException) {
        }
    }

    override fun onError(exception: MsalException) {
        b2.i_2.d(exception, payload as X1.a_2)
    }

    /**
     * While keyboard.e is null, the last map in extra is returned (empty for a new kind 29
     * instance). Only getKeyboardState is served, and any other method gets c().
     */
    override fun onMethodCall(call: j5.n_2, result: j5.p_2) {
        val keyboard = payload as Y3.d_2
        if (keyboard.e == null) {
            (result as X1.a_2).a(extra as Map<*, *>)
            return
        }
        val method = call.a
        if (method != "getKeyboardState") {
            (result as X1.a_2).c()
            return
        }
        try {
            // The state is cached in extra as a read-only view, so later calls made while
            // keyboard.e is null return it.
            extra = Collections.unmodifiableMap((((keyboard.e as E2.f_2).e as Array<D_2>)[0] as Z4.C_2).e)
        } catch (failure: IllegalStateException) {
            (result as X1.a_2).b(null, "error", failure.message)
            return
        }
        (result as X1.a_2).a(extra as Map<*, *>)
    }

    override fun onSuccess(authenticationResult: IAuthenticationResult) {
        val result = payload as X1.a_2
        b2.i_2.a(extra as b2.i_2, authenticationResult, result)
    }

    /**
     * Failure side of the futures whose successes go to onSuccess. Kinds 2 and 5 only log, kind 25
     * only logs, and any other kind handles an encoder setup failure.
     */
    override fun w(t: Throwable) {
        when (kind) {
            2 -> {
                val target = (extra as Z.n_2).f
                // A cancelled target 2 is logged with b0_2.a and no throwable. Every other failure
                // is logged with b0_2.l, including the target name and the throwable.
                if (target == 2 && t is CancellationException) {
                    b0_2.a("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    b0_2.l(
                        "SurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + u5_2.a(target), t
                    )
                }
            }
            5 -> {
                val target = (extra as Z.n_2).f
                if (target == 2 && t is CancellationException) {
                    b0_2.a("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.")
                } else {
                    b0_2.l(
                        "DualSurfaceProcessorNode",
                        "Downstream node failed to provide Surface. Target: " + u5_2.a(target), t
                    )
                }
            }
            25 -> b0_2.a("Recorder", "Error in ReadyToReleaseFuture: " + t)
            else -> {
                b0_2.l("Recorder", "VideoEncoder Setup error: " + t, t)
                val setup = payload as G_2
                var retries = setup.e
                // Retries are counted in setup.e against the limit setup.c. With e at 0 and c at
                // 3, the first three failures schedule retries, and the fourth goes to the error
                // path.
                if (retries < setup.c) {
                    // Retry the encoder setup after a delay.
                    retries++
                    setup.e = retries
                    val retry = e.i_2(this, 4)
                    val executor = setup.g.d
                    // The retry is scheduled after h0.I_2.y0 milliseconds and handed to the
                    // recorder's executor. The returned future is kept in setup.f.
                    setup.f = P4_2.d().schedule(f0_2(28, executor, retry), h0.I_2.y0, TimeUnit.MILLISECONDS)
                } else {
                    val recorder = setup.g
                    var recordingToFinalize: h0.h_2? = null
                    // State changes happen under recorder.i. Finalizing is deferred until the lock
                    // is released.
                    synchronized(recorder.i) {
                        when (recorder.l) {
                            h0.H_2.PENDING_RECORDING, h0.H_2.PENDING_PAUSED -> {
                                recordingToFinalize = recorder.p
                                recorder.p = null
                                recorder.H(-1)
                                recorder.G(h0.H_2.ERROR)
                            }
                            h0.H_2.CONFIGURING -> {
                                recorder.H(-1)
                                recorder.G(h0.H_2.ERROR)
                            }
                            // A setup failure in any of these states throws AssertionError. States
                            // not listed are left unchanged.
                            h0.H_2.IDLING, h0.H_2.RECORDING, h0.H_2.PAUSED, h0.H_2.STOPPING, h0.H_2.RESETTING -> throw AssertionError(
                                "Encountered encoder setup error while in unexpected state " +
                                    recorder.l + ": " + t
                            )
                            else -> {}
                        }
                    }
                    val toFinalize = recordingToFinalize
                    if (toFinalize != null) {
                        // The pending recording is finalized with code 7 after the lock is
                        // released.
                        recorder.l(toFinalize, 7)
                    }
                }
            }
        }
    }

    /**
     * Kind 13 listener holder, read when the listener is registered.
     */
    override fun zza(): H2.m_2 = extra as H2.m_2

    /**
     * Completes the kind 13 completion with null.
     */
    override fun zzc() {
        (payload as r3.l_2).d(null)
    }

    override fun onSuccess(o: Any?) {
        when (kind) {
            2 -> {
                val output = o as Z.o_2
                val node = (payload as W3.x_2).k_2 as Z.g_2
                // Once the node's flag is set, a newly provided output is closed instead of
                // attached.
                if (node.p.get()) {
                    output.close()
                } else {
                    val task = f0_2(18, node, output)
                    node.b(task, A4.d_2(output, 19))
                }
            }
            5 -> {
                val output = o as Z.o_2
                val node = (payload as g2_2).d as a0.e_2
                if (node.r.get()) {
                    output.close()
                } else {
                    val task = f0_2(22, node, output)
                    node.b(task, A4.d_2(output, 19))
                }
            }
            // Kind 25 is attached at the U.g_2.a call further down, with payload set to the
            // recorder and extra set to the setup. A null encoder is only logged.
            25 -> {
                val encoder = o as o0.l_2?
                b0_2.a("Recorder", "VideoEncoder can be released: " + encoder)
                if (encoder != null) {
                    val recorder = payload as h0.I_2
                    val releaseFuture = recorder.c0
                    // u runs only if the pending release future was cancelled and the recorder's
                    // current encoder is the one being released.
                    if (releaseFuture != null && releaseFuture.cancel(false)) {
                        val current = recorder.G
                        if (current != null && current === encoder) {
                            h0.I_2.u(current)
                        }
                    }
                    recorder.g0 = extra as E.d_2
                    recorder.F(null)
                    recorder.y(false)
                }
            }
            else -> {
                val encoder = o as o0.l_2?
                b0_2.a("Recorder", "VideoEncoder is created. " + encoder)
                if (encoder != null) {
                    // Both checks go through i0_2.f: this setup must be the recorder's e0, and no
                    // encoder may be installed yet.
                    i0_2.f(null, (payload as G_2).g.e0 === extra as E.d_2)
                    i0_2.f(null, (payload as G_2).g.G == null)
                    val recorder = (payload as G_2).g
                    val setup = extra as E.d_2
                    val videoEncoder = setup.e as o0.B_2
                    recorder.G = videoEncoder
                    val range = videoEncoder.g.c()
                    recorder.k.f(range)
                    val format = recorder.G!!.d
                    if (format.containsKey("bitrate")) {
                        format.getInteger("bitrate")
                    }
                    // The surface is used only when the setup is in the READY state. Otherwise
                    // null is stored and passed to F.
                    val surface: Surface? = if (setup.h != h0.W_2.READY) {
                        null
                    } else {
                        setup.f
                    }
                    recorder.C = surface
                    recorder.F(surface)
                    // Attaches a kind 25 handler to setup.k's future, run on recorder.d, which
                    // handles the encoder's later release.
                    U.g_2.a(U.g_2.e(setup.k as A3.a_2), DispatchHandler(25, recorder, setup, false), recorder.d)

                    val target = (payload as G_2).g
                    var recordingToStart: h0.h_2? = null
                    var recordingToFinalize: h0.h_2? = null
                    var paused = false
                    var finalizeError = 0
                    var resumeRecording = false
                    // The next step is chosen under target.i and carried out after the lock is
                    // released, using the locals set here.
                    synchronized(target.i) {
                        val state = target.l
                        when (state) {
                            h0.H_2.CONFIGURING -> target.G(h0.H_2.IDLING)
                            h0.H_2.PENDING_RECORDING, h0.H_2.PENDING_PAUSED -> {
                                paused = state == h0.H_2.PENDING_PAUSED
                                // Only when there is no o: an INACTIVE b0 finalizes the pending
                                // recording with code 4, and otherwise t builds the recording to
                                // start.
                                if (target.o == null) {
                                    if (target.b0 == X_2.INACTIVE) {
                                        recordingToFinalize = target.p
                                        target.p = null
                                        target.B()
                                        finalizeError = 4
                                    } else {
                                        recordingToStart = target.t(target.l)
                                    }
                                }
                            }
                            h0.H_2.IDLING, h0.H_2.RESETTING -> throw AssertionError("Incorrectly invoke onConfigured() in state " + target.l)
                            h0.H_2.RECORDING, h0.H_2.PAUSED -> {
                                paused = state == h0.H_2.PAUSED
                                // i0_2.f checks that the in-progress recording is persistent and
                                // passes the message shown.
                                i0_2.f(
                                    "Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording",
                                    target.isPersistent
                                )
                                resumeRecording = true
                            }
                            h0.H_2.STOPPING -> throw AssertionError("Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface.")
                            h0.H_2.ERROR -> b0_2.b(
                                "Recorder",
                                "onConfigured() was invoked when the Recorder had encountered error"
                            )
                        }
                    }
                    val toStart = recordingToStart
                    val toFinalize = recordingToFinalize
                    // The branches are checked in order, so resuming wins over starting, and
                    // starting wins over finalizing.
                    if (resumeRecording) {
                        target.M(target.r, true)
                        target.G!!.l()
                        // The status update runs once and then i0 is cleared.
                        if (target.i0) {
                            val active = target.r
                            val options = active.t
                            val status = target.n()
                            active.e(h0.b0_2(options, status), true)
                            target.i0 = false
                        }
                        if (paused) {
                            target.G!!.e()
                        }
                    } else if (toStart != null) {
                        target.K(toStart, paused)
                    } else if (toFinalize != null) {
                        target.l(toFinalize, finalizeError)
                    }
                }
            }
        }
    }

    companion object {
        @JvmField
        var instance: DispatchHandler? = null

        /** Deletes a whole emoji span next to the cursor; returns whether one was deleted. */
        @JvmStatic
        fun handleDelete(editable: Editable, event: KeyEvent, forward: Boolean): Boolean {
            // Any held modifier key skips the span check and returns false.
            if (KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                val selectionStart = Selection.getSelectionStart(editable)
                val selectionEnd = Selection.getSelectionEnd(editable)
                // Runs only for a collapsed cursor, not a selection.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    val spans = editable.getSpans(selectionStart, selectionEnd, b1.s_2::class.java)
                    if (spans != null && spans.isNotEmpty()) {
                        for (span in spans) {
                            val spanStart = editable.getSpanStart(span)
                            val spanEnd = editable.getSpanEnd(span)
                            // For a span over [4,6]: backward delete with the cursor at 6, or
                            // forward delete at 4, removes 4 through 6. A cursor at 5 deletes the
                            // span in either direction.
                            if (forward && spanStart == selectionStart || !forward && spanEnd == selectionStart ||
                                selectionStart > spanStart && selectionStart < spanEnd
                            ) {
                                editable.delete(spanStart, spanEnd)
                                return true
                            }
                        }
                    }
                }
            }
            // false means no span was removed.
            return false
        }

        @JvmStatic
        fun newInstance(): DispatchHandler {
            // Builds a kind 21 instance around a new E.a_2.
            return DispatchHandler(E.a_2())
        }
    }
}
