/*
 * Returns the payload of a command response, decoded as UTF-8, as the id in a GetMarkerIdRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetMarkerIdRsp

class StringResponseParser : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val data = response?.data
        val res = if (data != null) {
            // The third byte holds the payload length
            val dataSize = if (data.size >= 3) data[2].toUByte().toInt() else 0
            runCatching {
                val molStream = data.copyOfRange(3, 3 + dataSize)

                // Decoding replaces invalid UTF-8 with replacement characters instead of throwing,
                // so only a short array or an oversized length byte reaches getOrElse. An empty
                // payload gives an empty id with success.
                val markerIdString = String(molStream, Charsets.UTF_8)
                GetMarkerIdRsp(id = markerIdString, success = true)
            }.getOrElse {
                GetMarkerIdRsp(errorMsg = "Failed to parse response", success = false)
            }
        } else {
            GetMarkerIdRsp(errorMsg = response?.errorMsg, success = false)
        }

        return res as ResponseT
    }

}
