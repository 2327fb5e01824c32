/*
 * Handles the delete-oldest-excerpt command. The request carries only the book id's bytes behind
 * the 0xA0, command code and length header, and the reply's data section decides success. Every
 * outcome, including an absent or unparseable reply, becomes a DeleteOldestExcerptRsp, which
 * parseResponse returns as the caller's chosen type.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.DeleteOldestExcerptReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.DeleteOldestExcerptRsp as DeleteOldestExcerptResponse

class DeleteOldestExcerptProtocol : BaseCommandProtocolHandler() {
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
        // An empty reply such as A0 XX 00 gives an empty section, which is not one byte long and
        // so returns the "Failed" response.
        val dataSection = data.copyOfRange(3, 3 + ((if (data.size>=3) (data[2].toInt() and 0xff) else 0)))
        val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(dataSection, true)}"
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        if (dataSection.size == 1) {
          DeleteOldestExcerptResponse(dataSection[0] == 0.toByte())
        } else {
          DeleteOldestExcerptResponse(false, "Failed")
        }
      }.getOrNull()
        ?: DeleteOldestExcerptResponse(false, "Failed to parse response")

    } else {
      DeleteOldestExcerptResponse(false, commandResponse?.errorMsg)

    }
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }

  override suspend fun <RequestT:BleRequest> encodeRequest(req: RequestT): ByteArray {
    // A request of any other type throws ClassCastException here. After this line, req is
    // smart-cast for the field reads.
    req as DeleteOldestExcerptReq
    val data = req.bookId.toByteArray()
    val request = ByteArray(3 + data.size)
    // 命令起始字节
    request[0]  = 0xA0.toByte()
    request[1] = req.command.code
    // A single length byte, matching the parser's unsigned 0–255 read of index 2.
    request[2]  = data.size.toByte()
    System.arraycopy(data, 0, request, 3, data.size)
    return  request
  }
}
