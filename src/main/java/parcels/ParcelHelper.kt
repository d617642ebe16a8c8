package parcels

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable

/** The tile-overlay binder interface. */
interface TileOverlayDelegate : IInterface

/** Proxy for a remote tile-overlay delegate behind [remote]. */
class InterfaceProxy(private val remote: IBinder, @JvmField val descriptor: String, @JvmField val kind: Int) :
    TileOverlayDelegate {
    override fun asBinder(): IBinder = remote
}

/** A parcelable written as a presence flag (1 or 0) followed by its contents. */
object ParcelHelper {
    @JvmStatic
    fun <T> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? =
        if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)

    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
