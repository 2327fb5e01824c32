package com.obnevio.ai.preview.net.model

import androidx.annotation.Keep

import java.io.Serializable

/**
 * A null status never counts as success, and data may be null even when the call succeeds.
 */
@Keep
data class BaseResponseModel<out T>(
        val data: T?,
        val status: CommonStatusModel?) : Serializable {
    // Both 0 and 200 are treated as success codes
    fun isSuccess() = status?.code == 0 || status?.code == 200
}
