/*
 * Parses a command response whose payload is decimal text into a GetPauseTimeRsp that holds the
 * number as a Long. The text is passed to the logger before conversion, so it is recorded even
 * when toLong then fails.
 */
package com.obnevio.cyrilin.ble.protocol

import com.obnevio.cyrilin.ble.model.rsp.GetPauseTimeRsp
import app.ble.response.CommandResponse
import logging3.Timber as AppLogger
import app.rpc.responses.BaseResponse

class PauseTimeResponseParser : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val data = response?.data
        val res = if (data != null) {
            // The third byte holds the payload length
            val dataSize = if (data.size >= 3) data[2].toUByte().toInt() else 0
            runCatching {
                // Payload bytes follow the three-byte header, and a length byte that reaches past
                // the array's end throws and yields the parse-failure response.
                val molStream = data.copyOfRange(3, 3 + dataSize)

                val timeString = String(molStream, Charsets.UTF_8)
                val message = "onConvertProtocolRsp: $timeString"
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                }

                val dateTime = timeString.toLong()

                GetPauseTimeRsp(dateTime, true)
            }.getOrElse {
                GetPauseTimeRsp(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            // A null response gives a null errorMsg here.
            GetPauseTimeRsp(success = false, errorMsg = response?.errorMsg)
        }

        return res as ResponseT
    }

}
