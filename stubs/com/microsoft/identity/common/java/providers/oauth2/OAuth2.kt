// Stand-in for MSAL common's OAuth2 token handling (com.microsoft.identity.common.java.providers.oauth2).
package com.microsoft.identity.common.java.providers.oauth2

import com.microsoft.identity.common.java.net.HttpResponse
import org.json.JSONObject

/** A token response: [success] with its JSON [body] (tokens, or error and error_description). */
class TokenResult(@JvmField val success: Boolean, @JvmField val body: JSONObject)

interface ITokenResponseHandler {
    fun handleTokenResponse(response: HttpResponse): TokenResult
}

abstract class OAuth2Strategy<A, B, C, D, E, F, G, H, I, J, K, L, M> {
    /** A 2xx response without an "error" field is a success. */
    fun getTokenResultFromHttpResponse(response: HttpResponse): TokenResult {
        val body = JSONObject(response.body?.ifEmpty { null } ?: "{}")
        return TokenResult(response.statusCode in 200..299 && !body.has("error"), body)
    }
}
