/*
 * Turns a method-call outcome into an encoded envelope sent back through a binary reply.
 */
package replies

import channels.MethodChannel
import channels.MethodResult
import flutter.bridge.PluginHandler
import messenger.BinaryReply

/** Kind 2: answers a method call through the codec of the owner's channel. */
class ResultReply(@JvmField val kind: Int, @JvmField val owner: Any?, private val reply: BinaryReply) : MethodResult {
    /**
     * Looked up on each call; the casts throw if owner is not a PluginHandler whose target is a
     * MethodChannel.
     */
    private val codec get() = ((owner as PluginHandler).target as MethodChannel).codec

    override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

    override fun error(code: String, message: String?, details: Any?) =
        reply.reply(codec.encodeErrorEnvelope(code, message, details))

    /**
     * Replies with null instead of an encoded envelope.
     */
    override fun notImplemented() = reply.reply(null)
}
