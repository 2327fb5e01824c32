/*
 * Response pairing a status with recall settings.
 */
package com.obnevio.noteReview.net.response

import androidx.annotation.Keep
import com.obnevio.studentcertify.model.Status

/**
 * 获取回忆服务配置的返回数据对象
 */
@Keep
data class GetRecallSettingRsp(
    val status: Status? = null,
    val data: RecallSetting? = null
) {
    /**
     * Success needs a non-null status with code 8200; otherwise false.
     */
    fun isSuccess() = status != null && status.code == 8200
}
