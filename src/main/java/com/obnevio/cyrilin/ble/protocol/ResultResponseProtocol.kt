/*
 * Decodes a one-byte result reply into a FactoryDataResetRsp. The data section after the
 * three-byte header must be a single zero byte for success. A missing reply keeps its errorMsg,
 * and a malformed one becomes a parse failure. Only parseResponse is overridden here, so request
 * encoding comes from the inherited handler.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.rpc.responses.BaseResponse
import app.rpc.responses.FactoryDataResetRsp as FactoryDataResetResponse

/**
 * 结果响应专用协议处理器
 * 处理用于返回操作结果的响应
 */
class ResultResponseProtocol : BaseCommandProtocolHandler() {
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
        // For example, bytes A0 XX 01 00 give section [00] and a true result, while A0 XX 02 00 00
        // gives a two-byte section and the "Failed" message.
        val dataSection = data.copyOfRange(3, 3 + ((if (data.size>=3) (data[2].toInt() and 0xff) else 0)))
        val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(dataSection, true)}"
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        if (dataSection.size == 1) {
          FactoryDataResetResponse(dataSection[0] == 0.toByte())
        } else {
          FactoryDataResetResponse(false, "Failed")
        }
      }.getOrNull()
        ?: FactoryDataResetResponse(false, "Failed to parse response")

    } else {
      FactoryDataResetResponse(false, commandResponse?.errorMsg)

    }
    // The cast is unchecked, so whichever response type the caller names, it receives a
    // FactoryDataResetRsp object.
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }
}
