/*
 * Contract for BLE command handlers: onProtocol sends a request and builds a CommandResponse from
 * bytes arriving on the channel, and parseResponse turns that CommandResponse into a typed result.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import kotlinx.coroutines.channels.Channel
import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse

interface BleProtocol {
  /**
   * 发送请求并返回命令响应
   * @param request 请求对象
   * @param responseChannel 响应通道
   */
  suspend fun <RequestT : BleRequest> onProtocol(
    request: RequestT,
    responseChannel: Channel<ByteArray>
  ): CommandResponse

  suspend fun <ResponseT : BaseResponse> parseResponse(
    commandResponse: CommandResponse?,
  ): ResponseT
}
