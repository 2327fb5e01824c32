/*
 * Encodes the left/right hand mode as a one-byte flag and decodes the device's one-byte
 * acknowledgement into a SetLRHandModeRsp. Every request frame is exactly four bytes: 0xA0, the
 * command code, length 0x01 and the flag. The reply succeeds only when its single payload byte is
 * 0x00.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as AppLogger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.SetLRHandModeReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetLRHandModeRsp as SetLRHandModeResponse

class SetLrHandModeProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return if (response?.data != null) {
            runCatching {
                // Byte 2 is read unsigned, so a length byte of 0xC8 means 200 rather than -56; a
                // length reaching past the frame makes copyOfRange throw, and runCatching catches
                // it.
                val dataLength: Int = if (response.data!!.size >= 3) response.data!![2].toUByte().toInt() else 0
                val data: ByteArray = response.data!!.copyOfRange(3, 3 + dataLength)
                val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(data, true)}"
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                }
                if (data.size == 1) { // 协议rsp index = 3 这个字节为0 表示成功
                    SetLRHandModeResponse(data[0] == 0x00.toByte())
                } else {
                    SetLRHandModeResponse(false, "Failed")
                }
            }.getOrNull() ?: SetLRHandModeResponse(false, "Failed to parse response")
        } else {
            SetLRHandModeResponse(false, response?.errorMsg)
        } as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // Right-hand mode is sent as 0x00 and left-hand mode as 0x01, so the true case maps to the
        // zero byte.
        val valueBytes: ByteArray = if ((request as SetLRHandModeReq).isRightHandMode) {
            byteArrayOf(0x00)
        } else {
            byteArrayOf(0x01)
        }
        val byteArray = ByteArray(valueBytes.size + 3)
        byteArray[0] = 0xA0.toByte()
        byteArray[1] = request.command.code
        byteArray[2] = valueBytes.size.toByte()
        System.arraycopy(valueBytes, 0, byteArray, 3, valueBytes.size)
        return byteArray
    }
}
