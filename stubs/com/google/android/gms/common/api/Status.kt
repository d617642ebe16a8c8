// Stands in for Play services' Status (com.google.android.gms.common.api): a result code and message.
package com.google.android.gms.common.api

import parcelio.creator

/** Wire: status code int, then message String. */
class Status(@JvmField val statusCode: Int, @JvmField val statusMessage: String?) {
    companion object {
        @JvmField val CREATOR = creator { Status(it.readInt(), it.readString()) }
    }
}
