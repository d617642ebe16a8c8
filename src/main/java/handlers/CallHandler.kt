package handlers

import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodResult
import flutter.bridge.PluginHandler
import org.json.JSONArray

/**
 * Kind 29: the platform channel, answering the system UI settings with their parsed values;
 * kind 28: the localization channel, with no strings bound.
 */
class CallHandler(@JvmField val owner: Any?, @JvmField val kind: Int) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val handler = owner as PluginHandler
        try {
            when (if (kind == 29) call.method else "") {
                "SystemChrome.setEnabledSystemUIOverlays" ->
                    result.success(PluginHandler.parseOverlays(handler, call.arguments as JSONArray).map { it.name })
                "SystemChrome.setEnabledSystemUIMode" ->
                    result.success(PluginHandler.parseSystemUiMode(handler, call.arguments as String).name)
                else -> result.notImplemented()
            }
        } catch (e: NoSuchFieldException) {
            result.error("error", e.message, null)
        }
    }
}
