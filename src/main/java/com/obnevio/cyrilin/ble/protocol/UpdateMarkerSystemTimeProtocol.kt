/*
 * Sends a time value to the device and reads its acknowledgement. encodeRequest turns currentTime
 * into its text form and frames it as header 0xA0, command code, one-byte length and payload.
 * parseResponse logs the reply payload as hex and treats a single 00 byte as success. Any other
 * size gives "Failed", and a slicing exception gives "Failed to parse response".
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as Logger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.UpdateMarkerSystemTimeReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.UpdateMarkerSystemTimeRsp

class UpdateMarkerSystemTimeProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            UpdateMarkerSystemTimeRsp(false, response?.errorMsg)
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
                    // Any non-zero status byte, such as 01, gives false without an errorMsg.
                    val isSuccess = payloadBytes[0].toInt() == 0
                    UpdateMarkerSystemTimeRsp(isSuccess)
                } else {
                    UpdateMarkerSystemTimeRsp(false, "Failed")
                }
            }.getOrNull() ?: UpdateMarkerSystemTimeRsp(false, "Failed to parse response")
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        val req = request as UpdateMarkerSystemTimeReq
        // For currentTime 12345 the payload is the five bytes 31 32 33 34 35, so the frame is A0
        // cmd 05 31 32 33 34 35; text over 255 bytes would not fit the length byte.
        val payloadBytes = req.currentTime.toString().toByteArray()
        // 帧格式：帧头 + 指令字节 + 负载长度 + 负载
        val body = ByteArray(3 + payloadBytes.size).apply {
            this[0] = 0xA0.toByte()
            this[1] = request.command.code
            this[2] = payloadBytes.size.toByte()
        }
        System.arraycopy(payloadBytes, 0, body, 3, payloadBytes.size)
        return body
    }

}
