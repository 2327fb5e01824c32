/*
 * Sends one BLE command and waits for its reply. onProtocol encodes the request with encodeRequest
 * and hands it to writeOrFailedRetry, which calls innerWrite again after each failed write. It
 * then waits on the response channel, which another component fills. innerWrite turns the
 * callback-based BleManager write into a suspending call through WriteResultCallback. Subclasses
 * override encodeRequest for requests that carry data, and they supply parseResponse to turn the
 * raw reply frame into a typed response.
 */
package com.obnevio.cyrilin.ble.protocol

import app.ble.response.CommandResponse
import com.clj.fastble.BleManager
import com.clj.fastble.utils.HexUtil
import com.obnevio.cyrilin.ble.CyriLinMsgHandler
import com.obnevio.cyrilin.ble.MarkerBleManager
import cyrilin.model.BleConnectionState as CyriLinState
import app.ble.request.BleRequest
import app.ble.request.DeleteOldestExcerptReq
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import logging3.Timber as Logger
import kotlin.coroutines.resume

abstract class BaseCommandProtocolHandler : BleProtocol {

    companion object {
        /**
         * Both limits are read from CyriLinMsgHandler.mtu once, when the companion object is
         * initialized. With an mtu of 23, maxWriteLength is 16 and maxPayloadLength is 20.
         */
        @JvmStatic
        val maxWriteLength = CyriLinMsgHandler.mtu - 3 - 3 - 1

        @JvmStatic
        val maxPayloadLength = CyriLinMsgHandler.mtu - 3
    }

    /**
     * Returns a success response carrying the raw reply frame. It returns a failure with "Send
     * failed after retry" when writing gives up, and a failure with "Timeout" when no reply
     * arrives in any pass.
     */
    override suspend fun <RequestT : BleRequest> onProtocol(req: RequestT, rsp: Channel<ByteArray>): CommandResponse {
        val startMsg = "onProtocol start: $req"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $startMsg")
        }
        // Send the request and wait for a response, up to 5 attempts while nothing is received
        var data: ByteArray? = null
        var count = 0
        // The request is encoded and written again on every pass, so up to five writes of the same
        // command may go out, each followed by a 1000 ms wait. A reply that arrives after its
        // window stays in the channel and is taken by the next receive.
        do {
            val write = encodeRequest(req)
            if (!writeOrFailedRetry(req, write)) {
                return CommandResponse(succeed = false, command = req.command, errorMsg = "Send failed after retry")
            }
            val time = 1000L
            data = withTimeoutOrNull(time) {
                rsp.receive()
            }
            val receiveMsg = "onProtocol receive: ${HexUtil.formatHexString(data, true)}"
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $receiveMsg")
            }
            // DeleteOldestExcerptReq gets a single write and a single wait, whatever the outcome.
            if (req is DeleteOldestExcerptReq) {
                break
            }
            count++
            yield()
        } while (data == null && count < 5)
        return if (data != null) {
            CommandResponse(succeed = true, command = req.command, data = data)
        } else {
            CommandResponse(succeed = false, command = req.command, errorMsg = "Timeout")
        }
    }

    /**
     * Default frame for commands without data is 0xa0, the command code and a zero length byte.
     * Requests with data must override this.
     */
    open suspend fun <RequestT : BleRequest> encodeRequest(req: RequestT): ByteArray {
        if (req.data != null) {
            throw IllegalArgumentException("req.data must be null, if it not null, you should override this method")
        }
        return byteArrayOf(0xa0.toByte(), req.command.code, 0)
    }

    /**
     * Reads the bits from startIndex up to, but not including, endIndex, counted from the most
     * significant bit of the 8-digit binary text. For 0xB4 (10110100), extractBits(0, 3) gives
     * 101, which is 5. Values above 255 produce longer text, so the indexes then count from its
     * top bit instead.
     */
    fun Int.extractBits(startIndex: Int, endIndex: Int): Int {
        val b = Integer.toBinaryString(this)
        val originalStr = b.padStart(8, '0')
        return originalStr.substring(startIndex, endIndex).trim().toInt(2)
    }

    /**
     * For values from 0 to 255 the result equals the input, because leading zeros do not change
     * the parsed number.
     */
    fun Int.normalizeByte(): Int {
        return Integer.toBinaryString(this).trim().padStart(8, '0').toInt(2)
    }

    /**
     * Completes with the true or false result from WriteResultCallback. If the request is no
     * longer alive, nothing is written and it completes with false at once.
     */
    open suspend fun innerWrite(req: BleRequest, write: ByteArray): Boolean {
        return suspendCancellableCoroutine { continuation ->
            if (req.isAlive()) {
                // Prefers the device of a ReadyToTalk state and otherwise takes the device of a
                // Connected state.
                val device = MarkerBleManager.stateFlow.value.let {
                    (it as? CyriLinState.ReadyToTalk)?.bleDevice
                        ?: (MarkerBleManager.stateFlow.value as CyriLinState.Connected).bleDevice
                }
                BleManager.getInstance().write(
                    device,
                    "8E400001-B5A3-F393-E0A9-E50E24DCCA9E",
                    "8E400002-B5A3-F393-E0A9-E50E24DCCA9E",
                    write,
                    false,
                    WriteResultCallback(continuation)
                )
            } else {
                val msg = "innerWrite: skip this command ${MarkerBleManager.stateFlow.value}"
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $msg")
                }
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            }
        }
    }

    /**
     * After a failed write, waits 500 ms and tries again. It gives up on the sixth failure, or
     * when the coroutine is no longer active, or when the request stops being alive, and it
     * returns the last write result.
     */
    suspend fun writeOrFailedRetry(req: BleRequest, write: ByteArray): Boolean {
        // 发送命令失败重试
        var retryCount = 0
        var writeResult = innerWrite(req, write)
        // For DeleteOldestExcerptReq the loop never runs, so only the first write result counts.
        while (req !is DeleteOldestExcerptReq) {
            if (!writeResult) {
                val failMsg = "onProtocol: failed to send command(${HexUtil.formatHexString(write, true)}), retry will be coming soon"
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $failMsg")
                }
                retryCount++
                if (retryCount > 5) {
                    val retryMsg = "onProtocol: failed to send command(0x${Integer.toHexString(req.command.code.toInt() and 0xFF)}), retry count is $retryCount"
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $retryMsg")
                    }
                    break
                }
                delay(500L)
            } else {
                // Successful Command7E writes are not logged.
                if (req.command.code != CommandType.Command7E.code) {
                    val successMsg = "onProtocol: command(${HexUtil.formatHexString(write, true)}, length:${write.size}) was sent successfully"
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 $successMsg")
                    }
                }
                break
            }
            if (!writeResult && currentCoroutineContext().isActive && req.isAlive()) {
                writeResult = innerWrite(req, write)
            } else {
                break
            }
        }
        return writeResult
    }
}
