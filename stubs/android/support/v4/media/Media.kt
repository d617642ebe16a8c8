// Stands in for the support library's media compat types (android.support.v4.media) that
// app.parcel.ParcelCreator reads: browser items, descriptions, metadata, ratings.
package android.support.v4.media

import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import app.parcel.ParcelCreator

class MediaBrowserCompat {
    /** Wire: flags int, then a description in the framework MediaDescription format. */
    class MediaItem(parcel: Parcel) {
        @JvmField val flags = parcel.readInt()
        @JvmField val description = MediaDescriptionCompat.CREATOR.createFromParcel(parcel) as MediaDescriptionCompat?

        companion object { @JvmField val CREATOR = ParcelCreator(12) }
    }
}

class MediaDescriptionCompat(
    @JvmField val mediaId: String?, @JvmField val title: CharSequence?, @JvmField val subtitle: CharSequence?,
    @JvmField val description: CharSequence?, @JvmField val iconBitmap: Bitmap?, @JvmField val iconUri: Uri?,
    @JvmField val extras: Bundle?, @JvmField val mediaUri: Uri?,
) {
    /** The framework description this one was made from. */
    @JvmField var x: Any? = null

    companion object { @JvmField val CREATOR = ParcelCreator(13) }
}

/** Wire: one Bundle. */
class MediaMetadataCompat(parcel: Parcel) {
    @JvmField val bundle: Bundle? = parcel.readBundle(MediaMetadataCompat::class.java.classLoader)

    companion object { @JvmField val CREATOR = ParcelCreator(14) }
}

class RatingCompat(@JvmField val rating: Float, @JvmField val type: Int) {
    companion object { @JvmField val CREATOR = ParcelCreator(15) }
}

/** Getters of a framework MediaDescription. */
object a_2 {
    fun c(d: MediaDescription) = d.description
    fun d(d: MediaDescription) = d.extras
    fun e(d: MediaDescription) = d.iconBitmap
    fun f(d: MediaDescription) = d.iconUri
    fun g(d: MediaDescription) = d.mediaId
    fun h(d: MediaDescription) = d.subtitle
    fun i(d: MediaDescription) = d.title
}

object b_2 {
    fun a(d: MediaDescription) = d.mediaUri
}
