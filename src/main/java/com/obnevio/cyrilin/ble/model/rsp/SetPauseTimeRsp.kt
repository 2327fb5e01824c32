/*
 * Holds the reply to a pause-time write, carrying only the success flag and the optional error
 * message that BaseResponse needs.
 */
package com.obnevio.cyrilin.ble.model.rsp

import androidx.annotation.Keep
import app.rpc.responses.BaseResponse

@Keep
data class SetPauseTimeRsp (
    override val success: Boolean,
    override val errorMsg: String? = null,
): BaseResponse(){
    override fun toString(): String {
        return "SetPauseTimeRsp(success=$success, errorMsg=$errorMsg)"
    }
}
