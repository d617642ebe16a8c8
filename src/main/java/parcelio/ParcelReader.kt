package parcelio

import android.os.Parcel
import android.os.Parcelable

/**
 * Reads the header-framed format. An object starts with a header int whose low 16 bits are
 * [OBJECT_ID]; a field starts with an int whose low 16 bits are its id. In both, the high 16 bits
 * hold the payload size, or 0xFFFF when the size follows in an int of its own.
 */
object ParcelReader {
    private const val OBJECT_ID = 0x4F45

    /** Returns the absolute end offset of the object that starts here. */
    fun readHeader(parcel: Parcel): Int {
        val header = parcel.readInt()
        check(header and 0xFFFF == OBJECT_ID) { "Expected object header, got 0x${Integer.toHexString(header)}" }
        val size = readSize(parcel, header)
        val end = parcel.dataPosition() + size
        check(size >= 0 && end <= parcel.dataSize()) { "Object size $size past the parcel's end" }
        return end
    }

    fun finishHeader(parcel: Parcel, end: Int) =
        check(parcel.dataPosition() == end) { "Object ends at ${parcel.dataPosition()}, expected $end" }

    fun readSize(parcel: Parcel, field: Int): Int =
        if (field and -0x10000 != -0x10000) field ushr 16 else parcel.readInt()

    fun checkSize(parcel: Parcel, size: Int, expected: Int) =
        check(size == expected) { "Field at ${parcel.dataPosition()} has size $size, expected $expected" }

    fun skipField(parcel: Parcel, field: Int) {
        val size = readSize(parcel, field)
        parcel.setDataPosition(parcel.dataPosition() + size)
    }

    private inline fun <T> fixed(parcel: Parcel, field: Int, size: Int, read: Parcel.() -> T): T {
        checkSize(parcel, readSize(parcel, field), size)
        return parcel.read()
    }

    fun readBoolean(parcel: Parcel, field: Int) = fixed(parcel, field, 4) { readInt() != 0 }

    fun readIntField(parcel: Parcel, field: Int) = fixed(parcel, field, 4) { readInt() }

    fun readLong(parcel: Parcel, field: Int) = fixed(parcel, field, 8) { readLong() }

    /** A payload of any length; size 0 reads as null. The position ends right after the payload. */
    private inline fun <T> payload(parcel: Parcel, field: Int, read: Parcel.() -> T): T? {
        val size = readSize(parcel, field)
        if (size == 0) return null
        val start = parcel.dataPosition()
        return parcel.read().also { parcel.setDataPosition(start + size) }
    }

    fun readByteArray(parcel: Parcel, field: Int) = payload(parcel, field) { createByteArray() }

    fun readString(parcel: Parcel, field: Int) = payload(parcel, field) { readString() }

    fun readStringArray(parcel: Parcel, field: Int): Array<String>? = payload(parcel, field) { createStringArray() }

    fun readBinder(parcel: Parcel, field: Int) = payload(parcel, field) { readStrongBinder() }

    fun <T> readParcelable(parcel: Parcel, field: Int, creator: Parcelable.Creator<T>) =
        payload(parcel, field) { creator.createFromParcel(this) }

    fun <T> readTypedList(parcel: Parcel, field: Int, creator: Parcelable.Creator<T>) =
        payload(parcel, field) { createTypedArrayList(creator) }

    fun <T> readTypedArray(parcel: Parcel, field: Int, creator: Parcelable.Creator<T>) =
        payload(parcel, field) { createTypedArray(creator) }
}

/** A creator for a type with a plain, unframed format. */
inline fun <reified T> creator(crossinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel) = read(parcel)

    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
