// Stands in for Play services' location types (com.google.android.gms.location): LocationRequest,
// which the location client is handed, and LocationAvailability, read by app.parcel.ParcelCreator.
package com.google.android.gms.location

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import locationstatus.LocationSample

class LocationRequest(
    @JvmField val priority: Int,
    @JvmField val intervalMillis: Long,
    @JvmField val minUpdateIntervalMillis: Long,
    @JvmField val durationMillis: Long,
    @JvmField val maxUpdateAgeMillis: Long,
    @JvmField val granularity: Int,
    @JvmField val throttleBehavior: Int,
    @JvmField val bypass: Boolean,
    @JvmField val maxUpdates: Int,
    @JvmField val moduleId: String?,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * This stub writes its fields as bare values in a fixed order, which CREATOR reads back in the
     * same order. Play services' LocationRequest is a SafeParcelable, written with field headers
     * instead.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(priority)
        dest.writeLong(intervalMillis)
        dest.writeLong(minUpdateIntervalMillis)
        dest.writeLong(durationMillis)
        dest.writeLong(maxUpdateAgeMillis)
        dest.writeInt(granularity)
        dest.writeInt(throttleBehavior)
        dest.writeBoolean(bypass)
        dest.writeInt(maxUpdates)
        dest.writeString(moduleId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationRequest> {
            override fun createFromParcel(p: Parcel) = LocationRequest(
                p.readInt(), p.readLong(), p.readLong(), p.readLong(), p.readLong(), p.readInt(), p.readInt(),
                p.readBoolean(), p.readInt(), p.readString(),
            )

            override fun newArray(size: Int) = arrayOfNulls<LocationRequest>(size)
        }
    }
}

class LocationAvailability(
    @JvmField val cacheAge: Int, @JvmField val currentLocationMaxAge: Int, @JvmField val deviceSyncMaxAge: Int,
    @JvmField val pending: Long, @JvmField val samples: Array<LocationSample>?,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(29) }
}
