/*
 * Matches request and reply messages with a bound Messenger service. Callers enqueue requests,
 * which get an id and a TaskCompletionSource. Each sent request is tracked by id with a timer on
 * the client's scheduled executor. The queues, the timers and state are shared between the binder
 * thread, the main-looper reply handler and the timer thread. So every method that touches them is
 * synchronized or calls one that is. A request ends in exactly one of three ways: a reply, a
 * timeout, or a close.
 */
package app.camera.graph

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import tasks.TaskCompletionSource

/** A request to the IPC service; the reply's data, or the failure, completes [completion]. */
open class PendingRequest(@JvmField val what: Int, @JvmField val data: Bundle) {
    @JvmField
    val completion = TaskCompletionSource()

    /**
     * Set by enqueue; it keys sent and timeouts and travels as the message's arg1.
     */
    @JvmField
    var id = 0

    override fun toString() = "Request { what=$what id=$id }"
}

/** A fetch that [run] performs on the calling thread. */
open class FetchOperation(private val fetch: () -> Any?) {
    fun run(): Any? = fetch()
}

/**
 * One binding to the IPC service (action [ACTION] in the app's package). Requests wait until it
 * is bound, then go out with their id in arg1; a reply with that arg1 completes them. Once failed,
 * or idle and unbound, it refuses new requests.
 */
class RequestConnection(private val client: CameraGraphProvider) : ServiceConnection, Handler.Callback {
    /**
     * Requests accepted before the bind completes, kept in enqueue order.
     */
    private val waiting = ArrayDeque<PendingRequest>()
    /**
     * In-flight requests by id; a reply, a timeout or close removes them.
     */
    private val sent = HashMap<Int, PendingRequest>()
    private val timeouts = HashMap<Int, ScheduledFuture<*>>()
    /**
     * Replies are dispatched to handleMessage on the main thread.
     */
    private val replies = Messenger(Handler(Looper.getMainLooper(), this))
    private var service: Messenger? = null

    /** 0 new, 1 binding, 2 bound, 3 closed. */
    private var state = 0

    @Synchronized
    fun enqueue(request: PendingRequest): Boolean {
        if (state == 3) return false
        // Each request takes the next value of client.index, e.g. 5 and then 6.
        request.id = client.index++
        waiting.add(request)
        if (state == 2) {
            flush()
        } else if (state == 0) {
            state = 1
            val context = client.target as Context
            val bound = try {
                context.bindService(Intent(ACTION).setPackage(context.packageName), this, Context.BIND_AUTO_CREATE)
            } catch (e: SecurityException) {
                false
            }
            // A failed bind or a SecurityException closes at once, failing this request through
            // its completion.
            if (!bound) close(IOException("Cannot bind the IPC service"))
        }
        // Still true after a failed bind, because the failure is reported through the request's
        // completion.
        return true
    }

    @Synchronized
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // A connect that arrives after close is ignored.
        if (state != 1) return
        if (binder == null) return close(IOException("Null service binder"))
        service = Messenger(binder)
        state = 2
        flush()
    }

    override fun onServiceDisconnected(name: ComponentName?) = close(IOException("IPC service disconnected"))

    /**
     * arg1 carries the request id; finish takes the lock itself.
     */
    override fun handleMessage(msg: Message): Boolean {
        finish(msg.arg1, msg.data, null)
        return true
    }

    /**
     * Called only from synchronized methods, so the lock is held.
     */
    private fun flush() {
        while (waiting.isNotEmpty()) {
            val request = waiting.removeFirst()
            val id = request.id
            sent[id] = request
            // After 30 seconds this finishes the request with TimeoutException; if the reply came
            // first, finish finds no entry and does nothing.
            timeouts[id] = (client.guard as ScheduledExecutorService).schedule({ finish(id, null, TimeoutException()) }, 30, TimeUnit.SECONDS)
            val message = Message.obtain(null, request.what, id, 0)
            message.data = request.data
            message.replyTo = replies
            try {
                // The request is already in sent, so a failed send lets close fail it along with
                // the rest.
                service!!.send(message)
            } catch (e: RemoteException) {
                return close(e)
            }
        }
    }

    @Synchronized
    private fun finish(id: Int, data: Bundle?, error: Exception?) {
        // Unknown or already finished ids return here, which drops late replies and stale timers.
        val request = sent.remove(id) ?: return
        timeouts.remove(id)?.cancel(false)
        if (error == null) request.completion.setResult(data) else request.completion.setException(error)
        // Once idle, it unbinds; after that, any enqueue returns false.
        if (sent.isEmpty() && waiting.isEmpty()) close(null)
    }

    @Synchronized
    private fun close(error: Exception?) {
        // Read before state is overwritten; state 0 means bindService was never called, so there
        // is nothing to unbind.
        val bound = state != 0
        if (state == 3) return
        state = 3
        // Failures of unbindService are swallowed so that the rest of the cleanup still runs.
        if (bound) runCatching { (client.target as Context).unbindService(this) }
        // Leftover requests fail with the given error, or with a generic IOException when the
        // error is null.
        for (request in waiting + sent.values) request.completion.setException(error ?: IOException("Connection closed"))
        waiting.clear()
        sent.clear()
        timeouts.values.forEach { it.cancel(false) }
        timeouts.clear()
    }

    companion object {
        const val ACTION = "app.camera.graph.MESSENGER_IPC"
    }
}
