/*
 * Decodes a one-byte status reply into a DeleteDeviceAllDataRsp, succeeding only when the data
 * section after the three-byte header is exactly one zero byte. A missing reply keeps its
 * errorMsg. Any exception while slicing or logging the frame turns into a "Failed to parse
 * response" result.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.rpc.responses.BaseResponse
import app.rpc.responses.DeleteDeviceAllDataRsp as DeleteDeviceAllDataResponse

/**
 * 状态响应专用协议处理器
 * 处理用于返回操作状态的响应
 */
class StatusResponseProtocol : BaseCommandProtocolHandler() {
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
        // The hex dump of the data section is built before this check, so when priority 3 is not
        // loggable only the log call itself is skipped.
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        // Sections of length 0 or 2 and more both fall to the "Failed" branch. Only the value of a
        // single byte decides between true and false.
        if (dataSection.size == 1) {
          DeleteDeviceAllDataResponse(dataSection[0] == 0.toByte())
        } else {
          DeleteDeviceAllDataResponse(false, "Failed")
        }
      }.getOrNull()
        ?: DeleteDeviceAllDataResponse(false, "Failed to parse response")

    } else {
      DeleteDeviceAllDataResponse(false, commandResponse?.errorMsg)

    }
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }
}
