/*
 * Implements many unrelated callbacks in one class, choosing behavior by the integer `kind` fixed
 * at construction and keeping that kind's collaborators in `owner` and `target`. Constructors wire
 * Flutter method channels, map binder delegates, camera zoom ranges, audio sources, encoder
 * inputs, action mode delegates and backend discovery into those two slots. Each interface method
 * then casts `owner` and `target` to the types its kind expects, and several methods also branch
 * on `kind`. A method must therefore be called only on an instance built for it, or a cast fails
 * at run time. Some methods cache derived results back into `owner`, so later calls skip the
 * expensive step.
 */
package flutter.bridge

import actionmode.ActionModeCallback

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.BaseBundle
import android.os.Build
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.util.Range
import android.util.Rational
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import appcompat.ActionModeFadeListener
import appcompat.ActivityDelegate
import appcompat.SupportCallback

import audio.AudioSettings
import audio.AudioSource
import audio.AudioStream
import audio.AudioStreamException

import base.RemoteCallException

import capture.CameraProperties
import capture.RequestControl
import capture.RequestType

import channels.ApiMessenger
import channels.BinaryMessageHandler
import channels.EventSink
import channels.JsonCodec
import channels.MessageHandler
import channels.MessageReply
import channels.MethodCallHandler
import channels.MethodChannel
import channels.StandardCodec
import channels.StreamHandler

import checks.Checks

import clocks.Clock

import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.android.gms.maps.model.CameraPosition

import concurrent.PendingResult
import concurrent.Upgrader

import defaults.EmptyValue

import encoder.BufferProvider
import encoder.EncoderCallback
import encoder.EncoderInput
import encoder.InputBuffer

import eventstore.EventStore
import eventstore.SchemaManager
import eventstore.StoreConfig

import functions.Converter

import futures.FutureCallback

import handlers.CallHandler

import inject.Factory

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit

import json.JsonStrings

import lazy.LazyValue

import mapmodel.TileOverlay
import mapmodel.TileOverlayOptions

import maps.MapDelegate
import maps.ProjectionDelegate
import maps.UiSettingsDelegate

import media.AudioSpec
import media.DispatchTask

import messaging.BasicChannel

import messenger.BinaryMessenger
import messenger.BinaryReply

import okio.Buffer
import okio.ByteString
import okio.Options

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import parcels.InterfaceProxy
import parcels.ParcelHelper
import parcels.TileOverlayDelegate

import platform.PlatformApi

import plugin.StreamPlugin

import providers.Provider

import recycler.BoundsCallback
import recycler.BoundsCheck

import replies.ResultReply

import scheduling.Scheduler
import scheduling.SchedulerConfig

import settings.ConfigurationQueue

import state.Registry

import styles.SystemChromeStyle

import util.Logger
import util.SampleRateResolver
import util.StateChecks

import viewcompat.ViewSupport

import zoom.ZoomCompat

