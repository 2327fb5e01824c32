/*
 * Runs a request and acknowledge exchange that asks a BLE peer for one book's details and rebuilds
 * the answer from several packets. encodeRequest frames the request. onProtocol resends it until a
 * first packet arrives, then reads packets from the channel. It appends each payload to the name,
 * id or JSON buffer chosen by the type bits of the packet's flag byte, and answers each packet
 * with an acknowledgement from generateStartFlag. A stop or empty status ends the loop, and the
 * buffers become a GetBookInfoRsp wrapped in a CommandResponse, which parseResponse later unwraps;
 * failed sends, timeouts and malformed packets give a failed CommandResponse instead of an
 * exception, except cancellation.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetBookInfoRsp
import com.clj.fastble.utils.HexUtil
import app.ble.request.BleRequest
import app.ble.request.GetBookInfoReq
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.utils.GsonUtils
import cyrilin.model.CyriLinBook
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger
import kotlinx.coroutines.yield

/**
 * Holds no fields of its own; each onProtocol call keeps its buffers, counters and duplicate
 * tracking in locals, so one exchange does not see another's data.
 */
class GetBookInfoFromMarkerProtocolHandler: BaseCommandProtocolHandler() {
    /**
     * The cast throws ClassCastException for any request that is not a GetBookInfoReq. A
     * three-byte id encodes as six bytes: A0, the command code, 03, then the id bytes. onProtocol
     * calls this again for every resend.
     */
    override suspend fun <RequestT : BleRequest> encodeRequest(request: RequestT): ByteArray {
        val includeBookId = (request as GetBookInfoReq).bookId
        val includeBit = includeBookId.toByteArray()

        return byteArrayOf(0xA0.toByte(), request.command.code, includeBit.size.toByte(), *includeBit)
    }

