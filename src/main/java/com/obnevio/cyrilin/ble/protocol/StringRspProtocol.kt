/*
 * Reads a reply payload as UTF-8 text and returns it as deviceName in a GetDeviceNameRsp, without
 * logging or size checks.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetDeviceNameRsp

class StringRspProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            GetDeviceNameRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                // A reply A0 cmd 03 41 42 43 slices to 41 42 43 and yields "ABC" with success
                // true; a length byte beyond the frame throws and gives "Failed to parse
                // response".
                val payloadBytes = body.copyOfRange(3, 3 + len)
                val payloadString = payloadBytes.toString(Charsets.UTF_8)
                GetDeviceNameRsp(deviceName = payloadString, success = true)
            }.getOrNull() ?: GetDeviceNameRsp(
                success = false,
                errorMsg = "Failed to parse response"
            )
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

}