class PluginHandler : BinaryMessageHandler, ActionModeCallback, MessageReply, FutureCallback, Provider,
    StreamHandler, Factory, ZoomCompat {
    /**
     * Selects which branch the multi-kind methods (`get`, `dispatchMessage`, `handleMessage`,
     * `onError`, `onSuccess`) take. It is set once per constructor and never changed, so an
     * instance keeps one role for its lifetime.
     */
    @JvmField
    val kind: Int
    /**
     * Holds the second collaborator for the current kind, such as a channel handler, a zoom
     * `Range`, an `AudioSource` or an `ActivityDelegate`. `getUiSettings` and `getBackendFactory`
     * treat null here as "not computed yet" and overwrite it with their cached result.
     */
    @JvmField
    var owner: Any? = null
    /**
     * Holds the primary collaborator for the current kind, such as a `MethodChannel`, a
     * `MapDelegate`, a `Converter`, a `BufferProvider` or a `Context`. Most methods cast it
     * without a null check, so it must be set before they run.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves `owner` and `target` null, so only methods that read neither field are usable until
     * the caller assigns them.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Generic wiring used by several delegating constructors below, for example kinds 8, 13 and
     * 23.
     */
    constructor(kind: Int, owner: Any?, target: Any?) {
        this.kind = kind
        this.owner = owner
        this.target = target
    }


    /**
     * The arguments are stored in swapped order compared with the three-argument constructor:
     * target comes first and owner second, and the flag is not stored.
     */
    constructor(kind: Int, target: Any?, owner: Any?, reversed: Boolean) {
        this.kind = kind
        this.target = target
        this.owner = owner
    }

    // Constructors for the individual kinds.
    constructor(delegate: MapDelegate) {
        // The null check runs before the delegate is stored, so a kind-17 instance never holds a
        // null `target`. Every map binder call below (`getCameraPosition`, `getProjection`,
        // `getTileOverlay`, `getUiSettings`, `setBooleanSetting`) depends on that.
        kind = 17
        Checks.checkNotNull(delegate)
        target = delegate
    }

    /**
     * The channel's delegate is replaced with a result handler that points back at this instance,
     * so callbacks arriving on that channel are routed here.
     */
    constructor(api: PlatformApi, channel: ChannelHandler) {
        kind = 18
        target = api
        owner = channel
        channel.delegate = ResultHandler(this, 9)
    }

    /**
     * Kind 19 is consumed by `get()`, which reads the `Rational` from `owner` to resolve sample
     * rates.
     */
    constructor(audioSpec: AudioSpec, rational: Rational) {
        kind = 19
        target = audioSpec
        owner = rational
    }

    /**
     * The view helper runs only on API 33 (Tiramisu) and later. The constructor then registers
     * itself as the text channel's delegate, so the channel calls into this instance from then on.
     */
    constructor(view: View, inputMethodManager: InputMethodManager, channel: ChannelHandler) {
        kind = 7
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            io.flutter.plugin.editing.f_2.j(view)
        }
        owner = view
        target = inputMethodManager
        channel.delegate = this
    }

    /**
     * The kind picks the channel name and codec: 1 is `flutter/platform` (JSON), 2 is
     * `flutter/platform_views_2`, 3 is `flutter/platform_views`, 6 is `flutter/textinput`, and any
     * other value is `flutter/localization`. For example, kind 5 falls through to localization.
     * Only kinds 2 and 6 keep their handler in `owner`. In every branch the channel is stored in
     * `target` before its handler is attached.
     */
    constructor(messenger: BinaryMessenger, kind: Int) {
        this.kind = kind
        when (kind) {
            1 -> {
                val handler = CallHandler(this, 29)
                val channel = MethodChannel(messenger, "flutter/platform", JsonCodec.INSTANCE, null)
                target = channel
                channel.setMethodCallHandler(handler)
            }
            2 -> {
                val handler = ChannelHandler(this, 1)
                owner = handler
                val channel = MethodChannel(messenger, "flutter/platform_views_2", StandardCodec.INSTANCE, null)
                target = channel
                channel.setMethodCallHandler(handler)
            }
            3 -> {
                val handler = BridgeHandler(this, 2)
                val channel = MethodChannel(messenger, "flutter/platform_views", StandardCodec.INSTANCE, null)
                target = channel
                channel.setMethodCallHandler(handler)
            }
            6 -> {
                val handler = ChannelHandler(this, 3)
                owner = handler
                val channel = MethodChannel(messenger, "flutter/textinput", JsonCodec.INSTANCE, null)
                target = channel
                channel.setMethodCallHandler(handler)
            }
            else -> {
                val handler = CallHandler(this, 28)
                val channel = MethodChannel(messenger, "flutter/localization", JsonCodec.INSTANCE, null)
                target = channel
                channel.setMethodCallHandler(handler)
            }
        }
    }

    /**
     * The handler and channel are not stored in either field. Only the `PackageManager` is kept,
     * and the channel is reachable only through the messenger's registration.
     */
    constructor(messenger: BinaryMessenger, packageManager: PackageManager) {
        kind = 4
        val handler = ResultHandler(this, 1)
        target = packageManager
        MethodChannel(messenger, "flutter/processtext", StandardCodec.INSTANCE, null).setMethodCallHandler(handler)
    }

    /**
     * Builds the kind-23 backend lookup. `owner` starts null, which `getBackendFactory` reads as
     * "metadata not loaded yet", and the context goes into `target`.
     */
    constructor(context: Context) : this(23, null, context)

    /**
     * The single `BoundsCheck` is created here with flags cleared and reused for every child in
     * `findViewInRange`. That method overwrites all of its fields before each match, so no state
     * leaks between children.
     */
    constructor(callback: BoundsCallback) {
        kind = 25
        target = callback
        val boundsCheck = BoundsCheck()
        boundsCheck.flags = 0
        owner = boundsCheck
    }

    /**
     * Kind 13 keeps `EmptyValue.INSTANCE` in `owner` and the upgrader in `target`.
     */
    constructor(upgrader: Upgrader) : this(13, EmptyValue.INSTANCE, upgrader)

    /**
     * The suffix is stored in `owner` with a leading dot only when it is non-empty, so "abc"
     * becomes ".abc" and "" stays "". The messenger goes into `target`.
     */
    constructor(messenger: ApiMessenger, suffix: String) : this(
        8,
        when {
            suffix.isEmpty() -> ""
            else -> ".$suffix"
        },
        messenger
    )

    companion object {

        @JvmField
        var registry: Registry? = null

        @JvmStatic
        fun fromSources(vararg sources: String): PluginHandler {
            try {
                val buffers = arrayOfNulls<ByteString>(sources.size)
                val buffer = Buffer()
                var i = 0
                for (source in sources) {
                    JsonStrings.writeUtf8CodePoint(buffer, source)
                    buffer.readByte()
                    buffers[i] = buffer.readByteString()
                    i++
                }

                return PluginHandler(29, sources.clone(), Options.of(*buffers.requireNoNulls()), false)
            } catch (e: IOException) {
                // An in-memory okio `Buffer` does not fail on I/O, so an `IOException` here is
                // treated as impossible and rethrown as an `AssertionError`.
                throw AssertionError(e)
            }

        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseOverlays(instance: PluginHandler, list: JSONArray): ArrayList<SystemUiOverlay> {
            val overlays = ArrayList<SystemUiOverlay>()

            for (i in 0 until list.length()) {
                val overlay = SystemUiOverlay.fromValue(
                    list.getString(i)
                )
                when (overlay) {
                    SystemUiOverlay.TOP_OVERLAYS -> overlays.add(SystemUiOverlay.TOP_OVERLAYS)
                    SystemUiOverlay.BOTTOM_OVERLAYS -> overlays.add(SystemUiOverlay.BOTTOM_OVERLAYS)
                    else -> {}
                }
            }

            return overlays
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun parseSystemUiMode(instance: PluginHandler, value: String): SystemUiMode {
            return when (val mode = SystemUiMode.fromValue(value)) {
                SystemUiMode.LEAN_BACK -> SystemUiMode.LEAN_BACK
                SystemUiMode.IMMERSIVE -> SystemUiMode.IMMERSIVE
                SystemUiMode.IMMERSIVE_STICKY -> SystemUiMode.IMMERSIVE_STICKY
                SystemUiMode.EDGE_TO_EDGE -> SystemUiMode.EDGE_TO_EDGE
                else -> SystemUiMode.EDGE_TO_EDGE
            }
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseSystemUiOverlayStyle(instance: PluginHandler, data: JSONObject): SystemChromeStyle {
            return SystemChromeStyle(
                if (!data.isNull("statusBarColor")) data.getInt("statusBarColor") else null,
                if (!data.isNull("statusBarIconBrightness")) Brightness.fromValue(
                    data.getString("statusBarIconBrightness")
                ) else null,
                if (!data.isNull("systemStatusBarContrastEnforced")) data.getBoolean(
                    "systemStatusBarContrastEnforced"
                ) else null,
                if (!data.isNull("systemNavigationBarColor")) data.getInt("systemNavigationBarColor") else null,
                if (!data.isNull("systemNavigationBarIconBrightness")) Brightness.fromValue(
                    data.getString("systemNavigationBarIconBrightness")
                ) else null,
                if (!data.isNull("systemNavigationBarDividerColor")) data.getInt("systemNavigationBarDividerColor") else null,
                if (!data.isNull("systemNavigationBarContrastEnforced")) data.getBoolean(
                    "systemNavigationBarContrastEnforced"
                ) else null,
                6
            )
        }


        @JvmStatic
        fun buildTextEditingState(text: String, selectionBase: Int, selectionExtent: Int, composingBase: Int, composingExtent: Int): HashMap<String, Any> {
            return hashMapOf(
                "text" to text,
                "selectionBase" to selectionBase,
                "selectionExtent" to selectionExtent,
                "composingBase" to composingBase,
                "composingExtent" to composingExtent
            )
        }
    }

    /**
     * Builds a new object on every call; nothing is cached. Kind 19 yields mono PCM-16 camcorder
     * `AudioSettings`. Kind 24 yields a `Scheduler` whose context comes from the `ChannelHandler`
     * delegate in `target` and whose config comes from the provider in `owner`. Every other kind
     * yields an `EventStore`.
     */
    override fun get(): Any? {
        when (kind) {
            19 -> {
                val audioSpec = target as AudioSpec
                Logger.d("AudioConfigUtil", "Using default AUDIO source: 5")
                Logger.d(
                    "AudioConfigUtil",
                    "Using default AUDIO source format: 2"
                )
                Logger.d(
                    "DefAudioResolver",
                    "Using fallback AUDIO channel count: 1"
                )
                // Resolves the capture and encode rates from a 44100 Hz target with one channel,
                // adjusted by the `Rational` held in `owner`. The two rates can differ, and both
                // are passed to the builder below.
                val resolvedInfo = SampleRateResolver.resolve(
                    44100,
                    1,
                    owner as Rational
                )
                val captureSampleRate = resolvedInfo.captureSampleRate
                val encodeSampleRate = resolvedInfo.encodeSampleRate
                Logger.d(
                    "DefAudioResolver",
                    "Using AUDIO sample rate resolved from AudioSpec: Capture sample rate: " + captureSampleRate + "Hz. Encode sample rate: " + encodeSampleRate + "Hz."
                )
                val builder = AudioSettings.builder()
                builder.audioSource = MediaRecorder.AudioSource.CAMCORDER
                builder.audioFormat = AudioFormat.ENCODING_PCM_16BIT
                builder.channelCount = 1
                builder.captureSampleRate = captureSampleRate
                builder.encodeSampleRate = encodeSampleRate
                return builder.build()
            }
            24 -> {
                return Scheduler(
                    (target as ChannelHandler).delegate as Context,
                    (owner as LazyProvider).get() as SchedulerConfig
                )
            }
            else -> {
                // This branch expects `target` to be a `ChannelHandler` whose `get()` returns a
                // `SchemaManager`, and `owner` to be a `LazyValue`.
                return EventStore(
                    Clock(4),
                    Clock(3),
                    StoreConfig.DEFAULT, (target as ChannelHandler).get() as SchemaManager,
                    owner as LazyValue
                )
            }
        }
    }

    /**
     * Converts the monotonic `System.nanoTime()` reading to microseconds, then passes it through
     * the `Converter` in `target`. For example, 5,000,000 ns becomes 5,000 µs before conversion.
     * The converter must return a `Long`, or the cast fails.
     */
    fun targetUptimeMicros(): Long {
        val micros = TimeUnit.NANOSECONDS.toMicros(System.nanoTime())
        return (target as Converter).apply(micros) as Long
    }

    /**
     * Kind 5 drops an acknowledged config entry from the sent queue. All other kinds act as the
     * reply wrapper created in `handleMessage`: `owner` is the kind-11 instance and `target` is
     * the platform reply.
     */
    override fun dispatchMessage(message: Any?) {
        when (kind) {
            5 -> {
                val data = owner as ConfigurationQueue
                val entry = target as ConfigEntry
                // Removing the entry first means the check below sees the queue as it is after
                // this acknowledgement.
                data.sentQueue.remove(entry)

                if (data.sentQueue.isEmpty()) {
                    Log.e("SettingsChannel",
                        "The queue becomes empty after removing config generation " + entry.generation)
                }
            }
            else -> {
                // The reply is encoded with the codec of the `BasicChannel` that received the
                // message, reached through the outer handler's `owner`. Encoding and decoding
                // therefore use the same codec.
                val buffer: ByteBuffer? =
                    ((owner as PluginHandler).owner as BasicChannel).codec.encodeMessage(message)
                (target as BinaryReply).reply(buffer)
            }
        }
    }
    /**
     * Insets are re-requested before the wrapped callback prepares the mode, so the decor is laid
     * out again whenever the action mode is prepared.
     */
    override fun prepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        (owner as ActivityDelegate).subDecor.requestApplyInsets()
        return (target as ActionModeCallback).prepareActionMode(mode, menu)
    }

    /**
     * `!!` throws `NullPointerException` when the camera metadata lacks the active array size key.
     */
    override fun getActiveArraySize(): Rect {
        val metadata = (target as CameraProperties).metadata
        val key = CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
        return metadata.get(key)!!
    }

    /**
     * `owner` must be a `Range` of numbers. Its upper bound is the largest zoom ratio that
     * `applyZoomRatio` accepts.
     */
    override fun getMaxZoomRatio(): Float {
        return ((owner as Range<*>).upper as Number).toFloat()
    }

    override fun getMinZoomRatio(): Float {
        return ((owner as Range<*>).lower as Number).toFloat()
    }

    /**
     * Sends transaction 1 to the map delegate and reads a `CameraPosition` from the reply. A
     * `RemoteException` is rethrown as `RemoteCallException` with code 11, the same wrapping every
     * map call below uses.
     */
    fun getCameraPosition(): CameraPosition? {
        try {
            val proxy = target as MapDelegate
            val parcel = proxy.transactForResult(proxy.obtainData(), 1)
            val position = ParcelHelper.readParcelable(parcel, CameraPosition.CREATOR) as CameraPosition?
            parcel.recycle()
            return position
        } catch (remoteException: RemoteException) {
            throw RemoteCallException(11, remoteException)
        }
    }

    /**
     * Transaction 26 returns a binder. `queryLocalInterface` returns the local object when the
     * service runs in this process; otherwise a proxy is built around the binder. A null binder
     * still produces a `BridgeHandler`, but one wrapping a null delegate.
     */
    fun getProjection(): BridgeHandler {
        try {
            val proxy = target as MapDelegate
            val parcel = proxy.transactForResult(proxy.obtainData(), 26)
            val binder = parcel.readStrongBinder()
            val delegate: ProjectionDelegate?
            if (binder == null) {
                delegate = null
            } else {
                val localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate")
                if (localInterface is ProjectionDelegate) {
                    delegate = localInterface
                } else {
                    delegate = ProjectionDelegate(binder, "com.google.android.gms.maps.internal.IProjectionDelegate", 4)
                }
            }
            parcel.recycle()
            return BridgeHandler(delegate, 10)
        } catch (remoteException: RemoteException) {
            throw RemoteCallException(11, remoteException)
        }
    }

    /**
     * The options are written into the request parcel before transaction 13. Unlike
     * `getProjection`, a null binder in the reply returns null instead of a wrapper.
     */
    fun getTileOverlay(tileOverlayOptions: TileOverlayOptions): TileOverlay? {
        try {
            val proxy = target as MapDelegate
            val parcel = proxy.obtainData()

            ParcelHelper.writeParcelable(parcel, tileOverlayOptions)
            val reply = proxy.transactForResult(parcel, 13)
            val binder = reply.readStrongBinder()
            val delegate: TileOverlayDelegate?
            if (binder == null) {
                delegate = null
            } else {
                val iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileOverlayDelegate")
                if (iInterface is TileOverlayDelegate) {
                    delegate = iInterface
                } else {
                    delegate = InterfaceProxy(binder, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate", 4)
                }
            }
            reply.recycle()
            var overlay: TileOverlay? = null
            delegate?.also {
                overlay = TileOverlay(it)
            }
            return overlay
        } catch (remoteException: RemoteException) {
            throw RemoteCallException(11, remoteException)
        }
    }

    /**
     * Transaction 25 runs only on the first call. The resulting handler is stored in `owner`, and
     * later calls return that same instance without a binder round trip. `owner` must be null or a
     * `ChannelHandler` beforehand, or the cast fails.
     */
    fun getUiSettings(): ChannelHandler {
        try {
            // Created once and cached in owner.
            if (owner as ChannelHandler? == null) {
                val proxy = target as MapDelegate
                val parcel = proxy.transactForResult(proxy.obtainData(), 25)
                val binder = parcel.readStrongBinder()
                val delegate: UiSettingsDelegate?
                if (binder == null) {
                    delegate = null
                } else {
                    val localInterface =
                        binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate")
                    if (localInterface is UiSettingsDelegate) {
                        delegate = localInterface
                    } else {
                        delegate = UiSettingsDelegate(binder, "com.google.android.gms.maps.internal.IUiSettingsDelegate", 4)
                    }
                }
                parcel.recycle()
                owner = ChannelHandler(delegate, 9)
            }
            return owner as ChannelHandler
        } catch (remoteException: RemoteException) {
            throw RemoteCallException(11, remoteException)
        }
    }

    /**
     * The flag is written as 1 or 0 and sent as transaction 18. This uses `transact` rather than
     * `transactForResult`, so no reply parcel is read.
     */
    fun setBooleanSetting(enabled: Boolean) {
        try {
            val proxy = target as MapDelegate
            val parcel = proxy.obtainData()
            parcel.writeInt(if (enabled) 1 else 0)
            proxy.transact(parcel, 18)
        } catch (remoteException: RemoteException) {
            throw RemoteCallException(11, remoteException)
        }
    }

    /**
     * Removes the zoom ratio key from the default request, and on API 34 (Upside Down Cake) and
     * later also the settings-override key, so both zoom-related parameters are cleared together.
     */
    override fun buildControlRequest(requestControl: RequestControl): PendingResult {

        val triggerKeys = arrayListOf<CaptureRequest.Key<*>>(CaptureRequest.CONTROL_ZOOM_RATIO)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            triggerKeys.add(CaptureRequest.CONTROL_SETTINGS_OVERRIDE)
        }

        return requestControl.removeParameters(triggerKeys, RequestType.DEFAULT)
    }

    /**
     * `require` throws `IllegalArgumentException` when the ratio lies outside [min, max]. For
     * example, with a range of 1.0 to 8.0, a value of 10.0 throws, while 1.0 and 8.0 are accepted.
     * `NaN` fails both comparisons and also throws.
     */
    override fun applyZoomRatio(zoomRatio: Float, requestControl: RequestControl): PendingResult {
        val minZoomRatio = getMinZoomRatio()
        require(
            zoomRatio <= getMaxZoomRatio() && minZoomRatio <= zoomRatio
        )
        val builder = mutableMapOf<CaptureRequest.Key<*>, Any>(CaptureRequest.CONTROL_ZOOM_RATIO to zoomRatio)
        val sdkInt = Build.VERSION.SDK_INT
        // The zoom settings override is added only on API 34 and later, and only when the camera
        // lists `CONTROL_SETTINGS_OVERRIDE_ZOOM` among its available overrides. Otherwise just the
        // ratio is set.
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val metadata = (target as CameraProperties).metadata
            if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val availableOverrides = metadata
                    .get(CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES)
                if (availableOverrides != null && availableOverrides.contains(CameraMetadata.CONTROL_SETTINGS_OVERRIDE_ZOOM)) {
                    builder[CaptureRequest.CONTROL_SETTINGS_OVERRIDE] = CameraMetadata.CONTROL_SETTINGS_OVERRIDE_ZOOM
                }
            }
        }
        return RequestControl.setParameters(requestControl, builder)
    }

    /**
     * Kind 11 serves a basic message channel: it decodes the message and hands the handler a
     * kind-10 `PluginHandler` (`owner` = this, `target` = the reply), whose `dispatchMessage`
     * encodes the answer. Every other kind serves a method channel and answers through a
     * `ResultReply`.
     */
    override fun handleMessage(message: ByteBuffer?, f: BinaryReply) {
        when (kind) {
            11 -> {
                val channel = owner as BasicChannel
                try {
                    (target as MessageHandler).onMessage(
                        channel.codec.decodeMessage(message),
                        PluginHandler(10, this, f)
                    )
                } catch (e: RuntimeException) {
                    Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
                    // After a handler failure the caller still receives a null reply, so the
                    // sender is not left waiting.
                    f.reply(null)
                }
            }
            else -> {
                val channel = target as MethodChannel
                // Decoding happens before the `try`, so only failures inside the handler are
                // turned into an error envelope.
                val call = channel.codec.decodeMethodCall(message)
                try {
                    (owner as MethodCallHandler).onMethodCall(call, ResultReply(2, this, f))
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e)
                    // The error envelope carries the exception message and the full stack trace as
                    // a string, encoded with this channel's codec.
                    f.reply(channel.codec.encodeErrorEnvelope(e.message, Log.getStackTraceString(e)))
                }
            }
        }
    }

    override fun handleActionItem(mode: ActionMode?, item: MenuItem?): Boolean {
        return (target as ActionModeCallback).handleActionItem(mode, item)
    }

    /**
     * Removes the location update callback before clearing the sink, so no update is delivered
     * after cancellation.
     */
    override fun onCancel() {
        (target as StreamPlugin).client.removeUpdates((target as StreamPlugin).updateCallback)
        (target as StreamPlugin).eventSink = null
    }

    /**
     * Delegates first, then cancels any pending popup show, fades the action mode view to
     * transparent, notifies the app callback, clears the stored mode and re-requests insets.
     * `actionMode` is cleared only after `onSupportActionModeFinished` has received it.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        (target as ActionModeCallback).onDestroyActionMode(mode)
        val delegate = owner as ActivityDelegate
        if (delegate.actionModePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup)
        }

        if (delegate.actionModeView != null) {
            // A running fade is cancelled before a new one starts. Otherwise two animators would
            // drive the same view's alpha.
            val animation = delegate.fadeAnimation
            if (animation != null) {
                animation.cancel()
            }

            val animator = ViewSupport.animate(delegate.actionModeView)
            animator.alpha(0.0f)
            delegate.fadeAnimation = animator
            // The new animator is stored as the current fade so a later destroy can cancel it. Its
            // listener gets this instance.
            animator.setListener(ActionModeFadeListener(this, 2))
        }
        (delegate.appCompatCallback as SupportCallback).onSupportActionModeFinished(delegate.actionMode)
        delegate.actionMode = null
        delegate.subDecor.requestApplyInsets()
        delegate.onActionModeDestroyed()
    }

    /**
     * Kind 14 handles a failed input buffer request for an `AudioSource`. Every other kind treats
     * `owner` as an `EncoderCallback`, removes the finished input from its encoder, and reports
     * error code 1 for `MediaCodec.CodecException` and 0 otherwise.
     */
    override fun onError(e: Throwable) {
        when (kind) {
            14 -> {
                val audioSource = owner as AudioSource
                // A provider that no longer matches the source's current one means the callback is
                // stale, so it is ignored without logging.
                if (audioSource.bufferProvider !== (target as BufferProvider)) {
                    return
                }
                Logger.d(
                    "AudioSource",
                    "Unable to get input buffer, the BufferProvider could be transitioning to INACTIVE state."
                )

                // `IllegalStateException` is only logged. Other errors reach the source callback
                // through its executor, and only when both the executor and the callback are set.
                if (e !is IllegalStateException) {
                    val executor = audioSource.callbackExecutor
                    val callback = audioSource.audioSourceCallback
                    if (executor != null && callback != null) {
                        executor.execute(DispatchTask(6, callback, e))
                    }
                }
            }
            else -> {
                val callback = owner as EncoderCallback
                callback.encoder.inputBuffers.remove(target as EncoderInput)
                if (e is MediaCodec.CodecException) {
                    callback.encoder.handleEncodeError(e.message, 1, e)
                } else {
                    callback.encoder.handleEncodeError(e.message, 0, e)
                }
            }
        }
    }


    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return (target as ActionModeCallback).onPrepareActionMode(mode, menu)
    }
    /**
     * Kind 14 fills an audio input buffer and requests the next one. Every other kind only removes
     * the completed input from the encoder's tracked inputs.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            14 -> {
                val inputBuffer = result as InputBuffer
                val source = owner as AudioSource

                // The buffer is cancelled, not submitted, once sending stops or the provider
                // changed. No further request is sent, which ends the read loop for that provider.
                if (!source.isSendingAudio || source.bufferProvider !== (target as BufferProvider)) {
                    inputBuffer.cancel()

                    return
                }

                var audioStream: AudioStream = source.silentStream
                // Reading starts from the silent stream. If the retry interval has elapsed since
                // `retryStartTimeNs`, starting the real stream is tried once. On success the
                // silent stream is stopped and silent mode is left. On failure the retry time is
                // reset, so the next attempt waits a full interval again.
                if (source.inSilentMode) {
                    // While in silent mode, retry starting the audio stream once the retry interval has passed.
                    StateChecks.checkState(null, source.retryStartTimeNs > 0L)
                    if (System.nanoTime() - source.retryStartTimeNs >= source.retryIntervalNs) {
                        StateChecks.checkState(null, source.inSilentMode)
                        try {
                            source.audioStream.start()
                            Logger.d("AudioSource", "Retry start AudioStream succeed")
                            source.silentStream.stop()
                            source.silentStream.started.set(false)
                            source.inSilentMode = false
                        } catch (f: AudioStreamException) {
                            Logger.e(
                                "AudioSource", "Retry start AudioStream failed",
                                f
                            )
                            source.retryStartTimeNs = System.nanoTime()
                        }
                    }
                }
                // Read from the real audio stream unless still in silent mode.
                if (!source.inSilentMode) {
                    audioStream = source.audioStream
                }
                // A buffer that was already submitted or cancelled cannot be filled. This throws
                // instead of reading into it.
                if (inputBuffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                val byteBuffer = inputBuffer.byteBuffer
                val bufferFilled = audioStream.read(byteBuffer)
                val size = bufferFilled.sizeInBytes
                val timestampNanos = bufferFilled.timestampNs
                if (size > 0) {
                    // Silence if muted.
                    if (source.isMuted) {
                        var zeros = source.zeroBytes
                        // Reallocate buffer if necessary.
                        if (zeros == null || zeros.size < size) {
                            zeros = ByteArray(size)
                            source.zeroBytes = zeros
                        }
                        val position = byteBuffer.position()
                        byteBuffer.put(zeros, 0, size)
                        byteBuffer.limit(byteBuffer.position()).position(position)
                    }

                    val listenerExecutor = source.callbackExecutor
                    // Amplitude is computed only when a callback executor exists and the buffer
                    // timestamp is at least 200 past the last amplitude timestamp, which throttles
                    // the work.
                    if (listenerExecutor != null
                        && timestampNanos - source.amplitudeTimestamp
                        >= 200L
                    ) {
                        source.amplitudeTimestamp = timestampNanos
                        val listener = source.audioSourceCallback
                        // For 16-bit PCM the amplitude is the peak absolute sample divided by
                        // `Short.MAX_VALUE`. For example, a peak of -16384 gives about 0.5. The
                        // short view starts at the byte buffer's position without moving it.
                        if (source.audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                            val buffer = byteBuffer.asShortBuffer()
                            var max = 0.0
                            while (buffer.hasRemaining()) {
                                max = Math.max(max, Math.abs(buffer.get().toDouble()))
                            }
                            source.audioAmplitude = max / Short.MAX_VALUE
                            if (listener != null) {
                                listenerExecutor.execute(DispatchTask(9, source, listener))
                            }
                        }
                    }

                    // Update buffer state.
                    byteBuffer.limit(byteBuffer.position() + size)
                    inputBuffer.setPresentationTimeUs(TimeUnit.NANOSECONDS.toMicros(timestampNanos))
                    inputBuffer.submit()
                } else {
                    Logger.w(
                        "AudioSource",
                        "Unable to read data from AudioStream."
                    )
                    inputBuffer.cancel()
                }

                // The next buffer is requested after both submit and cancel, so reading continues
                // even after an empty read.
                source.sendBufferRequest()
            }
            else -> {
                (owner as EncoderCallback).encoder.inputBuffers.remove(target as EncoderInput)
            }
        }
    }

    /**
     * The sink is stored before any checks, so the permission flow and later updates can emit to
     * it. With no activity an error is sent immediately. Without permission, the code only
     * requests it and returns, so updates do not start in that call.
     */
    override fun startListening(arg: Any?, events: EventSink) {
        val plugin = target as StreamPlugin
        plugin.eventSink = events
        if (plugin.activity == null) {
            events.error("NO_ACTIVITY", null)
            return
        }
        if (!plugin.hasPermission()) {
            plugin.requestPermission()
            return
        }
        plugin.startUpdates()
    }

    /**
     * Walks children between the indexes and tests each one's edges against the parent's edges
     * using the shared `BoundsCheck` in `owner`. The parent edges are read once per call, before
     * the loop.
     */
    fun findViewInRange(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = target as BoundsCallback
        val parentStartEdge = callback.getParentStart()
        val parentEndEdge = callback.getParentEnd()
        // The scan runs from fromIndex toward toIndex with toIndex excluded, stepping by one in
        // either direction. For example, 0 to 5 visits 0..4, and 4 to -1 visits 4..0.
        val step = if (toIndex > fromIndex) 1 else -1

        var acceptable: View? = null
        var i = fromIndex
        while (i != toIndex) {
            val child = callback.getChildAt(i)
            val start = callback.getChildStart(child)
            val end = callback.getChildEnd(child)

            val check = owner as BoundsCheck
            with(check) {
                parentStart = parentStartEdge
                parentEnd = parentEndEdge
                childStart = start
                childEnd = end
                // A match on the preferred flags wins at once and ends the scan.
                if (preferredFlags != 0) {
                    flags = preferredFlags
                    if (check.matches()) return child
                }
                if (acceptableFlags != 0) {
                    flags = acceptableFlags
                    // A match on the acceptable flags is only remembered. Later matches overwrite it,
                    // so the last one in scan order is kept.
                    if (check.matches()) acceptable = child
                }
            }
            i += step
        }

        // With no acceptable flags and no preferred match, the result is null even if children
        // were visited.
        return if (acceptableFlags != 0) acceptable else null
    }

    /**
     * Uses `elapsedRealtimeNanos`, which keeps counting during deep sleep, unlike
     * `targetUptimeMicros`. The microsecond value is passed through the same `Converter`.
     */
    fun elapsedRealtimeMicros(): Long {
        val micros = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos())
        return (target as Converter).apply(micros) as Long
    }

    /**
     * On the first call it builds a map from backend name to class name out of the discovery
     * service's metadata and caches it in `owner`. Every call then instantiates the named class by
     * reflection through its no-argument constructor. An unknown name returns null.
     */
    fun getBackendFactory(name: String): CctBackendFactory? {
        if (owner == null) {
            val context = target as Context

            var metadata: BaseBundle?
            try {
                // Get metadata
                val packageManager = context.packageManager

                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    metadata = null
                } else {
                    val info
                    = packageManager.getServiceInfo(
                        ComponentName(
                            context,
                            TransportBackendDiscovery::class.java
                        ), PackageManager.GET_META_DATA
                    )
                    metadata = if (info == null) {
                        Log.w(
                            "BackendRegistry",
                            "TransportBackendDiscovery has no service info."
                        )
                        null
                    } else {
                        info.metaData
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                metadata = null
            }

            // If can't get instructions on how to load backends, can't do anything more.
            if (metadata == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )

                // The empty map is cached as well, so a failed metadata lookup is not retried and
                // every later name lookup returns null.
                owner = Collections.EMPTY_MAP
            } else {

                // Parse metadata into a map and cache it.
                val map: MutableMap<String, String> = HashMap()
                // Only string values under keys starting with "backend:" count. Each
                // comma-separated, trimmed, non-empty name maps to the key without its 8-character
                // prefix. For example, key "backend:p.Q" with value "a, b" gives a→"p.Q" and
                // b→"p.Q". A name that appears under several keys keeps the last key visited.
                for (key in metadata.keySet()) {
                    val rawClass = metadata[key]
                    if (rawClass is String && key.startsWith("backend:")) {
                        for (backendName in rawClass.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()) {
                            val trimmedBackendName: String = backendName.trim { it <= ' ' }
                            if (!trimmedBackendName.isEmpty()) {
                                map[trimmedBackendName] = key.substring(8)
                            }
                        }
                    }
                }
                owner = map
            }
        }

        val className = (owner as Map<*, *>)[name] as String? ?: return null

        // Each listed reflection failure is logged and falls through to the null return, so
        // callers see a missing backend rather than an exception.
        try {
            val clazz = Class.forName(className).asSubclass(CctBackendFactory::class.java)
            return clazz.getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
        }

        return null
    }
}
