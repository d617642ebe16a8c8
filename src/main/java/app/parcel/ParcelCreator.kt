/*
 * Rebuilds objects from Parcel data, picking the type by the kind value fixed at construction:
 * kinds 0 to 28 each have a branch, and every other value falls to the LocationAvailability
 * branch. Most branches follow one pattern. readHeader returns an end position, and a loop then
 * reads one int per field. The low 16 bits of that int pick the field, which is read with a
 * ParcelReader helper or passed to skipField. After the loop, finishHeader is called with the same
 * end. The other branches read values in a fixed order or hand the parcel to a type's own
 * constructor or creator, and newArray follows the same kind numbering.
 */
package app.parcel

import activityresult.IntentHolder
import activityresult.SenderIntentHolder
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.net.Uri
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import androidx.fragment.app.e0_2
import androidx.fragment.app.k0_2
import androidx.fragment.app.o0_2
import callback.CallbackHolder
import callback.CallbackProxy
import callback.ServiceCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import geofence.GeofenceItem
import locationrequest.GeofenceRequest
import locationrequest.LocationRequestOptions
import locationrequest.PendingRequest
import locationrequest.SessionRequest
import locationrequest.StatusResult
import locationstatus.LocationSample
import modifier.RequestModifier
import parcelio.ParcelReader.checkSize
import parcelio.ParcelReader.finishHeader
import parcelio.ParcelReader.readBinder
import parcelio.ParcelReader.readBoolean
import parcelio.ParcelReader.readByteArray
import parcelio.ParcelReader.readHeader
import parcelio.ParcelReader.readIntField
import parcelio.ParcelReader.readLong
import parcelio.ParcelReader.readParcelable
import parcelio.ParcelReader.readSize
import parcelio.ParcelReader.readString
import parcelio.ParcelReader.readStringArray
import parcelio.ParcelReader.readTypedArray
import parcelio.ParcelReader.readTypedList
import parcelio.ParcelReader.skipField

