/*
 * Sends a boolean reset-status setting to the device and interprets its reply. The request becomes
 * a four-byte frame: header 0xA0, command code, length 1 and the flag as 01 or 00. The reply is
 * read with the shared length-prefixed layout, and only a one-byte payload of 00 counts as
 * success; if there is no data, the response keeps the transport's errorMsg.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as Logger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.SetResetStatusReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetResetStatusRsp

class SetResetStatusProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            SetResetStatusRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                // A reply of A0 cmd 01 00 gives len 1 and payload 00, so success is true; a frame
                // under three bytes makes copyOfRange throw and ends in "Failed to parse
                // response".
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                val payloadBytes = body.copyOfRange(3, 3 + len)
                val hexPayload = HexUtil.formatHexString(payloadBytes, true)
                val logMsg = "onConvertProtocolRsp: $hexPayload"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $logMsg")
                }
                if (payloadBytes.size == 1) {
                    val isSuccess = payloadBytes[0].toInt() == 0
                    SetResetStatusRsp(success = isSuccess)
                } else {
                    SetResetStatusRsp(success = false, errorMsg = "Failed")
                }
            }.getOrNull() ?: SetResetStatusRsp(success = false, errorMsg = "Failed to parse response")
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // A request of any other type throws ClassCastException before any frame is built.
        val req = request as SetResetStatusReq
        // 参数：1 字节（0 或 1），布尔值转换为单字节
        val boolVal: Byte = if (req.enabled) 0x01 else 0x00
        // 参数值固定为一个字节
        val paramBytes = byteArrayOf(boolVal)
        // 帧格式：帧头 + 指令字节 + 负载长度 + 负载
        val body = ByteArray(3 + paramBytes.size).apply {
            this[0] = 0xA0.toByte()
            this[1] = request.command.code
            this[2] = paramBytes.size.toByte()
        }
        // For enabled true the returned frame is A0 cmd 01 01.
        System.arraycopy(paramBytes, 0, body, 3, paramBytes.size)
        return body
    }

}
