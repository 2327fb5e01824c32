/*
 * Paged records response: a Status plus optional Data holding a total and a nullable list of
 * records.
 */
package com.obnevio.ai.talk.http

import androidx.annotation.Keep

@Keep
data class GetRecordsByPageResponse(
    val status: Status,
    val data: GetRecordsByPageResponse.Data?
) {

    /**
     * True only when status.code is exactly 200; data and its records may still be null.
     */
    fun success()=status.code == 200

    @Keep
    data class Data(
        val total: Int,
        val records: List<Record>?
    ) {
        @Keep
        data class Record(
            val sessionId: String,
            val role: String,
            val createTime: String,
            val content: String,
            val eventId: String
        )
    }
}
