/*
 * Response with its own nested Status of code and message, separate from the shared Status.
 */
package com.obnevio.record.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MeetingProcessResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("data") val data: Any? = null
) {
    @Keep
    data class Status(
        @SerializedName("code") val code: Int,
        @SerializedName("message") val message: String
    )
}
