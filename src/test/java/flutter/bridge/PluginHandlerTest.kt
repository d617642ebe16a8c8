/*
 * Covers PluginHandler's other roles, each chosen by its constructor arguments: platform channel
 * wiring, settings-queue replies, JSON parsing helpers, dependency providers and clocks, camera
 * zoom, a Binder-backed map delegate, an action-mode wrapper, an event stream, a view range search
 * and backend factory discovery. Channel tests round-trip method calls through a LocalMessenger
 * with the call helper. Other tests drive Robolectric shadows for the package manager, camera
 * characteristics, input method manager, permissions and main looper. Each test builds its own
 * handlers; only the lazily created activity is shared within a test.
 */
package flutter.bridge

import actionmode.ActionModeCallback
import android.app.Activity
import android.content.pm.*
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.CaptureRequest as CR
import android.os.*
import android.util.Range
import android.view.*
import android.view.inputmethod.InputMethodManager
import appcompat.*
import channels.*
import com.android.internal.view.StandaloneActionMode
import com.android.internal.widget.ActionBarContextView
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.gms.maps.model.CameraPosition
import eventstore.*
import java.nio.ByteBuffer
import mapmodel.TileOverlayOptions
import messenger.LocalMessenger
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import plugin.*

@RunWith(RobolectricTestRunner::class)
class PluginHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    // Built only when first used, so tests that need no activity never create one.
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    // Reads the reply right after send, so it relies on LocalMessenger replying before send
    // returns. A missing reply yields null, and an error envelope makes decodeEnvelope throw
    // FlutterError.
    private fun LocalMessenger.call(name: String, codec: MethodCodec, method: String, args: Any?): Any? {
        var answer: ByteBuffer? = null
        send(name, codec.encodeMethodCall(MethodCall(method, args))) { answer = it }
        return answer?.let { codec.decodeEnvelope(it) }
    }

    @Test
    fun channelsAndBindings() {
        val m = LocalMessenger()
        // Kind 1 installs the flutter/platform handler, which turns "SystemUiMode.immersive" into
        // "IMMERSIVE" and answers a non-string argument with error code "error".
        PluginHandler(m, 1)
        val json = JsonCodec.INSTANCE
        val mode = "SystemChrome.setEnabledSystemUIMode"
        assertEquals("IMMERSIVE", m.call("flutter/platform", json, mode, "SystemUiMode.immersive"))
        val e = assertThrows(FlutterError::class.java) { m.call("flutter/platform", json, mode, 3) }
        assertEquals("error", e.code)
        // A 1-byte message the JSON method codec cannot decode makes send itself throw instead of
        // replying.
        assertThrows(IllegalArgumentException::class.java) { m.send("flutter/platform", ByteBuffer.allocate(1)) {} }
        val names = listOf("platform_views_2", "platform_views", "textinput", "localization").map { "flutter/$it" }
        // Kinds 2, 3, 6 and 9 each build a MethodChannel with the listed name, in that order.
        assertEquals(names, listOf(2, 3, 6, 9).map { (PluginHandler(m, it).target as MethodChannel).name })
        // Passing a package manager registers the processtext channel, which answers
        // queryTextActions with a non-null result.
        PluginHandler(m, app.packageManager)
        val std = StandardCodec.INSTANCE
        assertNotNull(m.call("flutter/processtext", std, "ProcessText.queryTextActions", null))

        val echo = object : MessageHandler {
            // Throws for message 0 and otherwise echoes the message with "!" appended.
            override fun onMessage(message: Any?, reply: MessageReply) =
                if (message == 0) throw IllegalStateException() else reply.dispatchMessage("$message!")
        }
        messaging.BasicChannel(m, "b", std).setMessageHandler(echo)
        messaging.BasicChannel(m, "j", json).setMessageHandler(echo)
        var out: Any? = null
        m.send("b", std.encodeMessage("hi")) { out = std.decodeMessage(it) }
        assertEquals("hi!", out)
        // A throwing message handler results in a null reply rather than an exception at the
        // sender.
        m.send("b", std.encodeMessage(0)) { out = it }
        assertNull(out)
        // "[1," is malformed JSON, so the JSON channel replies null without calling the handler.
        m.send("j", ByteBuffer.wrap("[1,".toByteArray())) { out = it ?: "null reply" }
        assertEquals("null reply", out)

        val platform = ChannelHandler(null, 1)
        // Wraps an API that answers every call with its method name; the ChannelHandler then
        // routes channel "p" to it.
        PluginHandler(object : platform.PlatformApi {
            override fun onMethodCall(call: MethodCall, result: MethodResult) = result.success(call.method)
        }, platform)
        MethodChannel(m, "p", json, null).setMethodCallHandler(platform)
        assertEquals("pop", m.call("p", json, "pop", null))
        val imm = app.getSystemService(InputMethodManager::class.java)!!
        // Kind 6's owner is the text-input ChannelHandler. Binding a view and the IMM to it makes
        // TextInput.show return true and show the soft input.
        PluginHandler(View(activity), imm, PluginHandler(m, 6).owner as ChannelHandler)
        assertEquals(true, m.call("flutter/textinput", json, "TextInput.show", null))
        assertTrue(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun settingsReply() {
        val q = settings.ConfigurationQueue()
        q.sentQueue.addAll(listOf(ConfigEntry(1), ConfigEntry(2)))
        // Replying for the head entry removes generation 1 and leaves 2 at the head, with nothing
        // logged.
        PluginHandler(5, q, q.sentQueue.peek()).dispatchMessage(null)
        assertEquals(2, q.sentQueue.peek()!!.generation)
        assertTrue(ShadowLog.getLogsForTag("SettingsChannel").isEmpty())
        // The second reply empties the queue and writes exactly one SettingsChannel log line.
        PluginHandler(5, q, q.sentQueue.peek()).dispatchMessage(null)
        assertTrue(q.sentQueue.isEmpty() && ShadowLog.getLogsForTag("SettingsChannel").size == 1)
    }

    @Test
    fun parsingAndJsonNames() {
        val ph = PluginHandler(0)
        val o = listOf("top", "bottom", "top").map { "SystemUiOverlay.$it" }
        // Overlay names map to ordinals top=0 and bottom=1, and duplicates are kept in order.
        assertEquals(listOf(0, 1, 0), PluginHandler.parseOverlays(ph, JSONArray(o)).map { it.ordinal })
        val style = JSONObject("""{"statusBarColor":5,"statusBarIconBrightness":"Brightness.dark","systemNavigationBarColor":null}""")
        // statusBarColor 5 is kept, "Brightness.dark" becomes DARK and the null navigation color
        // stays null.
        assertEquals(styles.SystemChromeStyle(5, Brightness.DARK, null, null, null, null, null, 6),
            PluginHandler.parseSystemUiOverlayStyle(ph, style))
        val names = PluginHandler.fromSources("id", "a \"b\"\n")
        assertEquals(listOf("id", "a \"b\"\n"), (names.target as Array<*>).toList())
        // The target keeps the raw names. The okio Options hold each name escaped and followed by
        // a quote: id becomes id" and the quote and newline in a "b" become \" and \n.
        assertEquals(listOf("id\"", "a \\\"b\\\"\\n\""), (names.owner as okio.Options).map { it.utf8() })
    }

    @Test
    fun providersAndClocks() {
        val ch = ChannelHandler(object : SchemaManager {}, 0).apply { delegate = app }
        val config = object : scheduling.SchedulerConfig {}
        // Kind 24 builds a Scheduler from the handler's delegate context and the provider's
        // config.
        val scheduler = PluginHandler(24, LazyProvider { config }, ch).get() as scheduling.Scheduler
        assertTrue(scheduler.context === app && scheduler.config === config)
        val name = object : lazy.LazyValue {}
        // Kind 12 builds an EventStore whose schema manager is ch.get() and whose package name is
        // the given lazy value.
        val store = PluginHandler(12, name, ch).get() as EventStore
        assertEquals(listOf(4, 3), listOf(store.wallClock.kind, store.clock.kind))
        assertTrue(store.schemaManager === ch.get() && store.packageName === name)

        val ph = PluginHandler(0, null, functions.Converter { (it as Long) + 7 })
        // Uptime comes from System.nanoTime in micros plus the converter's 7. It is read before
        // the assertion's own nanoTime, so the gap must fall between 0 and just under 10 seconds.
        assertTrue(ph.targetUptimeMicros() - 7 - System.nanoTime() / 1000 in -9_999_999..0)
        // Robolectric's SystemClock does not advance here, so elapsed realtime in micros plus 7
        // matches exactly.
        assertEquals(SystemClock.elapsedRealtimeNanos() / 1000 + 7, ph.elapsedRealtimeMicros())
    }

    @Test
    fun zoom() {
        val cc = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(cc).set(CC.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4, 3))
        val ph = PluginHandler(0, Range(1f, 8f), capture.CameraProperties(compat.CameraMetadataWrapper(cc)))
        // The active array is 4 by 3, so right is 4.
        assertEquals(4, ph.getActiveArraySize().right)
        var sent: Map<*, *>? = null
        val rc = capture.RequestControl { sent = it; listenable.PendingFuture() }
        shadowOf(cc).set(CC.CONTROL_AVAILABLE_SETTINGS_OVERRIDES, intArrayOf(0, 1))
        // With the settings override listed as available, a valid ratio sends both the zoom ratio
        // and the override key.
        ph.applyZoomRatio(8f, rc)
        assertEquals(mapOf(CR.CONTROL_ZOOM_RATIO to 8f, CR.CONTROL_SETTINGS_OVERRIDE to 1), sent)
        // 0.5 is below the handler's range of 1 to 8, so it is rejected before anything is sent.
        assertThrows(IllegalArgumentException::class.java) { ph.applyZoomRatio(0.5f, rc) }
        // Building a control request with no zoom set sends an empty map.
        ph.buildControlRequest(rc)
        assertEquals(emptyMap<Any, Any>(), sent)
    }

    @Test
    fun mapDelegate() {
        var calls = 0
        val host = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Only the first four transactions succeed; the fifth throws RemoteException.
                if (++calls > 4) throw RemoteException()
                data.enforceInterface("map")
                reply!!.writeNoException()
                if (code == 1) parcels.ParcelHelper.writeParcelable(reply, CameraPosition(1.0, 2.0, 3f, 0f, 0f))
                else reply.writeStrongBinder(if (code == 25 || code == 13 && data.readInt() == 1) Binder() else null)
                return true
            }
        }
        val ph = PluginHandler(maps.MapDelegate(host, "map"))
        assertEquals(3f, ph.getCameraPosition()!!.zoom)
        assertTrue(ph.getTileOverlay(TileOverlayOptions(1f, true))!!.delegate is parcels.InterfaceProxy)
        val settings = ph.getUiSettings()
        assertTrue(settings.get() is maps.UiSettingsDelegate)
        // The same object on the second call, with no transaction used up, so setBooleanSetting is
        // the fourth transaction and still succeeds.
        assertSame(settings, ph.getUiSettings())
        ph.setBooleanSetting(true)
        // getProjection is the fifth transaction, so the host's RemoteException comes back wrapped
        // in RemoteCallException.
        assertTrue(assertThrows(base.RemoteCallException::class.java) { ph.getProjection() }.cause is RemoteException)
    }

    @Test
    fun actionModeWrapper() {
        val calls = ArrayList<Any?>()
        val wrapped = object : ActionModeCallback {
            override fun prepareActionMode(mode: ActionMode?, menu: Menu?) = calls.add(1)
            override fun handleActionItem(mode: ActionMode?, item: MenuItem?) = calls.add(2)
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = calls.add(3)
            override fun onDestroyActionMode(mode: ActionMode?) { calls.add(4) }
        }
        val delegate = ActivityDelegate(activity.window, View(activity), object : SupportCallback {
            override fun onSupportActionModeFinished(mode: ActionMode?) { calls.add(mode) }
        })
        val mode = StandaloneActionMode(activity, ActionBarContextView(activity), null, false)
        val view = View(activity)
        activity.setContentView(view)
        delegate.actionMode = mode
        delegate.actionModeView = view
        val ph = PluginHandler(0, delegate, wrapped)
        // Each forwarded call returns the wrapped callback's result, which here is calls.add
        // returning true.
        assertTrue(ph.prepareActionMode(mode, null) && ph.handleActionItem(mode, null) && ph.onPrepareActionMode(mode, null))
        ph.onDestroyActionMode(mode)
        assertEquals(listOf(1, 2, 3, 4, mode), calls)
        // Destroying the mode forwards to the wrapped callback, then tells the support callback,
        // clears actionMode and starts a fade.
        assertTrue(delegate.actionMode == null && delegate.fadeAnimation != null)
        // Drains the queued main-looper tasks so the fade finishes, hides the view and clears
        // fadeAnimation.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        assertTrue(view.alpha == 0f && view.visibility == View.GONE && delegate.fadeAnimation == null)
    }

    @Test
    fun eventStream() {
        val callbacks = HashSet<UpdateCallback>()
        val plugin = StreamPlugin(object : UpdatesClient {
            override fun requestUpdates(callback: UpdateCallback) { callbacks.add(callback) }
            override fun removeUpdates(callback: UpdateCallback) { callbacks.remove(callback) }
        })
        var error: String? = null
        val sink = object : EventSink {
            override fun success(event: Any?) {}
            override fun error(code: String, message: String?, details: Any?) { error = code }
            override fun endOfStream() {}
        }
        val ph = PluginHandler(0, null, plugin)
        ph.startListening(null, sink)
        // With no activity, listening fails at once with "NO_ACTIVITY".
        assertEquals("NO_ACTIVITY", error)
        plugin.activity = activity
        ph.startListening(null, sink)
        // With an activity but without the permission, no callback is registered.
        assertTrue(callbacks.isEmpty())
        shadowOf(app).grantPermissions(StreamPlugin.PERMISSION)
        ph.startListening(null, sink)
        assertEquals(setOf(plugin.updateCallback), callbacks)
        ph.onCancel()
        // Cancelling removes the registered callback and drops the sink.
        assertTrue(callbacks.isEmpty() && plugin.eventSink == null)
    }

    @Test
    fun findViewInRange() {
        val views = List(5) { View(app) }
        // Each child is 30 wide, so the bounds are -20..10, 0..30, 10..40, 50..80 and 120..150
        // inside the parent's 0..100.
        val starts = intArrayOf(-20, 0, 10, 50, 120)
        val ph = PluginHandler(object : recycler.BoundsCallback {
            override fun getParentStart() = 0
            override fun getParentEnd() = 100
            override fun getChildAt(index: Int) = views[index]
            override fun getChildStart(child: View?) = starts[views.indexOf(child)]
            override fun getChildEnd(child: View?) = getChildStart(child) + 30
        })
        // 0x6003: inside; 0x140: partly inside.
        assertSame(views[1], ph.findViewInRange(0, 5, 0x6003, 0x140))
        // Scanning down from 4 with no preferred flags, the first partly-inside view is 0, since 1
        // to 3 are fully inside and 4 is outside.
        assertSame(views[0], ph.findViewInRange(4, -1, 0, 0x140))
        // The end index is exclusive, so only view 0 is checked; it is not fully inside and there
        // is no fallback, so the result is null.
        assertNull(ph.findViewInRange(0, 1, 0x6003, 0))
    }

    @Test
    fun backendFactories() {
        val cct = CctBackendFactory::class.java.name
        val service = ServiceInfo()
        service.packageName = app.packageName
        service.name = com.google.android.datatransport.runtime.backends.TransportBackendDiscovery::class.java.name
        // Names in each "backend:" value are comma separated and trimmed, so " x" resolves as "x".
        // "no.Such" names no loadable class.
        service.metaData = Bundle().apply { putString("backend:$cct", " cct , x,"); putString("backend:no.Such", "missing") }
        shadowOf(app.packageManager).addOrUpdateService(service)
        val ph = PluginHandler(app)
        assertTrue(ph.getBackendFactory("x") is CctBackendFactory)
        assertNull(ph.getBackendFactory("missing"))
        service.metaData.putString("backend:$cct", "later")
        shadowOf(app.packageManager).addOrUpdateService(service)
        // After the metadata changes, "cct" still resolves and "later" does not, so the handler
        // keeps the names it first read.
        assertTrue(ph.getBackendFactory("cct") is CctBackendFactory && ph.getBackendFactory("later") == null)
    }
}
