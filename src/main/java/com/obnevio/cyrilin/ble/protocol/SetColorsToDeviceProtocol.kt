/*
 * Sends a list of colours to the device and reads back a one-byte status. Each colour int is
 * written as lowercase hex without padding, the values are joined by commas, and the result is
 * placed after the 0xA0, command code and length header. The reply's data section must be a single
 * zero byte for a true SetColorsToDeviceRsp, and any missing or malformed reply yields a failed
 * one.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.SetColorsToDeviceReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetColorsToDeviceRsp as SetColorsToDeviceResponse

class SetColorsToDeviceProtocol : BaseCommandProtocolHandler() {
  override suspend fun <ResponseT : BaseResponse> parseResponse(commandResponse: CommandResponse?): ResponseT {
    val resp : BaseResponse = if (commandResponse?.data != null) {
      // 解析状态码
      // +----------------+----------------+-------------------------+
      // | 起始字节 1 字节 | 命令码 1 字节   | 数据部分长度 1 字节      |
      // +----------------+----------------+-------------------------+
      //    "XX"              "XX"              "00" - "FF"
      //                                            |
      // +-------------------------------------------------------------+
      // | 数据部分 (长度由长度字段给出)，仅 1 字节且为 0 时表示成功       |
      // +-------------------------------------------------------------+
      runCatching {
        val data = commandResponse.data!!
        val dataSection = data.copyOfRange(3, 3 + ((if (data.size>=3) (data[2].toInt() and 0xff) else 0)))
        val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(dataSection, true)}"
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        if (dataSection.size == 1) {
          SetColorsToDeviceResponse(dataSection[0] == 0.toByte())
        } else {
          SetColorsToDeviceResponse(false, "Failed")
        }
      }.getOrNull()
        ?: SetColorsToDeviceResponse(false, "Failed to parse response")

    } else {
      // No reply data is present, so the failure carries the reply's errorMsg, which is null if
      // there was no reply at all.
      SetColorsToDeviceResponse(false, commandResponse?.errorMsg)

    }
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }

  override suspend fun <RequestT : BleRequest> encodeRequest(req: RequestT): ByteArray {
    req as SetColorsToDeviceReq
    // Integer.toHexString drops leading zeros and shows negative values as 8-digit two's
    // complement, so the colours 0xFF0000, 0x00FF00 and -1 become "ff0000,ff00,ffffffff".
    val data = req.colors.joinToString(",") {
      val hex = Integer.toHexString(it)
      hex
    }.toByteArray()
    // An empty colour list gives an empty payload and a bare 3-byte frame with length 0.
    val request = ByteArray(3 + data.size)
    // 命令起始字节
    request[0]  = 0xA0.toByte()
    request[1] = req.command.code
    request[2]  = data.size.toByte()
    System.arraycopy(data, 0, request, 3, data.size)
    return  request
  }
}
