package d3

import H2.m_2 as Holder
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import com.google.android.gms.location.LocationRequest
import java.util.concurrent.Executor
import java.util.function.BiConsumer
import maps.MapDelegate
import parcels.ParcelHelper

/** Proxy of the location service [a]: [n] starts a request parcel, [o] sends it and gives the reply. */
class B_2(@JvmField val a: IBinder) {
    private val proxy = MapDelegate(a, a.interfaceDescriptor!!)

    fun n(): Parcel = proxy.obtainData()

    fun o(data: Parcel, code: Int): Parcel = proxy.transactForResult(data, code)
}

/** Passes a failed registration on to the completion [a]. */
class b_2(@JvmField val a: r3.l_2) : BiConsumer<Any?, Throwable?> {
    override fun accept(result: Any?, t: Throwable?) {
        if (t != null) a.e(t)
    }
}

object c_2 {
    @JvmStatic
    fun b(parcel: Parcel, value: Parcelable?) = ParcelHelper.writeParcelable(parcel, value)
}

/**
 * Binder the service sends locations to (transaction 1): kind 1 completes [b], an r3.l_2; other
 * kinds hand the location to registration [b]'s holder.
 */
class e_2(@JvmField val a: Int, @JvmField val b: Any?) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        val location = ParcelHelper.readParcelable(data, Location.CREATOR)
        if (a == 1) (b as r3.l_2).d(location) else (b as i_2).zza().d(location)
        return true
    }
}

/** Single-update listener: completes [b] with the location, then unregisters from [a]. */
class f_2(@JvmField val a: k, @JvmField val b: r3.l_2) : BiConsumer<Any?, Any?> {
    override fun accept(location: Any?, key: Any?) {
        b.d(location)
        a.z(key as H2.k, true, r3.l_2())
    }
}

/** Registration of a listener holder. */
interface i_2 {
    fun zza(): Holder

    fun zzc()

    fun c(m_: Holder)
}

/** Location client over the service binder [a], which offers features [b]. */
class k(@JvmField val a: IBinder, @JvmField val b: Array<F2.c_2>?) {
    private val registered = HashMap<H2.k, e_2>()

    fun g() = b

    fun q(): Any = B_2(a)

    /** Registers [listener] for updates (transaction 88); [completion] gets null, or the failure. */
    fun y(listener: i_2, request: LocationRequest, completion: r3.l_2) {
        val callback = e_2(2, listener)
        val key = listener.zza().c as H2.k
        synchronized(registered) { registered[key] = callback }
        try {
            val proxy = q() as B_2
            val data = proxy.n()
            c_2.b(data, request)
            data.writeStrongBinder(callback)
            proxy.o(data, 88).recycle()
        } catch (e: RemoteException) {
            synchronized(registered) { registered.remove(key) }
            completion.e(e)
            return
        }
        completion.d(null)
    }

    /** Unregisters the listener of [key] (transaction 89); with [b] its registration is told (zzc). */
    fun z(key: H2.k, b: Boolean, completion: r3.l_2) {
        val callback = synchronized(registered) { registered.remove(key) }
        if (callback != null) {
            val proxy = q() as B_2
            val data = proxy.n()
            data.writeStrongBinder(callback)
            proxy.o(data, 89).recycle()
            if (b) (callback.b as i_2).zzc()
        }
        completion.d(callback != null)
    }
}

/** Location request wrapper carrying the callback binder [c]. */
class m_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: e_2?, @JvmField val d: Any?, @JvmField val e: Any?) :
    Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(a)
        dest.writeValue(b)
        dest.writeStrongBinder(c)
        dest.writeValue(d)
        dest.writeValue(e)
    }
}

/** Runs tasks on the calling thread. */
enum class w_2 : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
