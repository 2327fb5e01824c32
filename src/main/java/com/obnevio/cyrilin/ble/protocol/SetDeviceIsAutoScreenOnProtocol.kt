/*
 * Builds and decodes the frames that carry the isAutoScreenOn flag. encodeRequest sends one byte,
 * 1 for true and 0 for false, after the 0xA0, command code and length header, giving a 4-byte
 * frame. parseResponse checks that the reply's data section is a single zero byte and reports
 * anything else, including no reply, as a failed SetDeviceIsAutoScreenOnRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.SetDeviceIsAutoScreenOnReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.SetDeviceIsAutoScreenOnRsp as SetDeviceIsAutoScreenOnResponse

/**
 * 设置设备是否自动亮屏的协议处理器
 */
class SetDeviceIsAutoScreenOnProtocol : BaseCommandProtocolHandler() {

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
        // The length is read as unsigned through "and 0xff", so a byte 0xC8 means 200 rather than
        // -56.
        val dataSection = data.copyOfRange(3, 3 + ((if (data.size>=3) (data[2].toInt() and 0xff) else 0)))
        val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(dataSection, true)}"
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        if (dataSection.size == 1) {
          SetDeviceIsAutoScreenOnResponse(dataSection[0] == 0.toByte())
        } else {
          SetDeviceIsAutoScreenOnResponse(false, "Failed")
        }
      }.getOrNull()
        ?: SetDeviceIsAutoScreenOnResponse(false, "Failed to parse response")

    } else {
      // Either commandResponse is null or its data is null, and errorMsg is passed through as the
      // failure message.
      SetDeviceIsAutoScreenOnResponse(false, commandResponse?.errorMsg)

    }
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }

  override suspend fun <RequestT:BleRequest> encodeRequest(req: RequestT): ByteArray {
    req as SetDeviceIsAutoScreenOnReq
    val data = if (req.isAutoScreenOn) byteArrayOf(1) else byteArrayOf(0)
    val request = ByteArray(3 + data.size)
    // 命令起始字节
    request[0]  = 0xA0.toByte()
    request[1] = req.command.code
    // This is always 1 here, since the payload is a single byte.
    request[2]  = data.size.toByte()
    System.arraycopy(data, 0, request, 3, data.size)
    return  request
  }

}
