/*
 * Declares holders for location, session, geofence and status messages, each with a CREATOR that
 * ParcelCreator builds from its own integer. The holders nest: a SessionRequest carries
 * LocationRequestOptions, which carry a LocationRequest and its modifiers. A GeofenceRequest
 * carries a list of GeofenceItem and possibly another GeofenceRequest.
 */
package locationrequest

import android.app.PendingIntent
import android.os.IBinder
import app.parcel.ParcelCreator
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import geofence.GeofenceItem
import modifier.RequestModifier

class PendingRequest(
    @JvmField val id: Int, @JvmField val callback: IBinder?, @JvmField val callingPackage: IBinder?,
    @JvmField val intent: PendingIntent?, @JvmField val tag: String?,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(22) }
}

class LocationRequestOptions(
    @JvmField val request: LocationRequest?, @JvmField val modifiers: List<RequestModifier>?,
    @JvmField val flag1: Boolean, @JvmField val flag2: Boolean, @JvmField val flag3: Boolean, @JvmField val flag4: Boolean,
    @JvmField val expiration: Long,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(23) }
}

class SessionRequest(
    @JvmField val version: Int, @JvmField val options: LocationRequestOptions?, @JvmField val b1: IBinder?,
    @JvmField val b2: IBinder?, @JvmField val intent: PendingIntent?, @JvmField val b3: IBinder?, @JvmField val pkg: String?,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(24) }
}

/**
 * transition has this same type, so one request can nest another, and a null transition ends the
 * chain.
 */
class GeofenceRequest(
    @JvmField val version: Int, @JvmField val packageName: String?, @JvmField val tag: String?, @JvmField val requestId: String?,
    @JvmField val fences: List<GeofenceItem>?, @JvmField val transition: GeofenceRequest?,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(25) }
}

class StatusResult(@JvmField val status: Status?) {
    companion object { @JvmField val CREATOR = ParcelCreator(26) }
}
