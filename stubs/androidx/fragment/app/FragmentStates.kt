// Stands in for androidx.fragment's saved-state records (obfuscated names) that
// app.parcel.ParcelCreator reads: back-stack records, back-stack state, launch info, manager
// state and fragment state.
package androidx.fragment.app

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

/** A back-stack record. Wire: name String, index int. */
class b_2(parcel: Parcel) {
    @JvmField val name: String? = parcel.readString()
    @JvmField val index = parcel.readInt()

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreator(16) as Parcelable.Creator<b_2>
    }
}

/** A saved back stack. Wire: fragment ids (string list), then its records (typed list of b_2). */
class c_2(parcel: Parcel) {
    @JvmField val ids: ArrayList<String>? = parcel.createStringArrayList()
    @JvmField val records: ArrayList<b_2>? = parcel.createTypedArrayList(b_2.CREATOR)

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreator(17) as Parcelable.Creator<c_2>
    }
}

/** A launched-for-result fragment: who (d) and request code (e). */
class e0_2 {
    @JvmField var d: String? = null
    @JvmField var e = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreator(18) as Parcelable.Creator<e0_2>
    }
}

/** The fragment manager's state. */
class k0_2 {
    @JvmField var d: ArrayList<String>? = null
    @JvmField var e: ArrayList<String>? = null
    @JvmField var k: Array<b_2>? = null
    @JvmField var n = 0
    @JvmField var p: String? = null
    @JvmField var q: ArrayList<String>? = null
    @JvmField var r: ArrayList<c_2>? = null
    @JvmField var t: ArrayList<e0_2>? = null

    companion object { @JvmField val CREATOR = ParcelCreator(19) }
}

/** One fragment's state. Wire: class name, who (Strings), id int, arguments Bundle. */
class o0_2(parcel: Parcel) {
    @JvmField val className: String? = parcel.readString()
    @JvmField val who: String? = parcel.readString()
    @JvmField val id = parcel.readInt()
    @JvmField val arguments: Bundle? = parcel.readBundle(o0_2::class.java.classLoader)

    companion object { @JvmField val CREATOR = ParcelCreator(20) }
}
