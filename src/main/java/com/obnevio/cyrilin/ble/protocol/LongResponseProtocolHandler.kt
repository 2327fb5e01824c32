/*
 * Decodes a reply whose payload is a decimal number written as text into a GetUnSyncedNumberRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetUnSyncedNumberRsp as GetUnSyncedNumberResponse

internal class LongResponseProtocolHandler : BaseCommandProtocolHandler() {

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return (if (response?.data != null) {
            runCatching {
                val len = if (response.data.size >= 3) {
                    response.data[2].toInt().and(0xFF)
                } else 0
                GetUnSyncedNumberResponse(response.data.copyOfRange(3, 3 + len).toString(Charsets.UTF_8).toLong(), true)
            }.getOrElse {
                GetUnSyncedNumberResponse(success = false, errorMsg = "Failed to parse response")
            }
        } else {
            GetUnSyncedNumberResponse(success = false, errorMsg = response?.errorMsg)
        }) as ResponseT
    }
}
