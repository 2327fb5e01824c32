package ph

/**
 * Told how an asynchronous operation ended: with its error, or with its result (each may be null).
 */
interface ErrorReporter {
    fun report(e: Exception?, result: Any?)
}
