package com.obnevio.record.model

import androidx.annotation.Keep
import se.a_2

/**
 * data is typed Any? and defaults to null, so its type must be checked before use.
 */
@Keep
data class MeetingProcessResponse(
    @a_2("status") val status: Status,
    @a_2("data") val data: Any? = null
) {
    /**
     * Inside this class, status refers to this nested Status, not the package-level one.
     */
    @Keep
    data class Status(
        @a_2("code") val code: Int,
        @a_2("message") val message: String
    )
}
