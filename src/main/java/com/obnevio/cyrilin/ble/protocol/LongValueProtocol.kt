/*
 * Reads a numeric reply as decimal text and returns it as energySaverTime in a
 * GetEnergySaverTimeRsp. There is no size check: any payload that toLong accepts counts as
 * success.
 */
package com.obnevio.cyrilin.ble.protocol

import logging3.Timber as Logger
import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetEnergySaverTimeRsp

class LongValueProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            GetEnergySaverTimeRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                val payloadBytes = body.copyOfRange(3, 3 + len)
                val payloadString = payloadBytes.toString(Charsets.UTF_8)
                val logMsg = "onConvertProtocolRsp: $payloadString"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $logMsg")
                }
                // The ASCII bytes 33 30 30 decode to "300" and give 300. Empty or non-digit text
                // throws NumberFormatException, which runCatching maps to "Failed to parse
                // response".
                GetEnergySaverTimeRsp(energySaverTime = payloadString.toLong(), success = true)
            }.getOrNull() ?: GetEnergySaverTimeRsp(
                success = false,
                errorMsg = "Failed to parse response"
            )
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

}
