/*
 * Encodes a request that replaces one book id with another in a single frame, and reads the
 * marker's one-byte status reply.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.ChangeBookIdInMarkerRsp as ChangeBookIdInMarkerResponse
import com.clj.fastble.utils.HexUtil
import app.ble.request.BleRequest
import app.ble.request.ChangeBookIdInMarkerReq
import logging3.Timber as Logger

internal class ChangeBookIdProtocolHandler : BaseCommandProtocolHandler() {

    /**
     * The frame is 0xa0, the command code, a length byte and the text "old,new" as bytes. Ids 12
     * and 34 give the 5-byte text 12,34 and an 8-byte frame with length 5. The length byte keeps
     * only the low 8 bits of the size.
     */
    override suspend fun <RequestT : BleRequest> encodeRequest(req: RequestT): ByteArray {
        req as ChangeBookIdInMarkerReq
        val oldNewBookId = "${req.oldBookId},${req.newBookId}"
        val data = oldNewBookId.toByteArray()
        val write = ByteArray(data.size + 3)
        write[0] = 0xa0.toByte()
        write[1] = req.command.code
        write[2] = data.size.toByte()
        System.arraycopy(data, 0, write, 3, data.size)
        return write
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return (if (response?.data != null) {
            runCatching {
                val len = if (response.data.size >= 3) {
                    response.data[2].toInt().and(0xFF)
                } else 0
                val retData = response.data.copyOfRange(3, 3 + len)
                val retHexStr = HexUtil.formatHexString(retData, true)
                val msg = "onConvertProtocolRsp: $retHexStr"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                }
                if (retData.size == 1) {
                    ChangeBookIdInMarkerResponse(success = retData[0].toInt() == 0)
                } else {
                    ChangeBookIdInMarkerResponse(success = false, errorMsg = "Failed")
                }
            }.getOrElse {
                ChangeBookIdInMarkerResponse(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            ChangeBookIdInMarkerResponse(success = false, errorMsg = response?.errorMsg)
        }) as ResponseT
    }

}
