/*
 * Reads a reply payload as UTF-8 text and returns it as the version field of a
 * GetDeviceFirmwareVersionRsp; nothing is logged and no payload size is checked.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetDeviceFirmwareVersionRsp

class MarkerNameProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            GetDeviceFirmwareVersionRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                val payloadBytes = body.copyOfRange(3, 3 + len)
                // 将 payload 转为 String
                val payloadString = payloadBytes.toString(Charsets.UTF_8)
                // Any payload, including a zero-length one, reports success; only missing data or
                // an out-of-range slice gives success false. Malformed UTF-8 does not throw,
                // because decoding substitutes replacement characters.
                GetDeviceFirmwareVersionRsp(version = payloadString, success = true)
            }.getOrNull() ?: GetDeviceFirmwareVersionRsp(
                success = false,
                errorMsg = "Failed to parse response"
            )
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

}
