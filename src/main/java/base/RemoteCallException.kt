package base

import android.os.RemoteException

/** Unchecked wrapper for a failed binder call. */
class RemoteCallException(@JvmField val kind: Int, cause: RemoteException) : RuntimeException(cause)
