/*
 * Gson reply to saveRecord, where success() is true only for status code 200 exactly.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class SaveRecordResponse(
    val data: Data,
    val status: Status,
) {
    fun success(): Boolean = status.code == 200

    @Keep
    data class Data(
        val sessionId: String,
    )
}
