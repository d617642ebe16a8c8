/*
 * Plain holders for an activity result (code plus intent) and for an intent-sender launch request,
 * each exposing a CREATOR.
 */
package activityresult

import android.content.Intent
import android.content.IntentSender
import app.parcel.ParcelCreator

class IntentHolder(@JvmField val code: Int, @JvmField val intent: Intent?) {
    /**
     * The two creators differ only by the number given to ParcelCreator.
     */
    companion object { @JvmField val CREATOR = ParcelCreator(27) }
}

class SenderIntentHolder(
    @JvmField val sender: IntentSender, @JvmField val fillInIntent: Intent?,
    @JvmField val requestCode: Int, @JvmField val flags: Int,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(28) }
}
