package actionmode

import android.view.MenuItem
import menu.ActionMenu

typealias ActionMode = android.view.ActionMode

/** Callbacks of a contextual action mode. */
interface ActionModeCallback {
    fun prepareActionMode(mode: ActionMode?, menu: ActionMenu?): Boolean

    fun handleActionItem(mode: ActionMode?, item: MenuItem?): Boolean

    fun onPrepareActionMode(mode: ActionMode?, menu: ActionMenu?): Boolean

    fun onDestroyActionMode(mode: ActionMode?)
}
