/*
 * Encodes the command carrying the isIgnorePageSet flag and decodes its status reply. The flag is
 * sent as one inverted byte behind the shared 0xA0, command code and length header. The reply
 * succeeds only when its data section is a single zero byte, and any missing or malformed reply
 * yields a failed SetDeviceIgnorePageSetRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.SetDeviceIgnorePageSetReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetDeviceIgnorePageSetRsp as SetDeviceIgnorePageSetResponse

class SetDeviceIgnorePageSetProtocol : BaseCommandProtocolHandler() {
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
        // A reply whose length byte promises more bytes than arrived, such as A0 XX 05 00, throws
        // inside runCatching and lands on the "Failed to parse response" fallback.
        val dataSection = data.copyOfRange(3, 3 + ((if (data.size>=3) (data[2].toInt() and 0xff) else 0)))
        val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(dataSection, true)}"
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        if (dataSection.size == 1) {
          SetDeviceIgnorePageSetResponse(dataSection[0] == 0.toByte())
        } else {
          SetDeviceIgnorePageSetResponse(false, "Failed")
        }
      }.getOrNull()
        ?: SetDeviceIgnorePageSetResponse(false, "Failed to parse response")

    } else {
      SetDeviceIgnorePageSetResponse(false, commandResponse?.errorMsg)

    }
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }

  override suspend fun <RequestT:BleRequest> encodeRequest(req: RequestT): ByteArray {
    req as SetDeviceIgnorePageSetReq
    // The encoding is inverted: isIgnorePageSet true sends 0 and false sends 1. This is the
    // reverse of the auto-screen command, where true sends 1.
    val data = if (req.isIgnorePageSet) byteArrayOf(0) else byteArrayOf(1)
    val request = ByteArray(3 + data.size)
    // 命令起始字节
    request[0]  = 0xA0.toByte()
    request[1] = req.command.code
    request[2]  = data.size.toByte()
    System.arraycopy(data, 0, request, 3, data.size)
    return  request
  }
}
