/*
 * Holders and two code-backed enums, each with a CREATOR built by ParcelCreator. Every CREATOR
 * gets its own number, from 0 to 11. The enum lookups throw a checked exception for a code no
 * constant has.
 */
package app.parcel

import android.os.Parcelable

class ByteArrayPair(@JvmField val bytes: ByteArray?, @JvmField val blob: ByteArray?) {
    companion object { @JvmField val CREATOR = ParcelCreator(0) }
}

class BytesWithFlag(@JvmField val bytes: ByteArray?, @JvmField val flag: Boolean) {
    companion object { @JvmField val CREATOR = ParcelCreator(1) }
}

class FiveBlobs(
    @JvmField val s1: ByteArray?, @JvmField val s2: ByteArray?, @JvmField val s3: ByteArray?,
    @JvmField val s4: ByteArray?, @JvmField val s5: ByteArray?,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(2) }
}

class BlobsWithStrings(
    @JvmField val bytes: ByteArray?, @JvmField val blob1: ByteArray?, @JvmField val blob2: ByteArray?,
    @JvmField val strings: Array<String>?,
) {
    companion object { @JvmField val CREATOR = ParcelCreator(3) }
}

class IdNameCount(@JvmField val id: Int, @JvmField val name: String?, @JvmField val count: Int) {
    companion object { @JvmField val CREATOR = ParcelCreator(4) }
}

/**
 * flag is a nullable Boolean, so it has three states: true, false or absent.
 */
class StringsWithFlag(@JvmField val p1: String?, @JvmField val flag: Boolean?, @JvmField val p2: String?, @JvmField val p3: String?) {
    companion object { @JvmField val CREATOR = ParcelCreator(5) }
}

/** Thrown by [IntCodeEnum.fromCode] for a code no constant has. */
class UnknownCodeException(code: Int) : Exception("Unknown code $code")

/**
 * fromCode scans entries, so fromCode(2) gives SECOND and fromCode(3) throws UnknownCodeException.
 */
enum class IntCodeEnum(@JvmField val code: Int) {
    NONE(0), FIRST(1), SECOND(2);

    companion object {
        @JvmField val CREATOR = ParcelCreator(6)

        @JvmStatic
        @Throws(UnknownCodeException::class)
        fun fromCode(code: Int) = entries.firstOrNull { it.code == code } ?: throw UnknownCodeException(code)
    }
}

class TimedBlobs(@JvmField val time: Long, @JvmField val blob1: ByteArray?, @JvmField val blob2: ByteArray?, @JvmField val blob3: ByteArray?) {
    companion object {
        /**
         * Typed as Parcelable.Creator<TimedBlobs> so callers get TimedBlobs without casting; the
         * cast itself is unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR = ParcelCreator(7) as Parcelable.Creator<TimedBlobs>
    }
}

/**
 * Each item carries a timestamp and three optional blobs.
 */
class ItemList(@JvmField val items: List<TimedBlobs>?) {
    companion object { @JvmField val CREATOR = ParcelCreator(8) }
}

class BoolHolder(@JvmField val value: Boolean) {
    companion object { @JvmField val CREATOR = ParcelCreator(9) }
}

/** Thrown by [ParsedEnum.parse] for a code no constant has. */
class ParseFailure(code: Int) : Exception("Cannot parse $code")

/**
 * Same codes as IntCodeEnum, but a failed lookup throws ParseFailure; parse(-1), for example,
 * throws.
 */
enum class ParsedEnum(@JvmField val code: Int) {
    NONE(0), FIRST(1), SECOND(2);

    companion object {
        @JvmField val CREATOR = ParcelCreator(10)

        @JvmStatic
        @Throws(ParseFailure::class)
        fun parse(code: Int) = entries.firstOrNull { it.code == code } ?: throw ParseFailure(code)
    }
}

class StringHolder(@JvmField val text: String?) {
    companion object { @JvmField val CREATOR = ParcelCreator(11) }
}
