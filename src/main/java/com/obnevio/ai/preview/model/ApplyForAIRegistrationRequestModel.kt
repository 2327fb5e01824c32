/*
 * Serializable request body for the apply call, carrying occupation and app.
 */
package com.obnevio.ai.preview.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ApplyForAIRegistrationRequestModel(
    val occupation: String,
    val app: String,
): Serializable
