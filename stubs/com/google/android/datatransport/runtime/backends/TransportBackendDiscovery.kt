// Stand-in for Google datatransport's TransportBackendDiscovery service, which is not served here.
// Only its manifest entry matters: the meta-data of its <service> names the transport backends.
package com.google.android.datatransport.runtime.backends

import android.app.Service
import android.content.Intent
import android.os.IBinder

class TransportBackendDiscovery : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
