package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The reply to the request for an SMS verification code: success, the code when the server sends
 * it back, and the error codes of a failure.
 */
@Keep
data class OneTimePasswordResponse(
    val success: Boolean,
    val code: String?,
    val errors: List<ErrorModel>?
) : Serializable
