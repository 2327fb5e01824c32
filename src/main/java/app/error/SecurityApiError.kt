package app.error

/**
 * An [ApiError] about security: the service's security error codes (4, 5) or a
 * GeneralSecurityException that ended the call.
 */
class SecurityApiError : ApiError {
    constructor(errorCode: Int) : super(errorCode)

    constructor(cause: Throwable) : super(cause)
}
