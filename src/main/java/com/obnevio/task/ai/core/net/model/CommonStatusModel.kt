/*
 * Pairs a status code and message, with named constants for server codes and locally defined
 * failure codes.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CommonStatusModel(val code: Int, val msg: String) : Serializable {

    /**
     * BaseResponseModel.isSuccess counts CODE_AI_SUCESS as success;
     * MQ_MSG_HANDLER_TEMPORARILY_FAILED is private, so only this class can use it.
     */
    companion object {
        //请求正常
        internal const val CODE_AI_SUCESS = 8200
        //数据错误
        const val CODE_AI_DATA_ERROR = 100001
        //服务端内部错误
        const val CODE_AI_SERVER_INTERNAL_ERROR = 8500
        //本地 请求失败自定义
        const val AI_FAILED = 1002
        //超限 自定义
        const val EXCEED_REQUEST_LIMIT = 1004
        //消息处理暂时失败
        private const val MQ_MSG_HANDLER_TEMPORARILY_FAILED = 1003
        //超出高风险请求次数上限
        const val EXCEED_HIGH_RISK_REQUEST_LIMIT = 1005
        //审核不通过
        const val CODE_AUDIT_FAILED = 6403
        //超时
        const val CODE_TIME_OUT_ERROR = 100002
    }

}
