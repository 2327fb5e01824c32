package com.obnevio.cyrilin.ble.protocol

import app.ble.request.BleRequest
import app.ble.request.GetNewestExcerptAsAItemReq
import app.ble.request.GetOldestExcerptAsAItemReq
import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetNewestExcerptAsAItemRsp
import app.rpc.responses.GetOldestExcerptAsAItemRsp
import kotlinx.coroutines.channels.Channel

/**
 * 获取最新一条摘录的命令处理器: the same frames and packet exchange as the oldest excerpt, sent
 * under this request's command byte, with the excerpt handed back as GetNewestExcerptAsAItemRsp.
 */
class GetNewestExcerptProtocolHandler : BaseCommandProtocolHandler() {

    private val excerptExchange = GetOldestExcerptProtocolHandler()

    override suspend fun <RequestT : BleRequest> onProtocol(request: RequestT, rsp: Channel<ByteArray>): CommandResponse {
        val newestReq = request as GetNewestExcerptAsAItemReq
        val response = excerptExchange.onProtocol(
            GetOldestExcerptAsAItemReq(newestReq.bookId, newestReq.command, newestReq.priority),
            rsp
        )
        val excerpt = response.extraData as? GetOldestExcerptAsAItemRsp
        return CommandResponse(
            succeed = response.succeed,
            command = newestReq.command,
            data = response.data,
            errorMsg = response.errorMsg,
            extraData = excerpt?.let { GetNewestExcerptAsAItemRsp(it.markerExcerpt, it.success, it.errorMsg) }
        )
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        return (response?.extraData as? BaseResponse ?: GetNewestExcerptAsAItemRsp(
            success = false,
            errorMsg = response?.errorMsg
        )) as ResponseT
    }
}
