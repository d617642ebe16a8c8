package geofence

import parcelio.creator

/** Wire: requestId String, latitude, longitude (doubles), radius float. */
class GeofenceItem(@JvmField val requestId: String?, @JvmField val latitude: Double, @JvmField val longitude: Double, @JvmField val radius: Float) {
    companion object {
        @JvmField val CREATOR = creator { GeofenceItem(it.readString(), it.readDouble(), it.readDouble(), it.readFloat()) }
    }
}
