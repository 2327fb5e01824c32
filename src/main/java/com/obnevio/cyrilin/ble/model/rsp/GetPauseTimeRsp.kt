/*
 * Holds the reply to a pause-time read: an optional pause time that defaults to 0, plus the
 * success flag and error message from BaseResponse.
 */
package com.obnevio.cyrilin.ble.model.rsp

import androidx.annotation.Keep
import app.rpc.responses.BaseResponse

@Keep
data class GetPauseTimeRsp(
    val pauseTime:Long?=0,
    override val success: Boolean,
    override val errorMsg: String? = null,
) : BaseResponse() {
    override fun toString(): String {
        return "GetEnergySaverTimeRsp(energySaverTime=$pauseTime, success=$success, errorMsg=$errorMsg)"
    }
}
