package locationstatus

import parcelio.creator

/** Wire: status int, then its time as a long. */
class LocationSample(@JvmField val status: Int, @JvmField val time: Long) {
    companion object {
        @JvmField val CREATOR = creator { LocationSample(it.readInt(), it.readLong()) }
    }
}
