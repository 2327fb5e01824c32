/*
 * Moshi-serialized error model: an integer code plus an optional message defaulting to empty.
 */
package com.evernote.android.ce.ai

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import aimodel.AiModelBase

@Keep
@JsonClass(generateAdapter = true)
data class AiError(val code: Int, val message: String? = "") : AiModelBase()
