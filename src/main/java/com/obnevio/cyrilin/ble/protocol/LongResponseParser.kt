/*
 * Reads a command response's payload as decimal text and returns it as a Long inside a
 * GetRemainStorageRsp. Missing or unparsable data gives a failure response instead.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetRemainStorageRsp

class LongResponseParser : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val data = response?.data
        val res = if (data != null) {
            // The third byte holds the payload length
            val dataSize = if (data.size >= 3) data[2].toUByte().toInt() else 0
            runCatching {
                val molStream = data.copyOfRange(3, 3 + dataSize)

                val markerIdString = String(molStream, Charsets.UTF_8)
                // toLong throws on empty, non-digit or out-of-range text such as "12a", and
                // getOrElse maps that to failure, while "1024" gives 1024.
                val longValue = markerIdString.toLong()

                GetRemainStorageRsp(remainStorage = longValue, success = true)
            }.getOrElse {
                GetRemainStorageRsp(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            GetRemainStorageRsp(success = false, errorMsg = response?.errorMsg)
        }

        return res as ResponseT
    }

}
