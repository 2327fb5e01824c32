package com.evernote.ui.expungeuser.model

import androidx.annotation.Keep

/**
 * The service's answer to a request for a one-time password by SMS: whether it was sent, the code (which debug
 * builds show), and on failure the errors, each with the error code the service names it by
 * ("otp.too.often.error", "otp.limit.reached.error", ...).
 */
@Keep
class OneTimePasswordResponse {
    var success = false

    var code: String? = null

    var errors: List<Error>? = null

    @Keep
    class Error {
        var code: String? = null
    }
}
