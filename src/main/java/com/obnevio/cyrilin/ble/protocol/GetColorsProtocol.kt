/*
 * Decodes the device's colour-list reply into a GetColorsFromDeviceRsp. Byte 2 of the frame gives
 * the payload length, and the payload starting at index 3 is comma-separated hex text, with each
 * item becoming an Android colour int. A missing frame or missing data yields failure with the
 * response's errorMsg, and any exception while decoding yields failure with a fixed message.
 */
package com.obnevio.cyrilin.ble.protocol

import android.graphics.Color
import logging3.Timber as AppLogger
import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetColorsFromDeviceRsp

class GetColorsProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return if (response?.data != null) {
            runCatching {
                val dataLength: Int = if (response.data!!.size >= 3) response.data!![2].toUByte().toInt() else 0
                if (dataLength > 0) {
                    val data: ByteArray = response.data!!.copyOfRange(3, 3 + dataLength)
                    // Items are left-padded to six digits, so "ff" becomes #0000ff, opaque blue,
                    // and an empty item from a trailing comma becomes #000000; a non-hex item
                    // makes parseColor throw, and runCatching turns that into the failure
                    // response.
                    val colors: List<Int> = String(data).split(",").map {
                        Color.parseColor("#${it.padStart(6, '0')}")
                    }
                    val message = "onConvertProtocolRsp: $colors"
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                    }
                    GetColorsFromDeviceRsp(
                        colors = colors,
                        success = true
                    )
                } else {
                    GetColorsFromDeviceRsp(
                        success = true
                    )
                }
            }.getOrNull() ?: GetColorsFromDeviceRsp(
                success = false,
                errorMsg = "Failed to parse response"
            )
        } else {
            GetColorsFromDeviceRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } as ResponseT
    }
}
