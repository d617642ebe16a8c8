/*
 * Exercises DispatchTask, which takes three untyped arguments plus an integer kind and, when run,
 * does one action chosen by that kind. Each test builds real or fake collaborators, runs the task
 * and checks the side effects or the completers it was handed. Robolectric supplies working views,
 * package-manager and content-resolver shadows, the main looper and captured logs. Calls within a
 * test share collaborator state, so their order decides the expected results. The last test uses
 * the constructor whose fourth argument is an event instead of a kind.
 */
package app.tasks

import android.content.Intent
import android.content.pm.*
import android.net.Uri
import android.view.View
import android.webkit.*
import android.widget.FrameLayout
import androidx.fragment.app.e_2
import androidx.lifecycle.F_2
import auth.*
import backendimpl.DecoratingBackend
import channels.*
import com.google.firebase.FirebaseOptions
import completion.ResultCompleter
import core.AppInstance
import datacollection.DataCollectionSettings
import firebasecore.PigeonAppInfo
import gating.Gate
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.nio.ByteBuffer
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import messaging.*
import messenger.LocalMessenger
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import persistence.GuardedStore
import recording.SurfaceUpdate
import results.PendingResult
import scheduling.EventScheduler
import setup.CompletionHandle
import setup.InitConfig
import store.*
import transport.*
import util.*
import webview.*

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    // Robolectric's application, used as the Context for views, shadows and InitConfig.
    private val app = RuntimeEnvironment.getApplication()

    // Builds a new task for every call and invokes run() directly on the calling thread, so no
    // task instance carries state between calls.
    private fun run(s: Any?, f: Any?, t: Any?, k: Int) = DispatchTask(s, f, t, k).run()

    @Test
    fun listErrorWins() {
        val got = ArrayList<Any?>()
        val task = ListCallbackTask(object : ListListener {
            override fun onError(t: Throwable) { got += t }
            override fun onResult(list: List<*>?) { got += list }
        })
        val e = Exception()
        run(e, task, listOf(1), 0)
        run(null, task, listOf(1), 0)
        assertEquals(listOf(e, listOf(1)), got)
    }

    @Test
    fun observerToFirstCameraWithId() {
        // Two cameras share id "1" and the expected flags are [false, true, false], so only the
        // first match gets the observer. Id "9" matches nothing, adds nothing and does not throw.
        val cams = listOf(CameraInfoAdapter("0"), CameraInfoAdapter("1"), CameraInfoAdapter("1"))
        val l = object : F_2 {}
        run(ArrayList(cams), l, "1", 1)
        run(ArrayList(cams), l, "9", 1)
        assertEquals(listOf(false, true, false), cams.map { l in it.state.observers })
    }

    @Test
    fun intentCompletedEvenOnThrow() {
        val c = ResultCompleter()
        var seen: Intent? = null
        val i = Intent("a")
        assertThrows(IllegalStateException::class.java) {
            run(IntentProcessor { seen = it; throw IllegalStateException() }, i, c, 2)
        }
        assertSame(i, seen)
        // getNow returns its fallback 1 while the future is pending, so null proves it was
        // completed with a null value.
        assertNull(c.future.getNow(1))
    }

    @Test
    fun toggleAndGateRunOne() {
        val log = StringBuilder()
        val a = Runnable { log.append('a') }
        val b = Runnable { log.append('b') }
        // Kinds 3 (Toggle) and 5 (Gate) run the first runnable when the flag is true and the
        // second when it is false, so four runs give "abab".
        for ((g, k) in listOf(Toggle(true) to 3, Toggle(false) to 3, Gate(true) to 5, Gate(false) to 5)) run(g, a, b, k)
        assertEquals("abab", log.toString())
    }

    @Test
    fun slotEntry() {
        val ch = MessageChannel(LocalMessenger(), "c", StandardCodec.INSTANCE, null)
        val e = SimpleEntry("k", 1)
        // Kind 4 puts the entry into the channel's entries map; single() also proves that nothing
        // else was added.
        run(ch, Slot(), e, 4)
        assertSame(e, ch.entries.values.single())
    }

    @Test
    fun fragmentTransition() {
        val parent = FrameLayout(app)
        val v = View(app)
        parent.addView(v)
        // Android keeps a view's parent set when it is removed during a started view transition,
        // so v stays attached until the transition is ended.
        parent.startViewTransition(v)
        parent.removeView(v)
        val info = e_2(e_2.Op(e_2.Effects()))
        // Kind 6 ends the transition, so v loses its parent, and records info as completed.
        run(parent, v, info, 6)
        assertNull(v.parent)
        assertEquals(listOf(info), info.c.a.completed)
    }

    @Test
    fun emojiLoadsOnExecutorElseFailsAndShutsDown() {
        val got = ArrayList<Any>()
        val cb = object : LoadCallback {
            override fun onLoaded(font: ByteArray) { got += String(font) + Thread.currentThread().name }
            override fun onFailed(t: Throwable) { got += t }
        }
        // Each load uses a fresh one-thread executor. Nothing in the test shuts it down, so
        // awaitTermination returning true shows that kind 8 shuts the executor down on both
        // failure and success.
        fun load() = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()).also {
            run(InitConfig(app), cb, it, 8)
            assertTrue(it.awaitTermination(5, TimeUnit.SECONDS))
        }
        // No provider resolves the font action yet, so this load must end in onFailed with a
        // RuntimeException.
        load()
        // Makes FontProviders.ACTION resolve to a provider with authority "f", whose font URI then
        // yields the bytes "ok".
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(FontProviders.ACTION),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "f" } })
        shadowOf(app.contentResolver).registerInputStream(Uri.parse("content://f/font"), "ok".byteInputStream())
        load()
        // A result of "ok" followed by a default pool thread name shows that the font was read and
        // delivered on the executor's thread.
        assertTrue(got[0] is RuntimeException && (got[1] as String).startsWith("okpool"))
    }

    @Test
    fun accountRemoval() {
        val out = ArrayList<Any?>()
        // The result lambda records only its first two arguments and drops the third.
        val res = PendingResult { r, c, _ -> out.add(listOf(r, c)) }
        val holder = ClientHolder()
        // The holder has no application yet, so kind 9 answers (null, "CLIENT_NOT_READY") without
        // touching any account.
        run(AccountHandler(holder), "id", res, 9)
        holder.application = object : AccountApplication {
            override fun getAccount(id: String?) = "acc-$id"
            override fun removeAccount(account: Any?, callback: RemoveAccountListener) {
                out += account
                callback.onRemoved()
            }
        }
        // Now kind 9 looks up "acc-id", passes it to removeAccount, and onRemoved completes the
        // result with (true, null).
        run(AccountHandler(holder), "id", res, 9)
        // Kind 10 reports the second argument as the result's second value; "m" lands in the
        // dropped third slot, giving (null, "c").
        run(res, "c", "m", 10)
        assertEquals(listOf(listOf(null, "CLIENT_NOT_READY"), "acc-id", listOf(true, null), listOf(null, "c")), out)
    }

    @Test
    fun surfaceUpdateCancelOnMainOnly() {
        val reg = DefaultOutputRegistry()
        val u = SurfaceUpdate()
        reg.outputs.listeners.add(u)
        reg.pendingUpdates.add(u)
        val flag = AtomicBoolean()
        var error: Throwable? = null
        // Runs kind 12 off the main thread. runCatching captures the exception there, because a
        // throw on another thread would not fail the test.
        kotlin.concurrent.thread { error = runCatching { run(flag, reg, u, 12) }.exceptionOrNull() }.join()
        // Off the main thread, kind 12 throws IllegalStateException before changing anything: the
        // flag stays false and the update stays pending.
        assertTrue(error is IllegalStateException && !flag.get() && u in reg.pendingUpdates)
        // Robolectric runs tests on the main thread, so this call proceeds: it sets the flag and
        // removes the update from both the listeners and the pending set.
        run(flag, reg, u, 12)
        assertTrue(flag.get() && reg.outputs.listeners.isEmpty() && reg.pendingUpdates.isEmpty())
    }

    @Test
    fun firebaseAppInfo() {
        // Registers a plugin constants supplier in the shared registry, which kind 15 reads by
        // plugin name.
        FlutterFirebasePluginRegistry.plugins["p"] = { mapOf("k" to 1) }
        val fa = AppInstance("n", FirebaseOptions("key", "id", null), java.util.function.Supplier { DataCollectionSettings(true) })
        val ok = ResultCompleter()
        // Kind 15 builds app info from the app's name, the options' app id, the data-collection
        // setting and every registered plugin's constants keyed by plugin name.
        run(null, fa, ok, 15)
        val info = ok.future.get() as PigeonAppInfo
        assertEquals(listOf("n", "id", true, mapOf("p" to mapOf("k" to 1))),
            listOf(info.name, info.options!!.appId, info.dataCollectionEnabled, info.pluginConstants))
        // Once the app is marked deleted, the same call completes exceptionally instead.
        fa.deleted.set(true)
        val bad = ResultCompleter()
        run(null, fa, bad, 15)
        assertTrue(bad.future.isCompletedExceptionally)
    }

    @Test
    fun autoInitRepliesReadBack() {
        val ok = ResultCompleter()
        // Kind 20 reads "enabled" from the map and replies with it under "isAutoInitEnabled". A
        // map without that key makes the completer fail.
        run(null, mapOf("enabled" to false), ok, 20)
        assertEquals(mapOf("isAutoInitEnabled" to false), ok.future.get())
        val bad = ResultCompleter()
        run(null, emptyMap<String, Boolean>(), bad, 20)
        assertTrue(bad.future.isCompletedExceptionally)
    }

    @Test
    fun webViewCallToDart() {
        val m = LocalMessenger()
        val sent = ArrayList<Any?>()
        val proxy = WebViewClientProxy(WebViewClientApi(ProxyRegistrar(m)))
        val view = WebView(app)
        // Every method of this proxy answers whether its first argument is the proxy itself, so
        // equals compares by identity and each call yields a distinct request.
        fun request() = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, _, a -> p === a?.get(0) }
        val req = request()
        // No handler is registered yet, so the message fails and logs the connection error.
        run(proxy, view, req, 22)
        m.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
            object : BinaryMessageHandler {
                override fun handleMessage(message: ByteBuffer?, f: messenger.BinaryReply) {
                    sent += StandardCodec.INSTANCE.decodeMessage(message)
                    // Replies with an error envelope whose message "bad" is logged for each
                    // handled call.
                    f.reply(StandardCodec.INSTANCE.encodeMessage(listOf("code", "bad", null)))
                }
            })
        run(proxy, view, req, 22)
        run(proxy, view, request(), 22)
        // The first two ids stay fixed. The same request object keeps id 2 from the failed first
        // call, and a new request gets the next id, 3.
        assertEquals(listOf(listOf(0L, 1L, 2L), listOf(0L, 1L, 3L)), sent)
        assertEquals(listOf("Unable to establish connection on channel 7.", "bad", "bad"),
            ShadowLog.getLogsForTag("ReplyAction11").map { it.msg })
    }

    @Test
    fun transportEventForKnownBackendOnly() {
        val s = EventScheduler(GuardedStore())
        s.backendRegistry["b"] = DecoratingBackend(mapOf("d" to "1"))
        val ev = TransportEvent("e", byteArrayOf())
        val outcomes = mutableListOf<String?>()
        val done = CompletionHandle { outcomes += it?.message }
        DispatchTask(s, TransportTarget("none"), done, ev).run()
        DispatchTask(s, TransportTarget("b"), done, null).run()
        DispatchTask(s, TransportTarget("b"), done, ev).run()
        assertEquals(listOf("b" to mapOf("d" to "1")),
            s.guard.events.map { it.first.backendName to it.second.metadata })
        assertEquals(listOf("Transport backend 'none' is not registered", "No event", null), outcomes)
    }
}
