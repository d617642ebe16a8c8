package maps

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException

/** Proxy for a remote map's projection. */
class ProjectionDelegate(private val remote: IBinder, @JvmField val descriptor: String, @JvmField val kind: Int) :
    IInterface {
    override fun asBinder(): IBinder = remote
}

/** Proxy for a remote map's UI settings. */
class UiSettingsDelegate(private val remote: IBinder, @JvmField val descriptor: String, @JvmField val kind: Int) :
    IInterface {
    override fun asBinder(): IBinder = remote
}

/** Proxy for the map delegate behind [remote]; requests carry [descriptor] as interface token. */
class MapDelegate(private val remote: IBinder, private val descriptor: String) {
    fun obtainData(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    /** Sends [data] as transaction [code] and returns the reply, whose remote exception, if any, is thrown. */
    @Throws(RemoteException::class)
    fun transactForResult(data: Parcel, code: Int): Parcel {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } catch (e: Exception) {
            reply.recycle()
            throw e
        } finally {
            data.recycle()
        }
        return reply
    }

    @Throws(RemoteException::class)
    fun transact(data: Parcel, code: Int) {
        transactForResult(data, code).recycle()
    }
}
