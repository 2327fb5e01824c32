/*
 * Serializable bind-mobile reply with a success flag, an optional phone number and optional error
 * entries.
 */
package com.obnevio.ai.preview.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BindMobileRespModel(
    val success: Boolean,
    val phoneNumber: String?,
    val errors: List<ErrorModel>?,
): Serializable
