/*
 * Runs a request over BLE whose answer is a list of book ids split across numbered packets, and
 * turns that list into a GetAllBookListResponse. onProtocol first sends the encoded request until
 * a first packet arrives. It then loops: a bit field of each packet's fourth byte gives an index
 * and a status, payload bytes go onto one growing buffer, and each packet is answered with a
 * four-byte frame built by generateStartFlag. The loop ends on a status-2 or status-3 packet, a
 * timeout, a failed write or a thrown error. parseResponse then returns the response object that
 * onProtocol stored as extraData.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import app.ble.response.CommandResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetAllBookListRsp as GetAllBookListResponse
import kotlinx.coroutines.yield as delayBeforeRetry

/**
 * Declares no fields of its own, so all transfer state is local to one onProtocol call and each
 * request starts from an empty buffer.
 */
class GetAllBookListProtocolHandler : BaseCommandProtocolHandler() {
    /**
     * Builds the acknowledgement frame: 0xA0, the request's command code, 0x01 and one flag byte
     * whose high four bits carry packageOrder and low four bits carry transferStatus.
     */
    private fun <RequestT : BleRequest> generateStartFlag(
        request: RequestT, packageOrder: Int, transferStatus: Int
    ): ByteArray {
        // padStart only pads and never truncates, so values up to 15 give exactly 8 binary digits;
        // e.g. packageOrder 3 and transferStatus 1 give "00110001", which parses to 0x31. A
        // packageOrder of 16 or more makes a longer string, and toByte keeps only its low 8 bits.
        val flag = "${Integer.toBinaryString(packageOrder).padStart(4, '0')}${Integer.toBinaryString(transferStatus).padStart(4, '0')}"
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "【CyriLin】【BLE】 generateStartFlag: $flag，packageOrder:${packageOrder}, transferStatus:$transferStatus"
            )
        }
        return byteArrayOf(
            0xA0.toByte(), request.command.code,
            0x01.toByte(), flag.toInt(radix = 2).toByte()
        )
    }

    /**
     * Drives the whole transfer over rsp, the channel of incoming packets, and returns a
     * CommandResponse unless cancelled. That response has succeed = false after a send failure, a
     * timeout or any thrown error, and succeed = true once the loop ends normally, with the book
     * list outcome in extraData.
     */
    override suspend fun <RequestT : BleRequest> onProtocol(
        request: RequestT, rsp: Channel<ByteArray>
    ): CommandResponse {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "【CyriLin】【BLE】 onProtocol start: $request")
        }
        // receiveHeaderCount counts attempts at the first exchange. hasSendHeader flips once a
        // first packet has arrived. rspFromMarkerOrNull holds the packet being handled.
        // pageByteArray accumulates payloads. receiveAllSuccess is set only by a status-3 packet.
        var receiveHeaderCount = 0
        var hasSendHeader = false
        var rspFromMarkerOrNull = byteArrayOf()
        var pageByteArray = byteArrayOf()
        var receiveAllSuccess = false
        try {
            while (true) {
                // Until a first packet arrives, each pass sends the full request again, so a lost
                // request and a lost first reply both lead to a resend.
                if (!hasSendHeader) {
                    // Send the request and wait for the first package, resending until one arrives
                    val rspData = encodeRequest(request)
                    // A false result from writeOrFailedRetry ends the call at once with a failed
                    // response.
                    val sendHeaderSuccess = writeOrFailedRetry(request, rspData)
                    if (!sendHeaderSuccess) {
                        return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Send failed after retry"
                        )
                    }
                    // Waits up to one second for a first packet; a timeout yields null rather than
                    // throwing, so the loop can try again.
                    val tempRsp = withTimeoutOrNull(1000L) { rsp.receive() }
                    if (tempRsp == null) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol receive: ${HexUtil.formatHexString(tempRsp, true)}"
                            )
                        }
                    } else {
                        rspFromMarkerOrNull = tempRsp
                    }
                    // The counter rises on every attempt but is checked only after a timeout, and
                    // this block is never entered again once a packet arrives. The fifth
                    // unanswered send therefore ends the call, after about five seconds of
                    // waiting.
                    receiveHeaderCount++
                    if (tempRsp == null && receiveHeaderCount >= 5) {
                        return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Receive failed after retry(5)"
                        )
                    }
                    // delayBeforeRetry is the kotlinx yield, so it only lets other coroutines run
                    // and adds no wait of its own. The one-second receive timeout is the only
                    // spacing between resends.
                    delayBeforeRetry()
                    if (tempRsp == null) {
                        continue
                    }
                    // Falls through to parse the first packet in this same pass, so that packet is
                    // not skipped.
                    hasSendHeader = true
                } else {
                    // After the first packet, each later packet must arrive within one second. A
                    // longer gap ends the call with "Timeout", and nothing collected so far is
                    // returned.
                    rspFromMarkerOrNull = withTimeoutOrNull(1000L) { rsp.receive() }
                        ?: return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Timeout"
                        )
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(
                        3, null, null,
                        "【CyriLin】【BLE】 onProtocol: received rspFromMarkerOrNull = ${HexUtil.formatHexString(rspFromMarkerOrNull, true)}"
                    )
                }
                // Reads the four header bytes as unsigned values from 0 to 255. A packet shorter
                // than four bytes makes list[3] throw, and the outer catch turns that into a
                // failed response.
                val list = rspFromMarkerOrNull.take(4).map { it.toInt() and 0xff }
                // Index and status both come from bit ranges of the fourth header byte, read
                // through extractBits.
                val packageIndex = list[3].extractBits(0, 4)
                val packageStatus = list[3].extractBits(5, 8)
                // The third header byte counts the payload plus one, so 0x0B means 10 payload
                // bytes, copied from offset 4. Where dataSize is used, a value of 0 gives -1 and
                // the array allocation throws. A packet shorter than 4 + dataSize makes arraycopy
                // throw. Both cases end in the outer catch.
                val dataSize = list[2] - 1
                if (Logger.isLoggable(3, null)) {
                    Logger.log(
                        3, null, null,
                        "【CyriLin】【BLE】 onProtocol: packageIndex: $packageIndex, packageStatus: $packageStatus, dataSize: $dataSize"
                    )
                }
                // Statuses 0 and 4 append and keep receiving. Status 2 appends and ends, 3 ends
                // with no payload, and 1 answers with an error acknowledgement. Any other value is
                // only logged and gets no acknowledgement.
                when (packageStatus) {
                    0 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "【CyriLin】【BLE】 onProtocol: DATA_TRANSFER_START")
                        }
                        // Copies the old buffer and the new payload into a fresh array each time,
                        // so the list grows in arrival order; packageIndex is not used to reorder
                        // packets or drop repeats.
                        val pageData = ByteArray(pageByteArray.size + dataSize)
                        System.arraycopy(pageByteArray, 0, pageData, 0, pageByteArray.size)
                        System.arraycopy(rspFromMarkerOrNull, 4, pageData, pageByteArray.size, dataSize)
                        pageByteArray = pageData
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: pageByteArray: ${pageByteArray.decodeToString()} , ${HexUtil.formatHexString(pageByteArray, true)}"
                            )
                        }
                        // Acknowledges this packet with its own index and status 0 before the next
                        // receive.
                        val generateRspData = generateStartFlag(
                            request, packageIndex, 0
                        )
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: generateRspData: ${HexUtil.formatHexString(generateRspData, true)}"
                            )
                        }
                        val sendHeaderSuccess = writeOrFailedRetry(request, generateRspData)
                        if (!sendHeaderSuccess) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                    }
                    // Handled the same way as status 0: append, acknowledge, continue.
                    4 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "【CyriLin】【BLE】 onProtocol: DATA_TRANSFER_PROGRESSING")
                        }
                        val pageData = ByteArray(pageByteArray.size + dataSize)
                        System.arraycopy(pageByteArray, 0, pageData, 0, pageByteArray.size)
                        System.arraycopy(rspFromMarkerOrNull, 4, pageData, pageByteArray.size, dataSize)
                        pageByteArray = pageData
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: pageByteArray: ${pageByteArray.decodeToString()} , ${HexUtil.formatHexString(pageByteArray, true)}"
                            )
                        }
                        val generateRspData = generateStartFlag(
                            request, packageIndex, 0
                        )
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: generateRspData: ${HexUtil.formatHexString(generateRspData, true)}"
                            )
                        }
                        val sendHeaderSuccess = writeOrFailedRetry(request, generateRspData)
                        if (!sendHeaderSuccess) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                    }
                    // The final data packet: its payload is appended and acknowledged before the
                    // loop exits. receiveAllSuccess stays false, so the result step parses
                    // pageByteArray.
                    2 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "【CyriLin】【BLE】 onProtocol: DATA_TRANSFER_STOP")
                        }
                        val pageData = ByteArray(pageByteArray.size + dataSize)
                        System.arraycopy(pageByteArray, 0, pageData, 0, pageByteArray.size)
                        System.arraycopy(rspFromMarkerOrNull, 4, pageData, pageByteArray.size, dataSize)
                        pageByteArray = pageData
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: pageByteArray: ${pageByteArray.decodeToString()} , ${HexUtil.formatHexString(pageByteArray, true)}"
                            )
                        }
                        val generateRspData = generateStartFlag(
                            request, packageIndex, 0
                        )
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: generateRspData: ${HexUtil.formatHexString(generateRspData, true)}"
                            )
                        }
                        val sendHeaderSuccess = writeOrFailedRetry(request, generateRspData)
                        if (!sendHeaderSuccess) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                        break
                    }
                    // Ends the transfer without reading any payload. The acknowledgement is
                    // written before the flag is set, so a failed write returns before success is
                    // recorded.
                    3 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "【CyriLin】【BLE】 onProtocol: DATA_TRANSFER_EMPTY")
                        }
                        val generateRspData = generateStartFlag(
                            request, packageIndex, 0
                        )
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: generateRspData: ${HexUtil.formatHexString(generateRspData, true)}"
                            )
                        }
                        val sendHeaderSuccess = writeOrFailedRetry(request, generateRspData)
                        if (!sendHeaderSuccess) return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Send failed after retry"
                        )
                        receiveAllSuccess = true // 标记是否收完所有
                        break
                    }
                    // Acknowledges with transferStatus 1 and returns to the loop without appending
                    // anything from this packet.
                    1 -> {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "【CyriLin】【BLE】 onProtocol: DATA_TRANSFER_ERROR")
                        }
                        val generateRspData = generateStartFlag(
                            request, packageIndex, 1
                        )
                        val sendHeaderSuccess = writeOrFailedRetry(request, generateRspData)
                        if (!sendHeaderSuccess) {
                            return CommandResponse(
                                succeed = false,
                                command = request.command,
                                errorMsg = "Send failed after retry"
                            )
                        }
                    }
                    else -> {
                        // No acknowledgement is written; the loop goes straight to the next
                        // one-second receive.
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "【CyriLin】【BLE】 onProtocol: unknown packageStatus: $packageStatus"
                            )
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Cancellation must propagate so the caller's scope can stop this call. Every other
            // throwable, including the index and array errors above, becomes a failed response
            // carrying the exception text.
            if (e is CancellationException) throw e
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "【CyriLin】【BLE】 onProtocol: FATAL, $e")
            }
            return CommandResponse(
                succeed = false,
                command = request.command,
                errorMsg = "Receive failed: $e"
            )
        }
        // Status 2 with data: the buffer is decoded as UTF-8 and split on commas, e.g. "b1,b2"
        // gives ["b1","b2"]. runCatching turns any error from decoding or construction into the
        // "Parse book list failed" response.
        val bookListResponse = if (!receiveAllSuccess && pageByteArray.isNotEmpty()) {
            runCatching {
                GetAllBookListResponse(
                    bookIdList = pageByteArray.decodeToString().split(","),
                    success = true
                    )
            }.getOrNull()
                ?: GetAllBookListResponse(
                    success = false,
                    errorMsg = "Parse book list failed"
                    )
        } else {
            // Reached after a status-3 packet; the response has success = true and is given no
            // bookIdList.
            if (receiveAllSuccess) {
                GetAllBookListResponse(success = true)
            } else {
                // Reached when a status-2 packet ended the loop with nothing appended at all.
                GetAllBookListResponse(
                    success = false,
                    errorMsg = "Return list is empty, but protocol is not"
                    )
            }
        }
        // succeed is true here even when the book list response reports failure, so callers must
        // check the success flag inside extraData.
        return CommandResponse(
            succeed = true,
            command = request.command,
            extraData = bookListResponse
            )
    }

    /**
     * Recovers the typed result after onProtocol. A BaseResponse already in extraData is returned
     * as is. Otherwise a failed GetAllBookListResponse is built, carrying the command's errorMsg,
     * or null when response itself is null.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(
        response: CommandResponse?
    ): ResponseT {
        // The cast to ResponseT is unchecked, so a caller asking for an unrelated type fails only
        // where it uses the result.
        return ((response?.extraData as? BaseResponse)
            ?: GetAllBookListResponse(
                success = false,
                errorMsg = response?.errorMsg
            )) as ResponseT
    }
}
