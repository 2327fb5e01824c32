/*
 * Runs the receiving side of a multi-frame BLE transfer that returns a list of unsynced books and
 * wraps the result in a GetUnSyncedBookListRsp. onProtocol sends the encoded request until a first
 * frame arrives. It then reads frames from the channel, appends each payload, and writes back a
 * four-byte acknowledgement built by generateRspData for each frame with a known status. The loop
 * ends on a stop or empty status, a timeout, a failed write or a thrown exception, and the joined
 * payload is split on commas. parseResponse later takes that response back out of
 * CommandResponse.extraData.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.utils.HexUtil
import kotlinx.coroutines.yield as pause
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as AppLogger
import app.ble.request.BleRequest
import app.ble.response.CommandResponse
import app.rpc.responses.BaseResponse
import app.rpc.responses.GetUnSyncedBookListRsp

class GetUnSyncedBookListProtocolHandler : BaseCommandProtocolHandler() {

    /**
     * Returns extraData when the cast succeeds. Otherwise it returns a failed
     * GetUnSyncedBookListRsp with the response's error message, which is null when the response
     * itself is null.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT =
        (response?.extraData as? ResponseT)
            ?: @Suppress("UNCHECKED_CAST") (GetUnSyncedBookListRsp(success = false, errorMsg = response?.errorMsg) as ResponseT)

    override suspend fun <RequestT : BleRequest> onProtocol(
        request: RequestT,
        channel: Channel<ByteArray>,
    ): CommandResponse {
        log(3, "onProtocol start: $request")
        // Counts sends of the initial command. It is only checked before the first reply arrives.
        var retryCount = 0
        var hasSendInitialCmd = false
        // Holds the latest frame and stays empty until one arrives.
        var rspFromMarkerOrNull = ByteArray(0)
        // Collects the payloads of start, progressing and stop frames in arrival order. Error and
        // empty frames add nothing.
        var data = ByteArray(0)
        // Only an empty-status frame sets this, so "device has no books" can be told apart from
        // "stop frame carried no bytes".
        var isTransferEmpty = false

        var error: Throwable? = null
        try {
            while (true) {
                if (!hasSendInitialCmd) {
                    // 发送
                    if (!writeOrFailedRetry(request, encodeRequest(request))) {
                        return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Send failed after retry"
                        )
                    }

                    // 接收
                    val tempRsp = withTimeoutOrNull(1000L) {
                        channel.receive()
                    }
                    // Null means no frame came within one second, so the request is sent again on
                    // the next pass.
                    if (tempRsp == null) {
                        log(3, "onProtocol receive: ${HexUtil.formatHexString(tempRsp, true)}")
                    } else {
                        rspFromMarkerOrNull = tempRsp
                    }
                    // Every send of the initial command counts, whether answered or not. The fifth
                    // attempt returns failure only if it got no reply.
                    if (++retryCount >= 5 && tempRsp == null) {
                        return CommandResponse(
                            succeed = false,
                            command = request.command,
                            errorMsg = "Receive failed after retry(5)"
                        )
                    }
                    // Yields to other coroutines before the next send or frame is handled.
                    pause()
                    if (tempRsp == null) {
                        continue
                    }
                    // From here on the request is never resent, and later frames are read in the
                    // else branch.
                    hasSendInitialCmd = true
                } else {
                    // After the first reply, any gap of more than one second between frames ends
                    // the transfer as a timeout, with no resend.
                    rspFromMarkerOrNull = withTimeoutOrNull(1000L) {
                        channel.receive()
                    } ?: return CommandResponse(
                        succeed = false,
                        command = request.command,
                        errorMsg = "Timeout"
                    )
                }

                log(3, "onProtocol: received rspFromMarkerOrNull = ${HexUtil.formatHexString(rspFromMarkerOrNull, true)}")

                // Bytes are read as unsigned, so values from 0x80 upward become 128–255 instead of
                // negative numbers.
                val responseByteArray = rspFromMarkerOrNull.take(4).map { byte ->
                    byte.toUByte().toInt()
                }
                // A frame shorter than 4 bytes throws here. The catch below ends the loop, and
                // the transfer is reported as failed.
                val header = responseByteArray[3]

                // The outgoing acknowledgement stores the order in the top four bits of this byte
                // and the status in the low three bits.
                val packageOrder = header.extractBits(0, 4)
                val transferStatus = header.extractBits(5, 8)
                // Byte 2 is one more than the payload size. For example, 0x06 means 5 payload
                // bytes at offsets 4 to 8. A value of 0 gives -1, so copyOfRange throws in the
                // branches that copy, and so does a frame shorter than 4 + dataSize. The catch
                // turns either case into a failed transfer.
                val dataSize = responseByteArray[2] - 1

                var tips = "onProtocol: packageIndex: $packageOrder, packageStatus: $transferStatus, dataSize: $dataSize"
                log(3, tips)

                // Start, progressing and stop frames append their payload and are acknowledged
                // with status 0. Error frames are acknowledged with status 1, add nothing, and the
                // loop waits for another frame. Empty frames are acknowledged with status 0.
                val rspData = when (transferStatus) {
                    DATA_TRANSFER_START -> {
                        log(3, "onProtocol: DATA_TRANSFER_START")
                        data += rspFromMarkerOrNull.copyOfRange(4, 4 + dataSize)
                        tips = "onProtocol: pageByteArray: ${String(data)} , ${HexUtil.formatHexString(data, true)}"
                        log(3, tips)

                        generateRspData(request, packageOrder, 0).also {
                            tips = "onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}"
                            log(3, tips)
                        }
                    }

                    DATA_TRANSFER_ERROR -> {
                        log(3, "onProtocol: DATA_TRANSFER_ERROR")
                        generateRspData(request, packageOrder, 1)
                    }

                    DATA_TRANSFER_STOP -> {
                        log(3, "onProtocol: DATA_TRANSFER_STOP")
                        data += rspFromMarkerOrNull.copyOfRange(4, 4 + dataSize)
                        tips = "onProtocol: pageByteArray: ${String(data)} , ${HexUtil.formatHexString(data, true)}"
                        log(3, tips)

                        generateRspData(request, packageOrder, 0).also {
                            tips = "onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}"
                            log(3, tips)
                        }
                    }

                    DATA_TRANSFER_EMPTY -> {
                        log(3, "onProtocol: DATA_TRANSFER_EMPTY")
                        generateRspData(request, packageOrder, 0).also {
                            tips = "onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}"
                            log(3, tips)
                        }
                    }

                    DATA_TRANSFER_PROGRESSING -> {
                        log(3, "onProtocol: DATA_TRANSFER_PROGRESSING")
                        data += rspFromMarkerOrNull.copyOfRange(4, 4 + dataSize)
                        tips = "onProtocol: pageByteArray: ${String(data)} , ${HexUtil.formatHexString(data, true)}"
                        log(3, tips)

                        generateRspData(request, packageOrder, 0).also {
                            tips = "onProtocol: generateRspData: ${HexUtil.formatHexString(it, true)}"
                            log(3, tips)
                        }
                    }

                    else -> {
                        // 不支持的传输状态
                        log(3, "onProtocol: unknown packageStatus: $transferStatus")
                        // No acknowledgement is written. The next pass waits for another frame, so
                        // the loop continues until a known status arrives or a frame fails to come
                        // within one second.
                        continue
                    }
                }

                // 回发
                if (!writeOrFailedRetry(request, rspData)) {
                    return CommandResponse(
                        succeed = false,
                        command = request.command,
                        errorMsg = "Send failed after retry"
                    )
                }
                // Stop and empty end the loop only after their acknowledgement has been written.
                if (transferStatus == DATA_TRANSFER_STOP) {
                    break
                }
                if (transferStatus == DATA_TRANSFER_EMPTY) {
                    isTransferEmpty = true
                    break
                }
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so the coroutine still stops. Any other throwable becomes a
            // failed CommandResponse below.
            if (t is CancellationException) throw t
            error = t
        }
        if (error != null) {
            log(6, "onProtocol: FATAL, ${error.message}", error)
            return CommandResponse(
                succeed = false,
                command = request.command,
                errorMsg = "Transfer failed: ${error.message}"
            )
        }

        // For example, a payload of a,b,c gives the list [a, b, c]. Empty pieces, such as the
        // middle one in a,,b, are kept.
        val resp = if (!isTransferEmpty && data.isNotEmpty()) {
            runCatching {
                GetUnSyncedBookListRsp(
                    unSyncedBookList = String(data).split(","),
                    success = true
                )
            }.getOrNull() ?: GetUnSyncedBookListRsp(
                success = false,
                errorMsg = "Parse failed"
            )
        } else if (isTransferEmpty) {
            // Having no books to sync counts as success, and the list keeps the constructor's
            // default.
            GetUnSyncedBookListRsp(success = true)
        } else {
            // Reached when a stop frame arrives but no payload was collected.
            GetUnSyncedBookListRsp(
                success = false,
                errorMsg = "Return list is empty, but protocol is not"
            )
        }
        // succeed is true whenever the transfer finished. Whether the book list was obtained is
        // reported through resp.success.
        return CommandResponse(
            succeed = true,
            command = request.command,
            extraData = resp
        )
    }

    private fun <RequestT : BleRequest> generateRspData(
        request: RequestT,
        packageOrder: Int,
        transferStatus: Int,
    ): ByteArray {
        // Byte 2 is set to 1, which the parsing in onProtocol would read as a payload size of 0.
        val marker = ByteArray(4)
        marker[0] = 0xA0.toByte()
        marker[1] = request.command.code
        marker[2] = 0x01
        // 4 bits package order, a zero bit, 3 bits transfer status
        val startFlag = Integer.toBinaryString(packageOrder).padStart(4, '0') + '0' +
                Integer.toBinaryString(transferStatus).padStart(3, '0')
        log(3, "generateStartFlag: $startFlag, packageOrder: $packageOrder, transferStatus: $transferStatus")
        // For order 3 and status 0 the string is 00110000, giving 0x30, and status 1 gives 0x31.
        // padStart never shortens a string, so an order above 15 makes it longer, and toByte keeps
        // only the low 8 bits. For example, order 16 gives 256, which becomes 0.
        marker[3] = startFlag.toInt(2).toByte()
        return marker
    }

    // Writes a prefixed log line if the priority is enabled
    private fun log(priority: Int, message: String, throwable: Throwable? = null) {
        // Nothing is written when the priority is not loggable, but the caller has already built
        // the message string.
        if (AppLogger.isLoggable(priority, null)) {
            AppLogger.log(priority, null, throwable, "\u3010CyriLin\u3011\u3010BLE\u3011 $message")
        }
    }

    /**
     * Status values read from the header byte. Any other value falls into the else branch, which
     * skips the acknowledgement.
     */
    companion object {
        const val DATA_TRANSFER_START = 0
        const val DATA_TRANSFER_ERROR = 1
        const val DATA_TRANSFER_STOP = 2
        const val DATA_TRANSFER_EMPTY = 3
        const val DATA_TRANSFER_PROGRESSING = 4
    }
}
