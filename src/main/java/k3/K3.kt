package k3

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.LocationRequest

/**
 * Current-location request: priority [k], duration [n], maximum location age [e], granularity
 * [d], bypass [p], module id [r], throttle behaviour [q].
 */
class a_2(
    @JvmField val k: Int, @JvmField val n: Long, @JvmField val e: Long, @JvmField val d: Int,
    @JvmField val p: Boolean, @JvmField val r: String?, @JvmField val q: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(k)
        dest.writeLong(n)
        dest.writeLong(e)
        dest.writeInt(d)
        dest.writeBoolean(p)
        dest.writeString(r)
        dest.writeInt(q)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<a_2> {
            override fun createFromParcel(s: Parcel) =
                a_2(s.readInt(), s.readLong(), s.readLong(), s.readInt(), s.readBoolean(), s.readString(), s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<a_2>(size)
        }
    }
}

/**
 * Builds a [LocationRequest] with interval [i] and priority [j]: field c minimum update interval,
 * [e] duration, b() maximum location age, c() granularity, [l] bypass, [k] throttle behaviour,
 * [h] a single update, [m] module id.
 */
class c_2(@JvmField val i: Long, @JvmField val j: Int) {
    @JvmField
    var c = i
    @JvmField
    var e = Long.MAX_VALUE
    @JvmField
    var l = false
    @JvmField
    var k = 0
    @JvmField
    var h = false
    @JvmField
    var m: String? = null
    private var maxAge = 0L
    private var granularity = 0

    fun b(x: Long) {
        maxAge = x
    }

    fun c(x: Int) {
        granularity = x
    }

    fun a() = LocationRequest(j, i, c, e, maxAge, granularity, k, l, if (h) 1 else Int.MAX_VALUE, m)
}
