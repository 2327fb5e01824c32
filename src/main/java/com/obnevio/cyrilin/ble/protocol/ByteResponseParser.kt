/*
 * Turns a command response into a GetMarkerTypeRsp carrying one payload byte. The payload begins
 * after a three-byte header whose third byte gives its length, and any exception while slicing or
 * logging becomes a failure response.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as AppLogger
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetMarkerTypeRsp

class ByteResponseParser : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val data = response?.data
        val res = if (data != null) {
            // The third byte holds the payload length
            val dataSize = if (data.size >= 3) data[2].toUByte().toInt() else 0
            runCatching {
                // A length beyond the bytes present, or an array under three bytes, makes
                // copyOfRange throw, and getOrElse then returns the parse-failure response.
                val molStream = data.copyOfRange(3, 3 + dataSize)
                val message = "onConvertProtocolRsp: " + HexUtil.formatHexString(molStream, true)
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                }

                if (molStream.size == 1) {
                    // toInt keeps the byte's sign, so 0x05 gives 5 and 0xF0 gives -16.
                    GetMarkerTypeRsp(markerTypeCode = molStream[0].toInt(), success = true)
                } else {
                    GetMarkerTypeRsp(success = false, errorMsg = "Failed")
                }
            }.getOrElse {
                GetMarkerTypeRsp(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            GetMarkerTypeRsp(success = false, errorMsg = response?.errorMsg)
        }

        return res as ResponseT
    }

}
