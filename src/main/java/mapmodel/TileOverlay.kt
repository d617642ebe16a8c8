package mapmodel

import android.os.Parcel
import android.os.Parcelable
import parcels.TileOverlayDelegate

/** Handle to a tile overlay on a map. */
class TileOverlay(@JvmField val delegate: TileOverlayDelegate)

/** Options of a new tile overlay. */
class TileOverlayOptions(@JvmField val zIndex: Float, @JvmField val visible: Boolean) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(zIndex)
        dest.writeInt(if (visible) 1 else 0)
    }
}
