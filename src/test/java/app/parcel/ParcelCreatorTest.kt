/*
 * Round-trips hand-written parcels through ParcelCreator, whose integer kind picks the type
 * created. f writes one long-form field header and fills in its size afterwards, and obj wraps
 * fields in an object header. raw starts a fresh parcel, rewinds it and calls createFromParcel,
 * and sp combines raw with obj. Tests check fields out of order, defaults for absent fields,
 * nested objects and typed lists, enum codes, binder callbacks and bad framing.
 */
package app.parcel

import activityresult.*
import android.content.*
import android.media.MediaDescription
import android.net.Uri
import android.os.*
import android.support.v4.media.*
import android.support.v4.media.MediaBrowserCompat.MediaItem
import androidx.fragment.app.k0_2
import callback.*
import com.google.android.gms.location.*
import locationrequest.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelCreatorTest {
    /**
     * Replaced by raw in every case, so each test reads only what it wrote.
     */
    private var p = Parcel.obtain()
    private val b = byteArrayOf(1, 2)
    private val ise = IllegalStateException::class.java

    /** Writes `id | 0xFFFF0000`, the body's size, then the body. */
    private fun f(id: Int, body: Parcel.() -> Unit) {
        // For example, f(1) { writeLong(7) } writes 0xFFFF0001, then 8, then the long.
        p.writeInt(id or -0x10000)
        val at = p.dataPosition()
        // Placeholder size, overwritten once the body's end is known; the 4 subtracted below is
        // this size word itself.
        p.writeInt(0)
        p.body()
        val end = p.dataPosition()
        p.setDataPosition(at)
        p.writeInt(end - at - 4)
        p.setDataPosition(end)
    }

    private fun obj(body: Parcel.() -> Unit) = f(0x4F45, body)

    @Suppress("UNCHECKED_CAST")
    private fun <T> raw(kind: Int, body: Parcel.() -> Unit): T {
        p = Parcel.obtain()
        p.body()
        p.setDataPosition(0)
        return ParcelCreator(kind).createFromParcel(p) as T
    }

    private fun <T> sp(kind: Int, body: Parcel.() -> Unit) = raw<T>(kind) { obj(body) }

    @Test
    fun blobRecords() {
        // Field 1 is a typed list: count 1, a present marker 1, then a nested object. Its field 1
        // gives time and its field 3 gives blob2; the absent field 2 leaves blob1 null.
        val t = sp<ItemList>(8) { f(1) { writeInt(1); writeInt(1); obj { f(1) { writeLong(7) }; f(3) { writeByteArray(b) } } } }.items!![0]
        assertEquals(listOf(7L, null), listOf(t.time, t.blob1))
        assertArrayEquals(b, t.blob2)
        // Fields are accepted out of numeric order.
        val w = sp<BytesWithFlag>(1) { f(2) { writeByteArray(b) }; f(1) { writeInt(1) } }
        assertTrue(w.flag)
        assertArrayEquals(b, w.bytes)
        assertArrayEquals(arrayOf("x"), sp<BlobsWithStrings>(3) { f(5) { writeStringArray(arrayOf("x")) } }.strings)
    }

    @Test
    fun smallHolders() {
        val n = sp<IdNameCount>(4) { f(2) { writeInt(5) }; f(3) { writeString("n") }; f(4) { writeInt(9) } }
        assertEquals(listOf(5, "n", 9), listOf(n.id, n.name, n.count))
        // An empty field 3 reads as a null flag, while a four-byte 0 reads as false.
        val s = sp<StringsWithFlag>(5) { f(2) { writeString("a") }; f(3) {}; f(5) { writeString("c") } }
        assertEquals(listOf("a", null, null, "c"), listOf(s.p1, s.flag, s.p2, s.p3))
        assertEquals(false, sp<StringsWithFlag>(5) { f(3) { writeInt(0) } }.flag)
        // Short-form field header.
        assertTrue(sp<BoolHolder>(9) { writeInt(4 shl 16 or 1); writeInt(1) }.value)
    }

    @Test
    fun intCodedEnums() {
        assertEquals(IntCodeEnum.SECOND, raw(6) { writeInt(2) })
        assertEquals(ParsedEnum.FIRST, raw(10) { writeInt(1) })
        // Unknown codes are wrapped: kind 6 in a RuntimeException around UnknownCodeException,
        // kind 10 in an IllegalArgumentException around ParseFailure.
        assertTrue(assertThrows(RuntimeException::class.java) { raw<Any>(6) { writeInt(9) } }.cause is UnknownCodeException)
        assertTrue(assertThrows(IllegalArgumentException::class.java) { raw<Any>(10) { writeInt(-1) } }.cause is ParseFailure)
    }

    @Test
    fun mediaCompatTypes() {
        val uri = Uri.parse("content://m")
        // Writes a framework MediaDescription whose media URI is Uri.EMPTY and whose extras hold
        // the given compat keys, then reads it back as kind 13.
        fun desc(vararg keys: String) = raw<MediaDescriptionCompat>(13) {
            val x = Bundle()
            for (k in keys) x.putParcelable("android.support.v4.media.description.$k", uri)
            MediaDescription.Builder().setMediaId("id").setMediaUri(Uri.EMPTY).setExtras(x).build().writeToParcel(this, 0)
        }
        // The MEDIA_URI extra replaces the media URI, and the null-bundle flag leaves extras null.
        val d = desc("MEDIA_URI", "NULL_BUNDLE_FLAG")
        assertEquals(listOf("id", uri, null), listOf(d.mediaId, d.mediaUri, d.extras))
        assertTrue(d.x is MediaDescription)
        // Only the unrelated key k stays in extras; without a MEDIA_URI key, the framework URI is
        // kept.
        assertEquals(1, desc("MEDIA_URI", "k").extras!!.size())
        assertEquals(Uri.EMPTY, desc("k").mediaUri)
        val item = raw<MediaItem>(12) { writeInt(2); MediaDescription.Builder().setTitle("t").build().writeToParcel(this, 0) }
        assertEquals(listOf(2, "t"), listOf(item.flags, item.description!!.title))
        assertEquals(0.5f, raw<RatingCompat>(15) { writeInt(5); writeFloat(0.5f) }.rating)
    }

    @Test
    fun fragmentStatesInWriterOrder() {
        val m = raw<k0_2>(19) {
            writeStringList(listOf("a")); writeStringList(null)
            writeInt(1); writeInt(1); writeString("rec"); writeInt(4)
            writeInt(7); writeString("p"); writeStringList(listOf("q"))
            writeInt(1); writeInt(1); writeStringList(listOf("f")); writeInt(0)
            // Fields are read in the order written, and each typed list is its count, a present
            // marker, then the element.
            writeInt(1); writeInt(1); writeString("who"); writeInt(3)
        }
        assertEquals(listOf(listOf("a"), null, "rec", 4, 7, "p", listOf("q")), listOf(m.d, m.e, m.k!![0].name, m.k!![0].index, m.n, m.p, m.q))
        assertEquals(listOf(listOf("f"), "who", 3), listOf(m.r!![0].ids, m.t!![0].d, m.t!![0].e))
    }

    @Test
    fun callbackHolder() {
        // A local binder that answers for the descriptor comes back as itself.
        val local = object : Binder(), ServiceCallback { override fun asBinder() = this }
        local.attachInterface(local, ServiceCallback.DESCRIPTOR)
        assertSame(local, raw<CallbackHolder>(21) { writeStrongBinder(local) }.callback)
        val remote = Binder()
        // A plain binder is wrapped in a CallbackProxy; a null binder gives a null callback.
        assertSame(remote, (raw<CallbackHolder>(21) { writeStrongBinder(remote) }.callback as CallbackProxy).remote)
        assertNull(raw<CallbackHolder>(21) { writeStrongBinder(null) }.callback)
    }

    @Test
    fun locationRequests() {
        val bn = Binder()
        assertSame(bn, sp<PendingRequest>(22) { f(3) { writeStrongBinder(bn) }; f(6) { writeString("t") } }.callingPackage)
        val s = sp<SessionRequest>(24) {
            f(2) { obj { f(1) { LocationRequest(100, 1000L, 500L, 60000L, 0L, 0, 0, false, 1, null).writeToParcel(this, 0) }; f(5) { writeInt(1); writeInt(1); writeInt(4); writeString("m") }; f(9) { writeInt(1) } } }
            f(5) { writeStrongBinder(bn) }; f(8) { writeString("pkg") }
        }
        // Unwritten fields keep their defaults: version 1 and b1 null, and in the options flag1
        // false and expiration Long.MAX_VALUE.
        assertEquals(listOf(1, null, bn, "pkg"), listOf(s.version, s.b1, s.b2, s.pkg))
        val o = s.options!!
        assertEquals(listOf(false, true, Long.MAX_VALUE, 500L, "m"), listOf(o.flag1, o.flag2, o.expiration, o.request!!.minUpdateIntervalMillis, o.modifiers!![0].name))
        val g = sp<GeofenceRequest>(25) {
            f(3) { writeString("pk") }; f(7) { obj { f(1) { writeInt(2) } } }
            f(8) { writeInt(1); writeInt(1); writeString("f"); writeDouble(1.0); writeDouble(2.0); writeFloat(3f) }
        }
        assertEquals(listOf(0, "pk", 2, "f", 3f), listOf(g.version, g.packageName, g.transition!!.version, g.fences!![0].requestId, g.fences!![0].radius))
    }

    @Test
    fun statusResult() {
        assertEquals(8, sp<StatusResult>(26) { f(1) { writeInt(8); writeString("m") } }.status!!.statusCode)
    }

    @Test
    fun activityResults() {
        // A presence int of 1 comes before the intent; 0 gives a null intent.
        val h = raw<IntentHolder>(27) { writeInt(-1); writeInt(1); Intent("a").writeToParcel(this, 0) }
        assertEquals(listOf(-1, "a"), listOf(h.code, h.intent!!.action))
        assertNull(raw<IntentHolder>(27) { writeInt(0); writeInt(0) }.intent)
        val sender = IntentSender(Binder())
        val s = raw<SenderIntentHolder>(28) { writeParcelable(sender, 0); writeParcelable(null, 0); writeInt(2); writeInt(3) }
        assertEquals(listOf(sender, null, 2, 3), listOf(s.sender, s.fillInIntent, s.requestCode, s.flags))
        // A null sender fails with NullPointerException.
        assertThrows(NullPointerException::class.java) { raw<Any>(28) { writeParcelable(null, 0) } }
    }

    @Test
    fun locationAvailabilityDefaults() {
        val a = sp<LocationAvailability>(29) { f(3) { writeLong(9) }; f(5) { writeInt(1); writeInt(1); writeInt(2); writeLong(4) }; f(6) { writeInt(1) } }
        // The absent fields 4, 1 and 2 default to 1000, 1 and 1.
        assertEquals(listOf<Any>(1000, 1, 1, 9L, 2), listOf(a.cacheAge, a.currentLocationMaxAge, a.deviceSyncMaxAge, a.pending, a.samples!![0].status))
        // Kind 99 builds the same type as kind 29; here those fields are set and pending stays at
        // 0.
        val o = sp<LocationAvailability>(99) { f(4) { writeInt(7) }; f(1) { writeInt(2) }; f(2) { writeInt(3) } }
        assertEquals(listOf<Any>(7, 2, 3, 0L), listOf(o.cacheAge, o.currentLocationMaxAge, o.deviceSyncMaxAge, o.pending))
    }

    @Test
    fun newArrayHasEachKindsType() {
        // Each result type's CREATOR is ParcelCreator(its kind).
        for (k in 0..30) {
            val type = ParcelCreator(k).newArray(1).javaClass.componentType
            // Kinds past 29 map to kind 29's type, so k = 30 expects 29.
            assertEquals(minOf(k, 29), (type.getField("CREATOR").get(null) as ParcelCreator).kind)
        }
    }

    @Test
    fun framing() {
        // Unknown field 9; a blob past 0xFFFF bytes.
        val big = ByteArray(70000) { it.toByte() }
        // The unknown field 9 is skipped, and the 70000-byte blob needs the long-form size word.
        assertArrayEquals(big, sp<ByteArrayPair>(0) { f(9) { writeInt(1) }; f(2) { writeByteArray(big) } }.blob)
        // Truncated object; then a wrong object header.
        assertThrows(ise) { raw<Any>(11) { obj { f(2) { writeString("text") } }; setDataSize(dataSize() - 4) } }
        assertThrows(ise) { raw<Any>(11) { writeInt(0x4F46); writeInt(0) } }
        // A field that runs past its object's end.
        assertThrows(ise) { raw<Any>(9) { writeInt(4 shl 16 or 0x4F45); writeInt(4 shl 16 or 1); writeInt(1) } }
        // Kind 5 rejects an 8-byte field 3, although the four-byte and empty bodies above were
        // accepted.
        assertThrows(ise) { sp<Any>(5) { f(3) { writeLong(1) } } }
    }
}
