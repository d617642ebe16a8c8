// Stands in for the Play services location service behind the location client's binder. It answers
// current location (87, 92) and update (88) requests by sending [location] to the callback binder it
// is given (transaction 1), removes update callbacks (89), and hands out a cancel [token]; it
// records the transaction [codes] and the [cancels] of the token.
package com.google.android.gms.internal.location

import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.location.LocationRequest
import parcels.ParcelHelper

open class LocationServiceHost(@JvmField var location: Location) : Binder() {
    @JvmField
    val codes = ArrayList<Int>()
    @JvmField
    val callbacks = ArrayList<IBinder>()
    @JvmField
    var cancels = 0
    @JvmField
    val token = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            cancels++
            return true
        }
    }

    init {
        attachInterface(null, "com.google.android.gms.location.internal.IGoogleLocationManagerService")
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(interfaceDescriptor!!)
        codes.add(code)
        if (code != 89 && data.readInt() != 0) {
            if (code == 88) LocationRequest.CREATOR.createFromParcel(data) else k3.a_2.CREATOR.createFromParcel(data)
        }
        if (code == 92) {
            data.readInt()
            data.readInt()
            data.readValue(null)
        }
        val callback = data.readStrongBinder()
        reply?.writeNoException()
        if (code == 89) {
            callbacks.remove(callback)
            return true
        }
        if (code == 88) callbacks.add(callback) else reply?.writeStrongBinder(token)
        val out = Parcel.obtain()
        ParcelHelper.writeParcelable(out, location)
        callback.transact(FIRST_CALL_TRANSACTION, out, null, 0)
        out.recycle()
        return true
    }
}
