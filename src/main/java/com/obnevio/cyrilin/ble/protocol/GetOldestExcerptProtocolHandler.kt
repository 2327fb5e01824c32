/*
 * Runs one request-and-reply exchange over BLE that asks the device for the oldest excerpt of a
 * book and turns the reply into a GetOldestExcerptAsAItemRsp. encodeRequest frames the book id,
 * and onProtocol sends that frame and then reads packets from the channel. It acknowledges each
 * packet with a four-byte frame built by generateStartFlag and appends the packet's payload to one
 * of four byte buffers chosen by its field code. The loop ends on a stop or empty packet, and only
 * then are the buffers decoded into text, a color and a time. parseResponse later unwraps the
 * response object that onProtocol stored in extraData.
 */
package com.obnevio.cyrilin.ble.protocol

import android.graphics.Color
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import app.ble.response.CommandResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.GetOldestExcerptAsAItemReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetOldestExcerptAsAItemRsp
import kotlinx.coroutines.yield as retryPause
import com.clj.fastble.utils.GeneralUtils.bytesToHexString

/**
 * 获取最早一条摘录的命令处理器
 * 请求格式：[0xA0][命令][参数长度][参数字节数据]
 */
class GetOldestExcerptProtocolHandler : BaseCommandProtocolHandler() {

