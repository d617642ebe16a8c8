package errors

/** An image format that no branch handles. */
class UnhandledFormatError(code: Int) : IllegalStateException("Unhandled image format (code $code)")
