/*
 * Decodes a command response's payload as a little-endian integer and wraps it in a
 * GetRemainPowerRsp. Null data gives a failure that carries the response's own error message.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetRemainPowerRsp

class IntegerResponseParser : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val data = response?.data
        val res = if (data != null) {
            // The third byte holds the payload length
            val dataSize = if (data.size >= 3) data[2].toUByte().toInt() else 0
            runCatching {
                // An empty payload (length byte 0) leaves intValue at 0 and still reports success.
                val molStream = data.copyOfRange(3, 3 + dataSize)

                // Little-endian: the first byte is the lowest one
                var intValue = 0
                for (index in molStream.indices) {
                    val byteValue = molStream[index].toUByte().toInt()
                    // Each byte is masked to 0..255 and shifted eight bits per position, so
                    // payload 0x10 0x27 gives 0x2710, which is 10000.
                    intValue = intValue or (byteValue shl (index * 8))
                }

                GetRemainPowerRsp(remainPower = intValue, success = true)
            }.getOrElse {
                GetRemainPowerRsp(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            GetRemainPowerRsp(success = false, errorMsg = response?.errorMsg)
        }

        return res as ResponseT
    }

}
