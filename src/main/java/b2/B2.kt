package b2

import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException

/** Silent sign-in: keeps the last result in [a] and answers the reply with the access token. */
class i_2 {
    @JvmField
    var a: IAuthenticationResult? = null

    companion object {
        @JvmStatic
        fun a(self: i_2, result: IAuthenticationResult, reply: X1.a_2) {
            self.a = result
            reply.a(result.accessToken)
        }

        @JvmStatic
        fun d(e: MsalException, reply: X1.a_2) = reply.b(e.errorCode, e.message, null)
    }
}
