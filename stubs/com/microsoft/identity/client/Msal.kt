// Stands in for MSAL (Microsoft Authentication Library): the silent-sign-in callback and its result.
package com.microsoft.identity.client

import com.microsoft.identity.client.exception.MsalException

interface IAuthenticationResult {
    val accessToken: String
}

interface SilentAuthenticationCallback {
    fun onSuccess(authenticationResult: IAuthenticationResult)

    fun onError(exception: MsalException)
}