    /**
     * A BaseResponse in extraData is returned as is, so the caller gets the GetBookInfoRsp built
     * at the end of onProtocol, inner success flag included. A null response or any other
     * extraData becomes a failed GetBookInfoRsp with the response's errorMsg, which is null when
     * the response itself is null.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        @Suppress("UNCHECKED_CAST")
        return when(val data = response?.extraData){
            is BaseResponse -> data as ResponseT
            else -> GetBookInfoRsp(success = false, errorMsg = response?.errorMsg) as ResponseT
        }
    }

    // 标识位：前3位为包顺序，后5位为传输标识
    private fun <RequestT : BleRequest> generateStartFlag(request: RequestT, packageIndex: Int, packageStatus: Int): ByteArray {
        // Worked example: packageIndex 2 and status 0 give "010" + "00000" = "01000000", which
        // parses to 64, so the acknowledgement is A0, code, 01, 40. Index 2 with status 1 gives
        // 0x41. The index fills the top three bits and the status the low five.
        return byteArrayOf(0xA0.toByte(), request.command.code, 0x01, (Integer.toBinaryString(packageIndex).padStart(3, '0') + Integer.toBinaryString(packageStatus).padStart(5, '0')).also {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 generateStartFlag: $it, packageOrder:$packageIndex, transferStatus:$packageStatus")
            }
        }.toInt(2).toByte()

        )
    }

    @Suppress("UnCheckCast", "LABEL_NAME_CLASH")
    override suspend fun <RequestT : BleRequest> onProtocol(request: RequestT, rsp: Channel<ByteArray>): CommandResponse {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol start: $request")
        }

        val cmd = request.command

        // packageIndex is never compared with an expected value. Payloads are appended in arrival
        // order; a packet identical to the one before it is acknowledged but not appended again.
        var bookName = byteArrayOf()
        // bookId collects payloads of type 2 and bookOtherInfo those of type 3, the JSON parsed at
        // the end. tempRspByteArray holds the packet being handled, and lastRspByteArray holds the
        // one before it for duplicate detection.
        var bookId = byteArrayOf()
        var bookOtherInfo = byteArrayOf()
        var tempRspByteArray = byteArrayOf()
        var lastRspByteArray: ByteArray? = null

        // rspCMDReceivedFlag moves the loop from send-and-wait to wait-only and is never reset, so
        // the request is not resent after the first packet. timeoutRepeatCount counts sends of the
        // request.
        var rspCMDReceivedFlag = false
        var timeoutRepeatCount = 0

        // 书签返回空数据（当前没有书籍信息）
        var dataTransferStopped = false

        // runCatching is inline, so each `return` inside this block leaves onProtocol directly.
        // Any exception, such as a packet shorter than 4 + dataSize bytes, is logged and returned
        // as a failed command. Cancellation is rethrown.
        runCatching {

            while (true) {

                // 还没收到回复时，重新发送命令，然后接着判断
                if (!rspCMDReceivedFlag) {
                    // writeOrFailedRetry belongs to the base class; a false result ends the
                    // exchange at once.
                    if (!writeOrFailedRetry(request, encodeRequest(request))) {
                        return CommandResponse(false, command = cmd, errorMsg = "Send failed after retry")
                    }

                    // Each wait lasts 1000 ms, so with five sends the request phase waits about
                    // five seconds in total before failing.
                    val tempRsp = withTimeoutOrNull(1000) {
                        @Suppress("BlockingMethodInNonBlockingContext")
                        rsp.receive()
                    }
                    if (tempRsp != null) {
                        tempRspByteArray = tempRsp
                    } else if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol receive: ${HexUtil.formatHexString(tempRsp, true)}")
                    }

                    // The counter rises on every send, even when a reply arrived. The fifth send
                    // returns failure only when no reply came.
                    if (++timeoutRepeatCount >= 5 && tempRsp == null) {
                        return CommandResponse(false, command = cmd, errorMsg = "Receive failed after retry(5)")
                    }
                    yield()
                    if (tempRsp == null) {
                        continue
                    }
                    // From here on the request is never resent. In the else branch, one gap longer
                    // than 1000 ms between packets ends the exchange with "Timeout".
                    rspCMDReceivedFlag = true
                } else {
                    // 如果队列里有东西，取出来看看
                    tempRspByteArray = withTimeoutOrNull(1000) {
                        @Suppress("BlockingMethodInNonBlockingContext")
                        rsp.receive()
                    } ?: return CommandResponse(false, command = cmd, errorMsg = "Timeout")
                }

                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: received rspFromMarkerOrNull = ${HexUtil.formatHexString(tempRspByteArray, true)}")
                }

                // 前4个字节为包头
                val dataByteAL = tempRspByteArray.take(4).map { it.toInt() and 0xFF }

                // byte 2 is a length that counts the flag byte, and byte 3 is the flag; bytes 0
                // and 1 are not checked. The and 0xFF mapping reads 0xC2 as 194, not -62. A packet
                // shorter than four bytes makes dataByteAL[3] throw, and runCatching turns that
                // into a failed response.
                val flagSet = dataByteAL[3]
                val packageIndex = flagSet.extractBits(0, 3) // 0-2 : 包顺序
                val packageStatus = flagSet.extractBits(5, 8) // 5-7 : 传输标识

                val bookType = flagSet.extractBits(3, 5) // 3-4: 书标识

                // If byte 2 is 6, dataSize is 5 and the payload is bytes 4 through 8. A length of
                // 1 gives an empty payload. A length of 0 gives -1, so copyOfRange(4, 3) throws
                // and the exchange fails.
                val dataSize = dataByteAL[2] - 1 // 除了包头部分，剩余的字节数

                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: packageIndex: $packageIndex, bookType: $bookType, packageStatus: $packageStatus, dataSize: $dataSize, flag:$flagSet")
                }

                // A duplicate is a packet whose bytes equal the previous packet's exactly. Below,
                // its type is replaced by -1, so nothing is appended, yet it is still
                // acknowledged. Without this check, a packet the peer sends twice would be
                // appended twice.
                val isRepeat = lastRspByteArray?.contentEquals(tempRspByteArray) == true
                lastRspByteArray = tempRspByteArray

                // Statuses 0, 4 and 2 append a payload and acknowledge with status 0, and 2 also
                // ends the loop. Status 1 is acknowledged with status 1 and appends nothing.
                // Status 3 means no book info and ends the loop. Any other status matches no
                // branch and sends nothing, and the loop waits for the next packet.
                when(packageStatus) {
                    0 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_START")
                        }

                        // Type 0 goes to bookName, 2 to bookId and 3 to bookOtherInfo. Type 1 and
                        // the -1 used for duplicates match no branch, so their payload is dropped.
                        when (if (isRepeat) -1 else bookType) {
                            0 -> {
                                bookName = bookName.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookNameByteArray: ${String(bookName)} , ${HexUtil.formatHexString(bookName, true)}")
                                }
                            }
                            2 -> {
                                bookId = bookId.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookIdByteArray: ${String(bookId)} , ${HexUtil.formatHexString(bookId, true)}")
                                }
                            }
                            3 -> {
                                bookOtherInfo = bookOtherInfo.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookOtherInfoByteArray: ${String(bookOtherInfo)} , ${HexUtil.formatHexString(bookOtherInfo, true)}")
                                }
                            }
                        }

                        // The acknowledgement repeats the packet's own index and reports status 0.
                        val startFlag = generateStartFlag(request, packageIndex, 0).also {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}")
                            }
                        }

                        if (!writeOrFailedRetry(request, startFlag)) {
                            return CommandResponse(false, command = cmd, errorMsg = "Send failed after retry")
                        }
                    }
                    1 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_ERROR")
                        }

                        // The index is echoed with status 1 and reading goes on; this packet's
                        // payload is not kept.
                        if (!writeOrFailedRetry(request, generateStartFlag(request, packageIndex, 1))) {
                            return CommandResponse(false, command = cmd, errorMsg = "Send failed after retry")
                        }
                    }

                    3 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_EMPTY")
                        }

                        val startFlag = generateStartFlag(request, packageIndex, 0).also {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}")
                            }
                        }

                        if (!writeOrFailedRetry(request, startFlag)) {
                            return CommandResponse(false, command = cmd, errorMsg = "Send failed after retry")
                        }
                        // Only this flag makes the result a success with null data, even if
                        // earlier packets already filled some buffers.
                        dataTransferStopped = true
                        break
                    }

                    2 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_STOP")
                        }

                        // 开始接收数据
                        when (if (isRepeat) -1 else bookType) {
                            0 -> {
                                bookName = bookName.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookNameByteArray: ${String(bookName)} , ${HexUtil.formatHexString(bookName, true)}")
                                }
                            }
                            2 -> {
                                bookId = bookId.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookIdByteArray: ${String(bookId)} , ${HexUtil.formatHexString(bookId, true)}")
                                }
                            }
                            3 -> {
                                bookOtherInfo = bookOtherInfo.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookOtherInfoByteArray: ${String(bookOtherInfo)} , ${HexUtil.formatHexString(bookOtherInfo, true)}")
                                }
                            }
                        }

                        // 如果当前包是传输结束的包了就直接接收成功，退出
                        val startFlag = generateStartFlag(request, packageIndex, 0).also {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}")
                            }
                        }
                        // The stop packet is acknowledged before the loop ends, so if this write
                        // fails, all gathered data is discarded and a failure is returned.
                        if (!writeOrFailedRetry(request, startFlag)) {
                            return CommandResponse(false, command = cmd, errorMsg = "Send failed after retry")
                        }
                        // runCatching's lambda is inline, so this break leaves the while loop, and
                        // execution goes on after onFailure to build the result.
                        break
                    }

                    4 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: DATA_TRANSFER_PROGRESSING")
                        }

                        // 开始接收数据
                        when (if (isRepeat) -1 else bookType) {
                            0 -> {
                                bookName = bookName.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookNameByteArray: ${String(bookName)} , ${HexUtil.formatHexString(bookName, true)}")
                                }
                            }
                            2 -> {
                                bookId = bookId.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookIdByteArray: ${String(bookId)} , ${HexUtil.formatHexString(bookId, true)}")
                                }
                            }
                            3 -> {
                                bookOtherInfo = bookOtherInfo.plus(tempRspByteArray.copyOfRange(4, 4 + dataSize))
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: bookOtherInfoByteArray: ${String(bookOtherInfo)} , ${HexUtil.formatHexString(bookOtherInfo, true)}")
                                }
                            }
                        }

                        val startFlag = generateStartFlag(request, packageIndex, 0).also {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}")
                            }
                        }
                        if (!writeOrFailedRetry(request, startFlag)) {
                            return CommandResponse(false, command = cmd, errorMsg = "Send failed after retry")
                        }
                    }
                }
            }
        }.onFailure {
            // Rethrowing cancellation lets the coroutine stop. Any other throwable, including
            // index errors from short packets, becomes a failed CommandResponse with the exception
            // text.
            if (it is CancellationException) throw it
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, it, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: FATAL, $it")
            }
            return CommandResponse(false, command = cmd, errorMsg = "Receive failed: $it")
        }


        // 根据解析的命令，转换结果
        val resAndCurReadingBooksBookName = if (dataTransferStopped) {
            // The peer reported no book info: success with null data, whatever the buffers hold.
            GetBookInfoRsp(true, data = null)
        } else if (bookName.isNotEmpty() && bookOtherInfo.isNotEmpty()) {
            // Both the name and the JSON must be present, but bookId may be empty, giving an empty
            // id string. Kotlin's String(ByteArray) decodes UTF-8. The JSON becomes CyriLinAppData
            // with its title replaced by bookName. If parsing throws or returns null, the !!
            // throws and the result is "Parse book info failed".
            runCatching {
                GetBookInfoRsp(true, data = CyriLinBook(
                    bookId = String(bookId),
                    appData = GsonUtils.fromJson<CyriLinAppData>(
                        String(bookOtherInfo),
                        CyriLinAppData::class.java
                    )?.also { it.title = String(bookName) }!!)
                )
            }.getOrNull() ?: GetBookInfoRsp(false, errorMsg = "Parse book info failed")
        } else {
            // For example, if only type 2 packets arrived before the stop packet, both flags read
            // true.
            GetBookInfoRsp(false, errorMsg = "bookName is empty: ${bookName.isEmpty()}, bookOtherInfo is empty: ${bookOtherInfo.isEmpty()}")
        }

        // The outer flag is true at this point; the inner GetBookInfoRsp carries the real outcome,
        // which parseResponse passes on to the caller.
        return CommandResponse(true, cmd, extraData = resAndCurReadingBooksBookName)
    }

}
