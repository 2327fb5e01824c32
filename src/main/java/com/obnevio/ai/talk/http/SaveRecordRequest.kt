/*
 * Gson body for saveRecord, whose appType defaults to 14, the same value AuthInterceptor sends as
 * a header.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class SaveRecordRequest(
    val role: Int,
    val sessionId: String,
    val content: String,
    @com.google.gson.annotations.SerializedName("appType")
    val appType: Int = 14,
    val eventId: String
)
