/*
 * Encodes the delete-newest-excerpt command and decodes its one-byte status reply. The request
 * payload is the text "bookId,excerptId/1000" placed after the shared 0xA0, command code and
 * length header. The reply counts as success only when its data section is a single zero byte, and
 * a missing, short or malformed reply yields a failed DeleteNewestExcerptRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.DeleteNewestExcerptReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.DeleteNewestExcerptRsp as DeleteNewestExcerptResponse

class DeleteNewestExcerptProtocol : BaseCommandProtocolHandler() {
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
        // Success needs exactly one status byte equal to 0. A single non-zero byte yields false,
        // and a section of any other length gets the "Failed" message.
        if (dataSection.size == 1) {
          DeleteNewestExcerptResponse(dataSection[0] == 0.toByte())
        } else {
          DeleteNewestExcerptResponse(false, "Failed")
        }
      }.getOrNull()
        ?: DeleteNewestExcerptResponse(false, "Failed to parse response")

    } else {
      // Reached when there is no reply or the reply has no data. The message is the reply's
      // errorMsg, or null when the reply itself is null.
      DeleteNewestExcerptResponse(false, commandResponse?.errorMsg)

    }
    @Suppress("UNCHECKED_CAST")
    return resp as ResponseT
  }

  override suspend fun <RequestT:BleRequest> encodeRequest(req: RequestT): ByteArray {
    req as DeleteNewestExcerptReq
    // If excerptId is an integer type the division truncates, so ids 5000 and 5999 both send
    // "<bookId>,5". The resulting string is then encoded as UTF-8 bytes.
    val data = "${req.bookId},${req.excerptId/1000}".toByteArray()
    val request = ByteArray(3 + data.size)
    // 命令起始字节
    request[0]  = 0xA0.toByte()
    request[1] = req.command.code
    request[2]  = data.size.toByte()
    System.arraycopy(data, 0, request, 3, data.size)
    return  request
  }
}
