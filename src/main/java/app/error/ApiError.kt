package app.error

/**
 * A failed API call: either the service's error code, or the throwable that ended the call (then
 * [errorCode] is null).
 */
open class ApiError : Exception {
    val errorCode: Int?

    constructor(errorCode: Int) : super("API error code $errorCode") {
        this.errorCode = errorCode
    }

    constructor(cause: Throwable) : super(cause) {
        this.errorCode = null
    }
}
