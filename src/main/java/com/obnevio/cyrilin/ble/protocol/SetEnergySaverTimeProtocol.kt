/*
 * Sends the energy-saver time as text and reads a one-byte status reply, using the frame layout
 * 0xA0, command code, payload length, payload. A reply payload of exactly one byte decides success
 * by whether it equals 0x00. Anything else, including a missing frame, maps to a failed
 * SetEnergySaverTimeRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as AppLogger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.SetEnergySaverTimeReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetEnergySaverTimeRsp as SetEnergySaverTimeResponse

class SetEnergySaverTimeProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return if (response?.data != null) {
            runCatching {
                // A frame under three bytes gets length 0, and copyOfRange(3, 3) then throws
                // because index 3 lies past its end, so it ends in the parse-failure branch.
                val dataLength: Int = if (response.data!!.size >= 3) response.data!![2].toUByte().toInt() else 0
                val data: ByteArray = response.data!!.copyOfRange(3, 3 + dataLength)
                val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(data, true)}"
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                }
                if (data.size == 1) { // 协议rsp index = 3 这个字节为0 表示成功
                    SetEnergySaverTimeResponse(data[0] == 0x00.toByte())
                } else {
                    SetEnergySaverTimeResponse(false, "Failed")
                }
            }.getOrNull() ?: SetEnergySaverTimeResponse(false, "Failed to parse response")
        } else {
            SetEnergySaverTimeResponse(false, response?.errorMsg)
        } as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // The value travels as its toString() text, not as a binary number: 300 becomes the ASCII
        // bytes 33 30 30, giving the frame A0, code, 03, 33 30 30.
        val valueBytes = (request as SetEnergySaverTimeReq).energySaverTime.toString().toByteArray()
        val byteArray = ByteArray(valueBytes.size + 3)
        byteArray[0] = 0xA0.toByte()
        byteArray[1] = request.command.code
        byteArray[2] = valueBytes.size.toByte()
        System.arraycopy(valueBytes, 0, byteArray, 3, valueBytes.size)
        return byteArray
    }
}
