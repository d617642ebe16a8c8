// Stands in for MSAL's MsalException: an error code with a message.
package com.microsoft.identity.client.exception

open class MsalException(val errorCode: String?, message: String?) : Exception(message)
