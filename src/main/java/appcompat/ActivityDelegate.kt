package appcompat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ActionMode
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.Window
import android.widget.PopupWindow

/** Told when the activity's action mode has finished. */
interface SupportCallback {
    fun onSupportActionModeFinished(mode: ActionMode?)
}

/** An activity's action-mode state: its views, popup, fade and the running mode. */
class ActivityDelegate(
    @JvmField val window: Window,
    @JvmField val subDecor: View,
    @JvmField val appCompatCallback: Any?
) {
    @JvmField
    var actionModePopup: PopupWindow? = null
    @JvmField
    val showActionModePopup = Runnable {
        actionModePopup?.showAtLocation(subDecor, 0, 0, 0)
    }
    @JvmField
    var actionModeView: View? = null
    @JvmField
    var fadeAnimation: ViewPropertyAnimator? = null
    @JvmField
    var actionMode: ActionMode? = null
    /** Whether back presses go to the action mode rather than to the activity. */
    @JvmField
    var handlesBack = false

    fun onActionModeDestroyed() {
        handlesBack = actionMode != null
    }
}

/** Kind 2: at the end of the action-mode fade, hides the action-mode view and dismisses its popup. */
class ActionModeFadeListener(@JvmField val owner: Any?, @JvmField val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val delegate = (owner as flutter.bridge.PluginHandler).owner as ActivityDelegate
        delegate.actionModeView?.visibility = View.GONE
        delegate.actionModePopup?.dismiss()
        delegate.fadeAnimation?.setListener(null)
        delegate.fadeAnimation = null
    }
}
