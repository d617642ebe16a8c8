// Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model), not served here:
// the camera's target, zoom, tilt and bearing, as the maps service sends it in a parcel.
package com.google.android.gms.maps.model

import android.os.Parcel
import android.os.Parcelable

class CameraPosition(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val zoom: Float,
    @JvmField val tilt: Float,
    @JvmField val bearing: Float
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeFloat(zoom)
        dest.writeFloat(tilt)
        dest.writeFloat(bearing)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CameraPosition> {
            override fun createFromParcel(p: Parcel) =
                CameraPosition(p.readDouble(), p.readDouble(), p.readFloat(), p.readFloat(), p.readFloat())

            override fun newArray(size: Int) = arrayOfNulls<CameraPosition>(size)
        }
    }
}
