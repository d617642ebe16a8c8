package processing

import imaging.CaptureFailure

class ProcessingRequest(@JvmField val requestId: Int)

/** A capture of request [requestId] that failed with [failure]. */
class CaptureError(@JvmField val requestId: Int, @JvmField val failure: CaptureFailure)
