/*
 * Moshi-serialized model pairing a status string with a requestId; both fields are required and
 * non-null.
 */
package com.evernote.android.ce.ai

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import aimodel.AiModelBase

@Keep
@JsonClass(generateAdapter = true)
class AiStatusChange(
    val status: String,
    val requestId: String
) : AiModelBase()
