package messaging

import android.content.Intent
import channels.MessageCodec
import messenger.BinaryMessenger
import store.Slot
import webview.ReplyHandler

fun interface IntentProcessor {
    fun process(intent: Intent?)
}

/** A basic message channel [name] over [messenger]; it also keeps entries by slot. */
class MessageChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec,
    taskQueue: Any?
) {
    @JvmField
    val entries = HashMap<Slot?, Map.Entry<*, *>?>()

    fun putEntry(slot: Slot?, entry: Map.Entry<*, *>?) {
        entries[slot] = entry
    }

    /** Sends [message]; the decoded reply goes to [handler]. */
    fun send(message: Any?, handler: ReplyHandler) {
        messenger.send(name, codec.encodeMessage(message)) { handler.reply(codec.decodeMessage(it)) }
    }
}
