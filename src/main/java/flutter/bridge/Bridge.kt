package flutter.bridge

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import platform.PlatformApi

private fun <E> Array<E>.decode(value: String, encoded: (E) -> String): E =
    firstOrNull { encoded(it) == value } ?: throw NoSuchFieldException("No such value: $value")

enum class SystemUiOverlay(private val encoded: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"), BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(value: String) = values().decode(value) { it.encoded }
    }
}

enum class SystemUiMode(private val encoded: String) {
    LEAN_BACK("SystemUiMode.leanBack"), IMMERSIVE("SystemUiMode.immersive"),
    IMMERSIVE_STICKY("SystemUiMode.immersiveSticky"), EDGE_TO_EDGE("SystemUiMode.edgeToEdge");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(value: String) = values().decode(value) { it.encoded }
    }
}

enum class Brightness(private val encoded: String) {
    LIGHT("Brightness.light"), DARK("Brightness.dark");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(value: String) = values().decode(value) { it.encoded }
    }
}

/** A settings message sent to the engine, numbered by [generation]. */
class ConfigEntry(@JvmField val generation: Int)

fun interface LazyProvider {
    fun get(): Any?
}

/**
 * Holds [owner] (see [get]) and passes channel calls to [delegate]: a method-call handler, or a
 * kind-7 [PluginHandler] (view and input method manager) for the text-input calls.
 */
class ChannelHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : MethodCallHandler {
    @JvmField
    var delegate: Any? = null

    fun get(): Any? = owner

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        when (val d = delegate) {
            is MethodCallHandler -> d.onMethodCall(call, result)
            is PluginHandler -> {
                val view = d.owner as View
                val imm = d.target as InputMethodManager
                when (call.method) {
                    "TextInput.show" -> {
                        view.requestFocus()
                        result.success(imm.showSoftInput(view, 0))
                    }
                    "TextInput.hide" -> result.success(imm.hideSoftInputFromWindow(view.applicationWindowToken, 0))
                    else -> result.notImplemented()
                }
            }
            else -> result.notImplemented()
        }
    }
}

/** Kind 9: the platform channel's calls to the bound [PlatformApi]; kind 1: the process-text calls. */
class ResultHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val handler = owner as PluginHandler
        if (kind == 9) {
            (handler.target as PlatformApi).onMethodCall(call, result)
        } else if (call.method == "ProcessText.queryTextActions") {
            // Activity class name to label, for every activity that can process plain text.
            val pm = handler.target as PackageManager
            val actions = HashMap<String, String>()
            val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            for (info in pm.queryIntentActivities(intent, 0)) {
                actions[info.activityInfo.name] = info.loadLabel(pm).toString()
            }
            result.success(actions)
        } else {
            result.notImplemented()
        }
    }
}

/** Kind 2: the platform-views channel; kind 10: a map projection. No views are registered with it. */
class BridgeHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) = result.notImplemented()
}
