/*
 * Serializable model carrying a single app string, kept by @Keep.
 */
package com.obnevio.ai.preview.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class GetAIRegistrationRequestModel(
    val app: String,
): Serializable
