/*
 * Contract an action mode's owner implements to prepare its menu, handle item taps and learn when
 * the mode is destroyed.
 */
package actionmode

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/** Callbacks of a contextual action mode. */
interface ActionModeCallback {
    fun prepareActionMode(mode: ActionMode?, menu: Menu?): Boolean

    fun handleActionItem(mode: ActionMode?, item: MenuItem?): Boolean

    fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean

    fun onDestroyActionMode(mode: ActionMode?)
}
