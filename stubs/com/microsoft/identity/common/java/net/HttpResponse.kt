// Stand-in for MSAL common's com.microsoft.identity.common.java.net.HttpResponse.
package com.microsoft.identity.common.java.net

class HttpResponse(@JvmField val statusCode: Int, @JvmField val body: String?)