    /**
     * 应答包：[0xA0][命令][1][包序号(高3位) + 传输状态(低5位)]
     */
    private fun <RequestT : BleRequest> generateStartFlag(request: RequestT, packageOrder: Int, transferStatus: Int): ByteArray {
        // The acknowledgement always has the same size: the marker, the command code, a length
        // byte of 1 and one status byte.
        val flag = ByteArray(4)
        flag[0] = 0xA0.toByte()
        flag[1] = request.command.code
        flag[2] = 1
        // Packs the two numbers as bit strings, with packageOrder in the top three bits and
        // transferStatus in the low five. For example, packageOrder 2 with status 0 gives "010" +
        // "00000", which parseInt reads as 64 (0x40); with status 1 it gives 0x41. padStart only
        // pads and never trims, so this layout holds for packageOrder 0 to 7 and transferStatus 0
        // to 31.
        val binary = Integer.toBinaryString(packageOrder).padStart(3, '0') +
            Integer.toBinaryString(transferStatus).padStart(5, '0')
        val msg = "generateStartFlag: $binary, packageOrder: $packageOrder, transferStatus: $transferStatus"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
        }
        // For an eight-character string parseInt yields 0 to 255, and toByte keeps the low eight
        // bits, so values of 0x80 and up become negative Kotlin bytes with the same bit pattern on
        // the wire.
        flag[3] = Integer.parseInt(binary, 2).toByte()
        return flag
    }

    /**
     * Frames the request as the marker, the command code, one length byte and the book id bytes.
     * toByteArray encodes in UTF-8, so the length counts bytes, not characters: a book id "ab"
     * gives the five-byte frame A0, code, 02, 'a', 'b'.
     */
    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        // The cast assumes this handler only receives GetOldestExcerptAsAItemReq; any other
        // request type throws ClassCastException here.
        val getOldestReq = request as GetOldestExcerptAsAItemReq
        val bookIdBytes = getOldestReq.bookId.toByteArray()

        val buffer = ByteArray(bookIdBytes.size + 3)
        buffer[0] = 0xA0.toByte()
        buffer[1] = request.command.code
        // The length field is a single byte, so it matches the id only for ids of up to 255 bytes.
        buffer[2] = bookIdBytes.size.toByte()
        System.arraycopy(bookIdBytes, 0, buffer, 3, bookIdBytes.size)
        return buffer
    }

    override suspend fun <RequestT : BleRequest> onProtocol(request: RequestT, channel: Channel<ByteArray>): CommandResponse {
        val startMsg = "onProtocol start: $request"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $startMsg")
        }

        // Counts waits for the first reply, whether or not one arrives, and ends the exchange when
        // the fifth gets no reply.
        var failureCount = 0
        // 是否已收到过设备对请求的首次应答
        var requestSent = false
        // Holds the packet being parsed. It is replaced on each receive, and only its four header
        // bytes and the payload after them are read.
        var rspFromMarkerOrNull = ByteArray(0)
        // Each buffer collects one field's payload across packets in arrival order; transferStatus
        // decides which buffer grows, not the packet order.
        var excerptContentBytes = ByteArray(0)
        var colorBytes = ByteArray(0)
        var pageBytes = ByteArray(0)
        var createTimeBytes = ByteArray(0)
        // Set only by an empty packet; it makes the result a success that carries no excerpt.
        var isEmpty = false

        // Every exception thrown in the loop, including index errors from short or malformed
        // packets, lands in the catch below.
        try {
            receiveLoop@while (true) {
                // Until a first reply arrives, each pass sends the request again, so a silent
                // device receives it up to five times, with a one-second wait after each send.
                if (!requestSent) {
                    // A false result from writeOrFailedRetry ends the exchange at once, before any
                    // wait.
                    if (!writeOrFailedRetry(request, encodeRequest(request))) {
                        return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Send failed after retry"
                        )
                    }
                    val receiveData: ByteArray? = withTimeoutOrNull(1000L) {
                        channel.receive()
                    }
                    if (receiveData != null) {
                        // A reply keeps its bytes here and falls through to the header parsing
                        // below in this same pass.
                        rspFromMarkerOrNull = receiveData
                    } else {
                        val receiveMsg = "onProtocol receive: ${receiveData.bytesToHexString(true)}"
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $receiveMsg")
                        }
                    }

                    // 首次应答的等待次数（无论是否收到都计数）
                    if (++failureCount >= 5 && receiveData == null) {
                        return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Receive failed after retry($failureCount)"
                        )
                    }
                    // retryPause is the coroutine yield: it lets other coroutines run between
                    // attempts but adds no delay of its own.
                    retryPause()
                    if (receiveData == null) {
                        continue@receiveLoop
                    }
                    // From here on the request is not sent again, and later passes only read.
                    requestSent = true
                } else {
                    // After the first reply, any gap of more than one second between packets ends
                    // the exchange with "Timeout" and discards what has been collected.
                    val receiveData: ByteArray = withTimeoutOrNull(1000L) {
                        channel.receive()
                    } ?: return CommandResponse(
                        succeed = false,
                        command = request.command,
                        errorMsg = "Timeout"
                    )
                    rspFromMarkerOrNull = receiveData
                }

                val receivedMsg = "onProtocol: received rspFromMarkerOrNull = ${rspFromMarkerOrNull.bytesToHexString(true)}"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $receivedMsg")
                }

                // 包头4字节：第3字节为数据长度+1，第4字节为 包序号(0-3位)/传输类型(3-5位)/包状态(5-8位)
                val ints = rspFromMarkerOrNull.take(4).map { it.toInt() and 0xff }
                // extractBits splits the fourth byte into three fields with the ranges (0,3),
                // (3,5) and (5,8). packageOrder is only echoed back in acknowledgements and is
                // never used to order or check packets.
                val packageOrder = ints[3].extractBits(0, 3)
                val transferStatus = ints[3].extractBits(3, 5)
                val packageStatus = ints[3].extractBits(5, 8)
                // The length byte also counts the status byte, so a value of 6 means five payload
                // bytes at indexes 4 to 8. A length byte of 0 gives -1, and a length past the
                // packet end makes copyOfRange throw.
                val dataSize = ints[2] - 1
                val info = "onProtocol: packageIndex: $packageOrder, transType: $transferStatus, packageStatus: $packageStatus, dataSize: $dataSize"
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $info")
                }
                // Status codes 0 and 4 store data and keep reading, 2 stores data and ends, 3 ends
                // with no data, and 1 is acknowledged with status 1 before reading continues. Any
                // other value is neither acknowledged nor stored, and the loop waits for the next
                // packet.
                when (packageStatus) {
                    // DATA_TRANSFER_STOP
                    2 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_STOP")
                        }
                        val slice = rspFromMarkerOrNull.copyOfRange(4, 4 + dataSize)
                        // Field codes are 0 for the excerpt text, 1 for the color, 2 for the page
                        // and 3 for the create time. Other codes are still acknowledged, but their
                        // payload is dropped.
                        when (transferStatus) {
                            0 -> {
                                excerptContentBytes += slice
                                val msg = "onProtocol: excerptContentByteArray: ${String(excerptContentBytes, Charsets.UTF_8)} , ${excerptContentBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            1 -> {
                                colorBytes += slice
                                val msg = "onProtocol: colorByteArray: ${String(colorBytes, Charsets.UTF_8)} , ${colorBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            2 -> {
                                pageBytes += slice
                                val msg = "onProtocol: pageByteArray: ${String(pageBytes, Charsets.UTF_8)} , ${pageBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            3 -> {
                                createTimeBytes += slice
                                val msg = "onProtocol: createTimeByteArray: ${String(createTimeBytes, Charsets.UTF_8)} , ${createTimeBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                        }
                        // The stop packet is acknowledged before the loop is left, so a failed
                        // acknowledgement fails the whole exchange even though all data arrived.
                        val rspData = generateStartFlag(request, packageOrder, 0)
                        val rspMsg = "onProtocol: generateRspData: ${rspData.bytesToHexString(true)}"
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $rspMsg")
                        }
                        if (!writeOrFailedRetry(request, rspData)) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                        break@receiveLoop
                    }
                    // DATA_TRANSFER_EMPTY
                    3 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_EMPTY")
                        }
                        val rspData = generateStartFlag(request, packageOrder, 0)
                        val rspMsg = "onProtocol: generateRspData: ${rspData.bytesToHexString(true)}"
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $rspMsg")
                        }
                        if (!writeOrFailedRetry(request, rspData)) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                        // isEmpty takes effect only after the acknowledgement write succeeds.
                        isEmpty = true
                        break@receiveLoop
                    }
                    // DATA_TRANSFER_ERROR
                    1 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_ERROR")
                        }
                        // An error packet stores nothing. Only the status in the reply differs (1
                        // instead of 0), and the loop then waits for the device's next packet
                        // under the one-second timeout.
                        if (!writeOrFailedRetry(request, generateStartFlag(request, packageOrder, 1))) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                    }
                    // DATA_TRANSFER_START
                    0 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_START")
                        }
                        // A start packet already carries payload, which goes into the same buffers
                        // as the packets that follow it.
                        val slice = rspFromMarkerOrNull.copyOfRange(4, 4 + dataSize)
                        when (transferStatus) {
                            0 -> {
                                excerptContentBytes += slice
                                val msg = "onProtocol: excerptContentByteArray: ${String(excerptContentBytes, Charsets.UTF_8)} , ${excerptContentBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            1 -> {
                                colorBytes += slice
                                val msg = "onProtocol: colorByteArray: ${String(colorBytes, Charsets.UTF_8)} , ${colorBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            2 -> {
                                pageBytes += slice
                                val msg = "onProtocol: pageByteArray: ${String(pageBytes, Charsets.UTF_8)} , ${pageBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            3 -> {
                                createTimeBytes += slice
                                val msg = "onProtocol: createTimeByteArray: ${String(createTimeBytes, Charsets.UTF_8)} , ${createTimeBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                        }
                        val rspData = generateStartFlag(request, packageOrder, 0)
                        val rspMsg = "onProtocol: generateRspData: ${rspData.bytesToHexString(true)}"
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $rspMsg")
                        }
                        if (!writeOrFailedRetry(request, rspData)) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                    }
                    // DATA_TRANSFER_PROGRESSING
                    4 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_PROGRESSING")
                        }
                        // Handled the same way as a start packet. A repeated packet is appended
                        // again, since nothing compares packageOrder values.
                        val slice = rspFromMarkerOrNull.copyOfRange(4, 4 + dataSize)
                        when (transferStatus) {
                            0 -> {
                                excerptContentBytes += slice
                                val msg = "onProtocol: excerptContentByteArray: ${String(excerptContentBytes, Charsets.UTF_8)} , ${excerptContentBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            1 -> {
                                colorBytes += slice
                                val msg = "onProtocol: colorByteArray: ${String(colorBytes, Charsets.UTF_8)} , ${colorBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            2 -> {
                                pageBytes += slice
                                val msg = "onProtocol: pageByteArray: ${String(pageBytes, Charsets.UTF_8)} , ${pageBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                            3 -> {
                                createTimeBytes += slice
                                val msg = "onProtocol: createTimeByteArray: ${String(createTimeBytes, Charsets.UTF_8)} , ${createTimeBytes.bytesToHexString(true)}"
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                                }
                            }
                        }
                        val rspData = generateStartFlag(request, packageOrder, 0)
                        val rspMsg = "onProtocol: generateRspData: ${rspData.bytesToHexString(true)}"
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $rspMsg")
                        }
                        if (!writeOrFailedRetry(request, rspData)) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working; without it, a cancelled exchange
            // would be reported as an ordinary failure.
            if (e is CancellationException) throw e
            // Any other failure inside the loop is logged and ends the exchange as failed, so
            // partially collected data is not turned into a response.
            val fatalMsg = "onProtocol: FATAL, ${e.message}"
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "\u3010CyriLin\u3011\u3010BLE\u3011 $fatalMsg")
            }
            return CommandResponse(
                succeed = false,
                command = request.command,
                errorMsg = fatalMsg
            )
        }

        // Reached only by leaving the loop through a stop or empty packet.
        val resonse = if (isEmpty) {
            GetOldestExcerptAsAItemRsp(success = true)
        } else if (excerptContentBytes.isNotEmpty() && colorBytes.isNotEmpty() && createTimeBytes.isNotEmpty()) {
            // runCatching turns any decoding failure, such as a bad color or a non-numeric time,
            // into success=false with "Parse failed".
            runCatching {
                val bookId = (request as GetOldestExcerptAsAItemReq).bookId
                val excerptContent = String(excerptContentBytes, Charsets.UTF_8)
                val notePageNumber = String(pageBytes, Charsets.UTF_8)
                // The color payload is hex text without '#'. For example, "FF0000" becomes
                // "#FF0000", which parseColor reads as opaque red 0xFFFF0000; text in any format
                // parseColor rejects makes it throw.
                val state = Color.parseColor("#" + String(colorBytes, Charsets.UTF_8))
                // The time is decimal text multiplied by 1000, so "12" becomes 12000. Whitespace
                // or any other character makes toLong throw.
                val createTime = String(createTimeBytes, Charsets.UTF_8).toLong() * 1000
                GetOldestExcerptAsAItemRsp(
                    markerExcerpt = CyriLinExtractData(
                        bookId,
                        state,
                        excerptContent,
                        createTime,
                        notePageNumber
                    ),
                    success = true
                )
            }.getOrElse {
                GetOldestExcerptAsAItemRsp(success = false, errorMsg = "Parse failed")
            }
        } else {
            // Reports which required buffers stayed empty, so the caller can see which field never
            // arrived.
            val msg = "excerptContent is empty:${excerptContentBytes.isEmpty()}, color is empty:${colorBytes.isEmpty()}, createTime is empty:${createTimeBytes.isEmpty()}"
            GetOldestExcerptAsAItemRsp(success = false, errorMsg = msg)
        }
        // succeed=true means the exchange finished. Whether the excerpt was decoded is carried by
        // the success flag of the response in extraData.
        return CommandResponse(succeed = true, command = request.command, extraData = resonse)
    }

    /**
     * Returns the response object that onProtocol stored in extraData. When there is none, as
     * after a send failure or timeout, it builds a failed GetOldestExcerptAsAItemRsp with the
     * errorMsg from the response, which is null when the response itself is null.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        // The cast to ResponseT is unchecked, so a caller asking for an unrelated type fails only
        // where it uses the result.
        return (response?.extraData as? BaseResponse ?: GetOldestExcerptAsAItemRsp(
            success = false,
            errorMsg = response?.errorMsg
        )) as ResponseT
    }

}
