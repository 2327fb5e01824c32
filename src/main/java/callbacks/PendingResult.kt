package callbacks

/**
 * The answer to a request for a value: known at once ([of]), or [deferred], when it reaches the
 * consumer the request was given later.
 */
class PendingResult<T> private constructor(val isDeferred: Boolean, val value: T?) {

    companion object {
        @JvmStatic
        fun <T> of(value: T): PendingResult<T> = PendingResult(false, value)

        @JvmStatic
        fun <T> deferred(): PendingResult<T> = PendingResult(true, null)
    }
}
