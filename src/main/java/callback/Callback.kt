package callback

import android.os.IBinder
import android.os.IInterface
import app.parcel.ParcelCreator

/** A callback a service calls back on, local or through a binder. */
interface ServiceCallback : IInterface {
    companion object {
        const val DESCRIPTOR = "callback.ServiceCallback"
    }
}

/** Stands for a [ServiceCallback] that lives behind a remote binder. */
class CallbackProxy : ServiceCallback {
    lateinit var remote: IBinder

    override fun asBinder() = remote
}

class CallbackHolder {
    @JvmField var callback: ServiceCallback? = null

    companion object { @JvmField val CREATOR = ParcelCreator(21) }
}
