/*
 * Turns a device reply frame into a GetDeviceIsAutoScreenOnRsp. It reads the payload length from
 * the third byte and the payload from the fourth, logs the payload as spaced hex, then treats a
 * lone byte of 1 as enabled. Missing data passes on the transport's errorMsg, and slicing errors
 * become "Failed to parse response".
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as Logger
import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetDeviceIsAutoScreenOnRsp

class EnabledFlagProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            GetDeviceIsAutoScreenOnRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                // copyOfRange throws when 3 + len exceeds the frame, for example a length byte of
                // 02 followed by one byte, and runCatching turns that into the fallback response.
                val payloadBytes = body.copyOfRange(3, 3 + len)
                val hexPayload = HexUtil.formatHexString(payloadBytes, true)
                val logMsg = "onConvertProtocolRsp: $hexPayload"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $logMsg")
                }
                if (payloadBytes.size == 1) {
                    val isAutoScreenOn = payloadBytes[0].toInt() == 1
                    GetDeviceIsAutoScreenOnRsp(isAutoScreenOn, success = true)
                } else {
                    GetDeviceIsAutoScreenOnRsp(success = false, errorMsg = "Failed")
                }
            }.getOrNull() ?: GetDeviceIsAutoScreenOnRsp(
                success = false,
                errorMsg = "Failed to parse response"
            )
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

}
