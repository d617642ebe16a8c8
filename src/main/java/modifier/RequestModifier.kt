package modifier

import parcelio.creator

/** Wire: id int, then name String. */
class RequestModifier(@JvmField val id: Int, @JvmField val name: String?) {
    companion object {
        @JvmField val CREATOR = creator { RequestModifier(it.readInt(), it.readString()) }
    }
}
