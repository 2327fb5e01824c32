/*
 * Decodes a colour reply whose payload is the hex text of the colour without the leading #, and
 * returns it as an Android colour int in GetCurrentSelectedColorRsp. Any failure, including text
 * that Color.parseColor rejects, falls back to success false with "Failed to parse response".
 */
package com.obnevio.cyrilin.ble.protocol

import android.graphics.Color
import logging3.Timber as Logger
import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetCurrentSelectedColorRsp

/**
 * 读取颜色：负载为不带 # 的十六进制颜色字符串
 */
class ColorProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        val resp = if (response?.data == null) {
            GetCurrentSelectedColorRsp(
                success = false,
                errorMsg = response?.errorMsg
            )
        } else {
            runCatching {
                // 第 3 字节为负载长度，负载从第 4 字节开始
                val body = response.data!!
                val len = if (body.size >= 3) body[2].toUByte().toInt() else 0
                // A frame shorter than three bytes also lands in the else branch because len is 0,
                // so it returns success false with no errorMsg instead of throwing.
                if (len > 0) {
                    val payloadBytes = body.copyOfRange(3, 3 + len)
                    val payloadHex = payloadBytes.toString(Charsets.UTF_8)
                    // Payload text FF0000 parses as "#FF0000" to 0xFFFF0000; after the #,
                    // parseColor accepts six or eight hex digits.
                    val colorInt = Color.parseColor("#$payloadHex")
                    colorInt.also {
                        val logMsg = "onConvertProtocolRsp: $it"
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $logMsg")
                        }
                    }
                    GetCurrentSelectedColorRsp(currentSelectedColor = colorInt, success = true)
                } else {
                    GetCurrentSelectedColorRsp(success = false)
                }
            }.getOrNull() ?: GetCurrentSelectedColorRsp(
                success = false,
                errorMsg = "Failed to parse response"
            )
        }
        @Suppress("UNCHECKED_CAST")
        return resp as ResponseT
    }

}
