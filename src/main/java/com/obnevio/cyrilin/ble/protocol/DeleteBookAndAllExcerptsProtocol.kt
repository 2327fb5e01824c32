/*
 * Builds and decodes the frames for the command that deletes a book together with all its
 * excerpts. encodeRequest puts the book id's bytes behind a three-byte header (0xA0, command code,
 * payload length). parseResponse reads the reply's length-prefixed data section and maps it to a
 * DeleteAllExcerptsFromBookRsp, falling back to a failed response whenever the reply is missing or
 * malformed.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.DeleteAllExcerptsFromBookReq as DeleteBookAndAllExcerptsReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.DeleteAllExcerptsFromBookRsp as DeleteAllExcerptsFromBookResponse

/**
 * 删除本子并且删除所有Excerpt的协议处理器
 */
class DeleteBookAndAllExcerptsProtocol : BaseCommandProtocolHandler() {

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
        // Takes the payload after the 3-byte header, using the length byte read as unsigned, so A0
        // XX 01 00 gives [00]. A reply shorter than 3 bytes, or one shorter than its declared
        // length, throws here and ends in the parse-failure response below.
        val dataSection = data.copyOfRange(3, 3 + ((if (data.size>=3) (data[2].toInt() and 0xff) else 0)))
        val message = "onConvertProtocolRsp: ${HexUtil.formatHexString(dataSection, true)}"
        if (Logger.isLoggable(3, null)) {
          Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
        if (dataSection.size == 1) {
          DeleteAllExcerptsFromBookResponse(dataSection[0] == 0.toByte())
        } else {
          DeleteAllExcerptsFromBookResponse(false, "Failed")
        }
      }.getOrNull()
        ?: DeleteAllExcerptsFromBookResponse(false, "Failed to parse response")

    } else {
      DeleteAllExcerptsFromBookResponse(false, commandResponse?.errorMsg)

    }
    // The cast is unchecked because of erasure, so a caller that expects another response type
    // fails where it uses the result, not here.
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }

  override suspend fun <RequestT:BleRequest> encodeRequest(req: RequestT): ByteArray {
    req as DeleteBookAndAllExcerptsReq
    val data = req.bookId.toByteArray()
    val request = ByteArray(3 + data.size)
    // 命令起始字节
    request[0]  = 0xA0.toByte()
    request[1] = req.command.code
    request[2]  = data.size.toByte()
    System.arraycopy(data, 0, request, 3, data.size)
    return  request
  }

}
