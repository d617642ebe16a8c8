// Stand-in for an obfuscated helper of the Flutter engine's text-input plugin
// (io.flutter.plugin.editing), which is not served here. On API 33+ the plugin takes over text
// input for the view, so the view's own stylus handwriting is turned off.
package io.flutter.plugin.editing

import android.view.View

object f_2 {
    @JvmStatic
    fun j(view: View) {
        view.setAutoHandwritingEnabled(false)
    }
}
