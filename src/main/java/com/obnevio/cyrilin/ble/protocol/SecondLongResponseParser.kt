/*
 * Converts a command response's decimal-text payload into a GetMarkerTotalStorageRsp whose
 * totalSize is the parsed Long. Missing data gives a failure carrying the response's error
 * message.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetMarkerTotalStorageRsp

class SecondLongResponseParser : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val data = response?.data
        val res = if (data != null) {
            // The third byte holds the payload length
            val dataSize = if (data.size >= 3) data[2].toUByte().toInt() else 0
            runCatching {
                val molStream = data.copyOfRange(3, 3 + dataSize)

                val markerIdString = String(molStream, Charsets.UTF_8)
                // Text such as "2048" gives 2048, while empty or non-numeric text throws and falls
                // through to the getOrElse failure.
                val longValue = markerIdString.toLong()

                GetMarkerTotalStorageRsp(totalSize = longValue, success = true)
            }.getOrElse {
                GetMarkerTotalStorageRsp(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            GetMarkerTotalStorageRsp(success = false, errorMsg = response?.errorMsg)
        }

        // The cast is unchecked, so the caller must request GetMarkerTotalStorageRsp or one of its
        // supertypes.
        return res as ResponseT
    }

}