// One creator shared by many parcelable types; kind selects the type to read.
class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any> {
    /**
     * Kind 13 returns null when MediaDescription.CREATOR yields null. The tagged branches build
     * their result from whatever fields were present, so a field that is missing keeps the default
     * set before its loop.
     */
    override fun createFromParcel(parcel: Parcel): Any? = when (kind) {
        0 -> {
            // readHeader gives the position where this object's fields end, and the loop stops
            // there, so the reads never run into data that follows the object.
            val end = readHeader(parcel)
            var bytes: ByteArray? = null
            var blob: ByteArray? = null
            // Each pass reads one field, and an assignment overwrites any earlier value. If a
            // field id appears twice, the last value wins; ids with no branch go to skipField, so
            // extra fields do not stop decoding.
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> bytes = readByteArray(parcel, field)
                    '\u0002' -> blob = readByteArray(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            // finishHeader receives the same end that bounded the loop, after every field has been
            // consumed.
            finishHeader(parcel, end)
            // Either array is null when its field was absent from the parcel.
            ByteArrayPair(bytes, blob)
        }
        1 -> {
            val end = readHeader(parcel)
            var bytes: ByteArray? = null
            // The flag stays false unless field 1 is present.
            var flag = false
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> flag = readBoolean(parcel, field)
                    '\u0002' -> bytes = readByteArray(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            BytesWithFlag(bytes, flag)
        }
        2 -> {
            val end = readHeader(parcel)
            var s1: ByteArray? = null
            var s2: ByteArray? = null
            var s3: ByteArray? = null
            var s4: ByteArray? = null
            var s5: ByteArray? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                // Field ids here start at 2, so a field 1 goes to skipField.
                when (field.toChar()) {
                    '\u0002' -> s1 = readByteArray(parcel, field)
                    '\u0003' -> s2 = readByteArray(parcel, field)
                    '\u0004' -> s3 = readByteArray(parcel, field)
                    '\u0005' -> s4 = readByteArray(parcel, field)
                    '\u0006' -> s5 = readByteArray(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            FiveBlobs(s1, s2, s3, s4, s5)
        }
        3 -> {
            val end = readHeader(parcel)
            var bytes: ByteArray? = null
            var blob1: ByteArray? = null
            var blob2: ByteArray? = null
            var strings: Array<String>? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0002' -> bytes = readByteArray(parcel, field)
                    '\u0003' -> blob1 = readByteArray(parcel, field)
                    '\u0004' -> blob2 = readByteArray(parcel, field)
                    '\u0005' -> strings = readStringArray(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            BlobsWithStrings(bytes, blob1, blob2, strings)
        }
        4 -> {
            val end = readHeader(parcel)
            // id and count stay 0 when their fields are missing.
            var id = 0
            var name: String? = null
            var count = 0
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0002' -> id = readIntField(parcel, field)
                    '\u0003' -> name = readString(parcel, field)
                    '\u0004' -> count = readIntField(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            IdNameCount(id, name, count)
        }
        5 -> {
            val end = readHeader(parcel)
            var p1: String? = null
            // This flag has three states: null, false or true.
            var flag: Boolean? = null
            var p2: String? = null
            var p3: String? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                // Field 3 is read by hand. readSize gives its declared payload size, and a size of
                // zero means null. Otherwise checkSize is called with 4 and one int is read; any
                // nonzero int counts as true, so a stored 2 gives true and a stored 0 gives false.
                when (field.toChar()) {
                    '\u0002' -> p1 = readString(parcel, field)
                    '\u0003' -> { val size = readSize(parcel, field); if (size == 0) { flag = null } else { checkSize(parcel, size, 4); flag = parcel.readInt() != 0 } }
                    '\u0004' -> p2 = readString(parcel, field)
                    '\u0005' -> p3 = readString(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            StringsWithFlag(p1, flag, p2, p3)
        }
        // Reads a single bare int with no header. An unknown code raises UnknownCodeException,
        // which is rethrown wrapped in an unchecked RuntimeException.
        6 -> try { IntCodeEnum.fromCode(parcel.readInt()) } catch (e: UnknownCodeException) { throw RuntimeException(e) }
        7 -> {
            val end = readHeader(parcel)
            // time stays 0 when field 1 is absent.
            var time: Long = 0
            var blob1: ByteArray? = null
            var blob2: ByteArray? = null
            var blob3: ByteArray? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> time = readLong(parcel, field)
                    '\u0002' -> blob1 = readByteArray(parcel, field)
                    '\u0003' -> blob2 = readByteArray(parcel, field)
                    '\u0004' -> blob3 = readByteArray(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            TimedBlobs(time, blob1, blob2, blob3)
        }
        8 -> {
            val end = readHeader(parcel)
            var list: ArrayList<TimedBlobs>? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                // Elements are built through TimedBlobs.CREATOR. The list stays null if field 1
                // never appears, so ItemList can receive null rather than an empty list.
                if (field.toChar() == '\u0001') list = readTypedList(parcel, field, TimedBlobs.CREATOR) else skipField(parcel, field)
            }
            finishHeader(parcel, end)
            ItemList(list)
        }
        9 -> {
            val end = readHeader(parcel)
            var flag = false
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                // Only field 1 is read, so the result is false when that field is absent.
                if (field.toChar() == '\u0001') flag = readBoolean(parcel, field) else skipField(parcel, field)
            }
            finishHeader(parcel, end)
            BoolHolder(flag)
        }
        // Reads a single bare int. A ParseFailure from the parse is rethrown as
        // IllegalArgumentException, so callers see an unchecked exception.
        10 -> try { ParsedEnum.parse(parcel.readInt()) } catch (e: ParseFailure) { throw IllegalArgumentException(e) }
        11 -> {
            val end = readHeader(parcel)
            var text: String? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                // Only field 2 is read here, and field 1 goes to skipField.
                if (field.toChar() == '\u0002') text = readString(parcel, field) else skipField(parcel, field)
            }
            finishHeader(parcel, end)
            StringHolder(text)
        }
        // Kinds 12, 14, 16, 17 and 20 pass the parcel to a constructor, which reads from the
        // current position.
        12 -> MediaItem(parcel)
        13 -> {
            // The framework creator reads the object first, and its parts are then copied into a
            // MediaDescriptionCompat.
            val obj = MediaDescription.CREATOR.createFromParcel(parcel)
            if (obj != null) {
                val mediaId = android.support.v4.media.a_2.g(obj)
                val title = android.support.v4.media.a_2.i(obj)
                val subtitle = android.support.v4.media.a_2.h(obj)
                val description = android.support.v4.media.a_2.c(obj)
                val iconBitmap = android.support.v4.media.a_2.e(obj)
                val iconUri = android.support.v4.media.a_2.f(obj)
                var extras = android.support.v4.media.a_2.d(obj)
                // extras goes through b_2.a before any key is looked up, and every later lookup
                // and removal acts on the bundle that call returns.
                if (extras != null) extras = android.support.v4.media.session.b_2.a(extras)
                val mediaUri = extras?.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                // The cleanup runs only when extras held a MEDIA_URI. For example, a bundle whose
                // only keys are MEDIA_URI and NULL_BUNDLE_FLAG has size 2, so extras becomes null.
                // A bundle with those two keys plus one more keeps the extra key after both
                // removals.
                if (mediaUri != null) {
                    if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                        extras = null
                    } else {
                        extras.remove("android.support.v4.media.description.MEDIA_URI")
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                    }
                }
                // A URI found in extras wins; b_2.a(obj) is used only when extras held none.
                val uri = mediaUri ?: android.support.v4.media.b_2.a(obj)
                val descriptionCompat = MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, uri)
                // x keeps the framework object the compat copy was built from.
                descriptionCompat.x = obj
                descriptionCompat
            } else null
        }
        14 -> MediaMetadataCompat(parcel)
        // The int type is read before the float rating, and that is the order in the parcel; the
        // constructor then takes rating first and type second.
        15 -> { val type = parcel.readInt(); val rating = parcel.readFloat(); RatingCompat(rating, type) }
        16 -> androidx.fragment.app.b_2(parcel)
        17 -> androidx.fragment.app.c_2(parcel)
        // Two values are read in a fixed order with no header: a string for d, then an int for e.
        18 -> e0_2().apply { d = parcel.readString(); e = parcel.readInt() }
        // These reads follow a fixed order with no field ids, so reordering or removing one shifts
        // every value read after it. p, q and r are set first and then replaced by values read
        // from the parcel.
        19 -> k0_2().apply {
            p = null
            q = ArrayList()
            r = ArrayList()
            d = parcel.createStringArrayList()
            e = parcel.createStringArrayList()
            k = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR)
            n = parcel.readInt()
            p = parcel.readString()
            q = parcel.createStringArrayList()
            r = parcel.createTypedArrayList(androidx.fragment.app.c_2.CREATOR)
            t = parcel.createTypedArrayList(e0_2.CREATOR)
        }
        20 -> o0_2(parcel)
        21 -> {
            val holder = CallbackHolder()
            // A null binder leaves callback null, so the holder is returned with no callback.
            val binder = parcel.readStrongBinder()
            var callback: ServiceCallback? = null
            if (binder != null) {
                // queryLocalInterface finds a local object registered under
                // ServiceCallback.DESCRIPTOR. If that object is a ServiceCallback it is used
                // directly; otherwise the binder is wrapped in a CallbackProxy whose remote is the
                // binder.
                val existing = binder.queryLocalInterface(ServiceCallback.DESCRIPTOR)
                callback = if (existing is ServiceCallback) existing else CallbackProxy().apply { remote = binder }
            }
            holder.callback = callback
            holder
        }
        22 -> {
            val end = readHeader(parcel)
            var id = 0
            var callback: IBinder? = null
            var callingPackage: IBinder? = null
            var intent: PendingIntent? = null
            var tag: String? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                // Field 5 is not read here, so it goes to skipField.
                when (field.toChar()) {
                    '\u0001' -> id = readIntField(parcel, field)
                    '\u0002' -> callback = readBinder(parcel, field)
                    '\u0003' -> callingPackage = readBinder(parcel, field)
                    '\u0004' -> intent = readParcelable(parcel, field, PendingIntent.CREATOR)
                    '\u0006' -> tag = readString(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            PendingRequest(id, callback, callingPackage, intent, tag)
        }
        23 -> {
            val end = readHeader(parcel)
            var request: LocationRequest? = null
            var modifiers: ArrayList<RequestModifier>? = null
            var flag1 = false
            var flag2 = false
            var flag3 = false
            var flag4 = false
            // expiration defaults to Long.MAX_VALUE when field 14 is absent, while the four flags
            // default to false.
            var expiration = Long.MAX_VALUE
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> request = readParcelable(parcel, field, LocationRequest.CREATOR)
                    '\u0005' -> modifiers = readTypedList(parcel, field, RequestModifier.CREATOR)
                    '\b' -> flag1 = readBoolean(parcel, field)
                    '\t' -> flag2 = readBoolean(parcel, field)
                    '\u000b' -> flag3 = readBoolean(parcel, field)
                    '\u000c' -> flag4 = readBoolean(parcel, field)
                    '\r' -> readString(parcel, field)
                    '\u000e' -> expiration = readLong(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            LocationRequestOptions(request, modifiers, flag1, flag2, flag3, flag4, expiration)
        }
        24 -> {
            val end = readHeader(parcel)
            // version defaults to 1 rather than 0 when field 1 is missing.
            var version = 1
            var options: LocationRequestOptions? = null
            var b1: IBinder? = null
            var b2: IBinder? = null
            var intent: PendingIntent? = null
            var b3: IBinder? = null
            var pkg: String? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> version = readIntField(parcel, field)
                    '\u0002' -> options = readParcelable(parcel, field, LocationRequestOptions.CREATOR) as LocationRequestOptions?
                    '\u0003' -> b1 = readBinder(parcel, field)
                    '\u0004' -> intent = readParcelable(parcel, field, PendingIntent.CREATOR)
                    '\u0005' -> b2 = readBinder(parcel, field)
                    '\u0006' -> b3 = readBinder(parcel, field)
                    '\b' -> pkg = readString(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            // The constructor order differs from the field order: b2 (field 5) comes before intent
            // (field 4), and b3 (field 6) comes after it.
            SessionRequest(version, options, b1, b2, intent, b3, pkg)
        }
        25 -> {
            val end = readHeader(parcel)
            var version = 0
            var packageName: String? = null
            var tag: String? = null
            var requestId: String? = null
            var fences: ArrayList<GeofenceItem>? = null
            var transition: GeofenceRequest? = null
            // Fields 2 and 5 have no branch and are skipped.
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> version = readIntField(parcel, field)
                    '\u0003' -> packageName = readString(parcel, field)
                    '\u0004' -> tag = readString(parcel, field)
                    '\u0006' -> requestId = readString(parcel, field)
                    '\u0007' -> transition = readParcelable(parcel, field, GeofenceRequest.CREATOR) as GeofenceRequest?
                    '\b' -> fences = readTypedList(parcel, field, GeofenceItem.CREATOR)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            // fences (field 8) is passed before transition (field 7), which is last.
            GeofenceRequest(version, packageName, tag, requestId, fences, transition)
        }
        26 -> {
            val end = readHeader(parcel)
            var status: Status? = null
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                if (field.toChar() == '\u0001') status = readParcelable(parcel, field, Status.CREATOR) else skipField(parcel, field)
            }
            finishHeader(parcel, end)
            // status is null when field 1 is absent.
            StatusResult(status)
        }
        // A code int comes first, then an int that says whether an Intent follows. Any nonzero
        // value reads the Intent with Intent.CREATOR, and zero leaves it null without consuming
        // more data.
        27 -> { val code = parcel.readInt(); val hasIntent = parcel.readInt() != 0; val intent = if (hasIntent) Intent.CREATOR.createFromParcel(parcel) else null; IntentHolder(code, intent) }
        // Reads the sender, the intent, the request code and the flags in that order. A null
        // sender throws at the non-null assertion, but the intent may be null.
        28 -> { val sender = parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!; val intent = parcel.readParcelable<Intent>(Intent::class.java.classLoader); val requestCode = parcel.readInt(); val flags = parcel.readInt(); SenderIntentHolder(sender, intent, requestCode, flags) }
        else -> {
            // This branch catches every kind outside 0 to 28, negative values included. cacheAge
            // starts at 1000, the two max ages at 1 and pending at 0.
            val end = readHeader(parcel)
            var samples: Array<LocationSample>? = null
            var cacheAge = 1000
            var currentLocationMaxAge = 1
            var deviceSyncMaxAge = 1
            var pending = 0L
            while (parcel.dataPosition() < end) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> currentLocationMaxAge = readIntField(parcel, field)
                    '\u0002' -> deviceSyncMaxAge = readIntField(parcel, field)
                    '\u0003' -> pending = readLong(parcel, field)
                    '\u0004' -> cacheAge = readIntField(parcel, field)
                    '\u0005' -> samples = readTypedArray(parcel, field, LocationSample.CREATOR)
                    '\u0006' -> readBoolean(parcel, field)
                    else -> skipField(parcel, field)
                }
            }
            finishHeader(parcel, end)
            // cacheAge, read from field 4, is passed first, ahead of the values from fields 1, 2
            // and 3; samples is null when field 5 is absent.
            LocationAvailability(cacheAge, currentLocationMaxAge, deviceSyncMaxAge, pending, samples)
        }
    }

    /**
     * Builds an array typed to the class that createFromParcel gives for the same kind, so the two
     * mappings must stay in step. JVM arrays are covariant, so the cast succeeds at runtime.
     * However, storing an element of another class into the returned array throws
     * ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        0 -> arrayOfNulls<ByteArrayPair>(size)
        1 -> arrayOfNulls<BytesWithFlag>(size)
        2 -> arrayOfNulls<FiveBlobs>(size)
        3 -> arrayOfNulls<BlobsWithStrings>(size)
        4 -> arrayOfNulls<IdNameCount>(size)
        5 -> arrayOfNulls<StringsWithFlag>(size)
        6 -> arrayOfNulls<IntCodeEnum>(size)
        7 -> arrayOfNulls<TimedBlobs>(size)
        8 -> arrayOfNulls<ItemList>(size)
        9 -> arrayOfNulls<BoolHolder>(size)
        10 -> arrayOfNulls<ParsedEnum>(size)
        11 -> arrayOfNulls<StringHolder>(size)
        12 -> arrayOfNulls<MediaItem>(size)
        13 -> arrayOfNulls<MediaDescriptionCompat>(size)
        14 -> arrayOfNulls<MediaMetadataCompat>(size)
        15 -> arrayOfNulls<RatingCompat>(size)
        16 -> arrayOfNulls<androidx.fragment.app.b_2>(size)
        17 -> arrayOfNulls<androidx.fragment.app.c_2>(size)
        18 -> arrayOfNulls<e0_2>(size)
        19 -> arrayOfNulls<k0_2>(size)
        20 -> arrayOfNulls<o0_2>(size)
        21 -> arrayOfNulls<CallbackHolder>(size)
        22 -> arrayOfNulls<PendingRequest>(size)
        23 -> arrayOfNulls<LocationRequestOptions>(size)
        24 -> arrayOfNulls<SessionRequest>(size)
        25 -> arrayOfNulls<GeofenceRequest>(size)
        26 -> arrayOfNulls<StatusResult>(size)
        27 -> arrayOfNulls<IntentHolder>(size)
        28 -> arrayOfNulls<SenderIntentHolder>(size)
        else -> arrayOfNulls<LocationAvailability>(size)
    } as Array<Any?>
}
