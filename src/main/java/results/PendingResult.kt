package results

/** A pending method-channel reply: an error when [errorCode] is set, else [result]. */
fun interface PendingResult {
    fun complete(result: Any?, errorCode: String?, errorMessage: String?)
}
