/*
 * Builds and reads the frame for renaming the device. The request is 0xA0, the request's command
 * code, a length byte, then the name's bytes, and the reply counts as success only when its
 * payload is the single byte 0x00. A longer or empty payload reports failure, and a declared
 * length past the frame's end throws inside runCatching and becomes the parse-failure response.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as AppLogger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.SetDeviceNameReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetDeviceNameRsp as SetDeviceNameResponse

class SetDeviceNameProtocol : BaseCommandProtocolHandler() {

    /**
     * The cast to ResponseT is unchecked, so a caller expecting a type other than SetDeviceNameRsp
     * fails only where it uses the result.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return if (response?.data != null) {
            runCatching {
                val dataLength: Int = if (response.data!!.size >= 3) response.data!![2].toUByte().toInt() else 0
                val data: ByteArray = response.data!!.copyOfRange(3, 3 + dataLength)
                val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(data, true)}"
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                }
                if (data.size == 1) { // 协议rsp index = 3 这个字节为0 表示成功
                    SetDeviceNameResponse(data[0] == 0x00.toByte())
                } else {
                    SetDeviceNameResponse(false, "Failed")
                }
            }.getOrNull() ?: SetDeviceNameResponse(false, "Failed to parse response")
        } else {
            SetDeviceNameResponse(false, response?.errorMsg)
        } as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // toByteArray() encodes as UTF-8, and the name is cut to 1 + maxWriteLength bytes; for
        // example, "Desk1" with code 0x68 gives A0 68 05 44 65 73 6B 31.
        val valueBytes = (request as SetDeviceNameReq).deviceName.toByteArray().take(1 + maxWriteLength).toByteArray()
        val byteArray = ByteArray(valueBytes.size + 3)
        byteArray[0] = 0xA0.toByte()
        byteArray[1] = request.command.code
        byteArray[2] = valueBytes.size.toByte()
        System.arraycopy(valueBytes, 0, byteArray, 3, valueBytes.size)
        return byteArray
    }
}
