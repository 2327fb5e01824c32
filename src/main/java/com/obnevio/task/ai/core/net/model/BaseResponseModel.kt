/*
 * Generic backend response wrapper with optional data, optional status and an event string.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 后台返回的基础数据格式
 */
@Keep
data class BaseResponseModel<out T>(val data: T?, val status: CommonStatusModel?, val event: String) : Serializable {

    /**
     * True for status code 0, 200 or 8200; a null status gives false.
     */
    val isSuccess: Boolean
        get() = status?.code == 0 || status?.code == 200 || status?.code == CommonStatusModel.CODE_AI_SUCESS
}
