/*
 * Parcelable holder of result text with its request id, created value, finish reason and that
 * reason's message.
 */
package com.obnevio.ai.chat.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class SseResult(
        val created: Long? = 0,
        val finish_reason: String? = "",
        val  finish_reason_msg: String? = "",
        val request_id: String? = "",
        val text: String? = ""
) : Parcelable
