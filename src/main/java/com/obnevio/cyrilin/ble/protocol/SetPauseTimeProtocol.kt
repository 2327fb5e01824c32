/*
 * Encodes a pause-time setting into a device frame and reads the device's acknowledgement back.
 * encodeRequest writes header 0xA0, the command code, the payload length and the text form of
 * pauseTime. parseResponse expects a one-byte status in which 0 means the device accepted the
 * setting; any other size or a slicing exception gives a failed SetPauseTimeRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import com.obnevio.cyrilin.ble.model.req.SetPauseTimeReq
import com.obnevio.cyrilin.ble.model.rsp.SetPauseTimeRsp
import logging3.Timber as Logger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse

class SetPauseTimeProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            SetPauseTimeRsp(false, response?.errorMsg)
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                val payloadBytes = body.copyOfRange(3, 3 + len)
                val hexPayload = HexUtil.formatHexString(payloadBytes, true)
                val logMsg = "onConvertProtocolRsp: $hexPayload"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $logMsg")
                }
                if (payloadBytes.size == 1) {
                    // The status is inverted relative to the flag readers: 00 is success and any
                    // other value, such as 01, is failure.
                    val isSuccess = payloadBytes[0].toInt() == 0
                    SetPauseTimeRsp(isSuccess)
                } else {
                    SetPauseTimeRsp(false, "Failed")
                }
            }.getOrNull() ?: SetPauseTimeRsp(false, "Failed to parse response")
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // Throws ClassCastException if handed any other request type.
        val req = request as SetPauseTimeReq
        val payloadBytes = req.pauseTime.toString().toByteArray()
        // 帧格式：帧头 + 指令字节 + 负载长度 + 负载
        val body = ByteArray(3 + payloadBytes.size).apply {
            this[0] = 0xA0.toByte()
            this[1] = request.command.code
            // The length is one byte, so the payload must stay within 255 bytes; with pauseTime 30
            // the frame is A0 cmd 02 33 30.
            this[2] = payloadBytes.size.toByte()
        }
        System.arraycopy(payloadBytes, 0, body, 3, payloadBytes.size)
        return body
    }

}
