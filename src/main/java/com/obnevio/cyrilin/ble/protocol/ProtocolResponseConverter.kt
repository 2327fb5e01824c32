/*
 * Turns a raw BLE command response into a reset-status result by reading a length byte, slicing
 * out the payload, logging it as hex and mapping it to a flag.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetResetStatusRsp

class ProtocolResponseConverter: BaseCommandProtocolHandler() {
    /**
     * Every branch builds a GetResetStatusRsp. When the response or its data is null, the result
     * is a failure carrying the response's errorMsg.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
    return (response?.data?.let { data ->
        runCatching {
            // the third byte holds the payload length, the payload starts at index 3
            val dataLen = if (data.size >= 3) data[2].toUByte().toInt() else 0
            // If the frame is shorter than 3 + dataLen, this throws, and runCatching turns it into
            // "Failed to parse response". For example, 5 bytes with data[2]=2 gives bytes 3..4.
            val rawProt = data.copyOfRange(3, 3 + dataLen)
            val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(rawProt, true)}"
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
            }
            // Only a one-byte payload succeeds: 0x01 means the flag is true, and any other byte
            // means false.
            if (rawProt.size == 1) {
                val resetStatus = rawProt[0] == 0x01.toByte()
                GetResetStatusRsp(resetStatus,true)
            } else GetResetStatusRsp(success = false, errorMsg = "Failed")
        }.getOrNull() ?: GetResetStatusRsp(success = false, errorMsg = "Failed to parse response")
    }
        ?: GetResetStatusRsp(success = false, errorMsg = response?.errorMsg)) as ResponseT
    }
}
