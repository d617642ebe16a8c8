package auth

import results.PendingResult

/** The account service (a multiple-account sign-in client) handed in by the app. */
interface AccountApplication {
    fun getAccount(id: String?): Any?

    fun removeAccount(account: Any?, callback: RemoveAccountListener)
}

/** Holds the sign-in client once it is created; [account] is the signed-in account. */
class ClientHolder {
    @Volatile
    @JvmField
    var application: AccountApplication? = null

    @Volatile
    @JvmField
    var account: Any? = null

    fun isReady(): Boolean = application != null
}

class AccountHandler(@JvmField val clientHolder: ClientHolder) {
    companion object {
        @JvmStatic
        fun reportNotReady(result: PendingResult?, method: String) {
            result?.complete(null, "CLIENT_NOT_READY", "$method: the client is not created yet")
        }
    }
}

/** Reports the removal outcome to [result]; a removed account is no longer the holder's. */
class RemoveAccountListener(private val result: PendingResult?, private val holder: ClientHolder) {
    fun onRemoved() {
        holder.account = null
        result?.complete(true, null, null)
    }

    fun onError(e: Exception) {
        result?.complete(null, "REMOVE_ACCOUNT_FAILED", e.message)
    }
}
