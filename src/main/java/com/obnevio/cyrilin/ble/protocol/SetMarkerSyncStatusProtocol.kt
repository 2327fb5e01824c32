/*
 * Tells the marker whether a sync is in progress and reads back its status byte as a
 * SetMarkerSyncStatusRsp. The request is four bytes: 0xA0, the command code, 0x01 and the flag.
 * The reply's payload must be exactly one byte, where 0x00 means success; any other value, size or
 * exception gives success false.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import logging3.Timber as AppLogger
import app.ble.response.CommandResponse
import app.ble.request.BleRequest
import app.ble.request.SetMarkerSyncStatusReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetMarkerSyncStatusRsp as SetMarkerSyncStatusResponse

class SetMarkerSyncStatusProtocol : BaseCommandProtocolHandler() {

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        // A null response or null data skips parsing and forwards the response's errorMsg, which
        // is itself null when the response is null.
        return if (response?.data != null) {
            runCatching {
                val dataLength: Int = if (response.data!!.size >= 3) response.data!![2].toUByte().toInt() else 0
                val data: ByteArray = response.data!!.copyOfRange(3, 3 + dataLength)
                val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(data, true)}"
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
                }
                if (data.size == 1) { // 协议rsp index = 3 这个字节为0 表示成功
                    SetMarkerSyncStatusResponse(data[0] == 0x00.toByte())
                } else {
                    SetMarkerSyncStatusResponse(false, "Failed")
                }
            }.getOrNull() ?: SetMarkerSyncStatusResponse(false, "Failed to parse response")
        } else {
            SetMarkerSyncStatusResponse(false, response?.errorMsg)
        } as ResponseT
    }

    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // Here true maps to 0x01, the opposite polarity from the hand-mode flag, where true is
        // 0x00; for example, isSyncing = true with code 0x84 gives A0 84 01 01.
        val valueBytes: ByteArray = if ((request as SetMarkerSyncStatusReq).isSyncing) {
            byteArrayOf(0x01)
        } else {
            byteArrayOf(0x00)
        }
        val byteArray = ByteArray(valueBytes.size + 3)
        byteArray[0] = 0xA0.toByte()
        byteArray[1] = request.command.code
        byteArray[2] = valueBytes.size.toByte()
        System.arraycopy(valueBytes, 0, byteArray, 3, valueBytes.size)
        return byteArray
    }
}
