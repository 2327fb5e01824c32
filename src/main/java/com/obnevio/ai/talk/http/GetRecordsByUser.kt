/*
 * Pairs a userId with a GetRecordsByPageRequest in one request body.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class GetRecordsByUser(
    val userId: String,
    val request: GetRecordsByPageRequest
)
