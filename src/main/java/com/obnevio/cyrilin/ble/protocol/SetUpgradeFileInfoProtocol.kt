/*
 * Sends upgrade file details to the device and reads its acknowledgement. The request payload is
 * the raw fileMd5Bytes, then a comma, then the UTF-8 text of otaVersion. It is framed with header
 * 0xA0, the command code and a one-byte length. The reply counts as success only for a one-byte
 * payload of 00, and it is not logged.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.SetUpgradeFileInfoReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetUpgradeFileInfoRsp

class SetUpgradeFileInfoProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            SetUpgradeFileInfoRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                val payloadBytes = body.copyOfRange(3, 3 + len)
                if (payloadBytes.size == 1) {
                    val isSuccess = payloadBytes[0].toInt() == 0
                    SetUpgradeFileInfoRsp(success = isSuccess)
                } else {
                    SetUpgradeFileInfoRsp(success = false, errorMsg = "Failed")
                }
            }.getOrNull() ?: SetUpgradeFileInfoRsp(success = false, errorMsg = "Failed to parse response")
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // fileMd5Bytes must be set; otherwise the !! throws NullPointerException, and this method
        // does not catch it.
        val req = request as SetUpgradeFileInfoReq
        // 参数：md5 + 逗号 + otaVersion
        val payloadBytes = req.fileMd5Bytes!! + StringBuilder("," + req.otaVersion).toString().toByteArray()
        // 帧格式：帧头 + 指令字节 + 负载长度 + 负载
        val body = ByteArray(3 + payloadBytes.size).apply {
            this[0] = 0xA0.toByte()
            this[1] = request.command.code
            // With 16 digest bytes and otaVersion 7 the payload is 16 + 2 = 18 bytes, so this byte
            // is 0x12; payloads over 255 bytes do not fit.
            this[2] = payloadBytes.size.toByte()
        }
        System.arraycopy(payloadBytes, 0, body, 3, payloadBytes.size)
        return body
    }

}
