/*
 * Sends one book's title, ID and JSON metadata to the marker over BLE as a series of framed write
 * packets, waiting for one reply per packet. onProtocol turns each of the three values into bytes
 * and cuts them into chunks of MAX_WRITE_LENGTH bytes. Each chunk gets a 4-byte header whose last
 * byte is built by generateStartFlag, and is handed to writeFailedOrReceiveFailedRetry, which
 * writes it and waits for the marker's answer on the shared receive channel. The sections go out
 * strictly in the order title, ID, JSON, and one running package order threads through all three.
 * The boolean outcome becomes a CommandResponse, which parseResponse maps to a SyncBookInfoRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import android.util.Log
import com.clj.fastble.utils.HexUtil
import com.obnevio.cyrilin.ble.MarkerBleManager
import app.ble.request.BleRequest
import app.ble.request.SyncBookInfoReq
import app.ble.response.CommandResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger
import app.rpc.responses.BaseResponse
import app.rpc.responses.SyncBookInfoRsp
import cyrilin.model.BleConnectionState as ConnectionState
import kotlin.coroutines.coroutineContext

/**
 * 同步书籍信息到Marker
 */
class SyncBookInfoToMarkerProtocolHandler : BaseCommandProtocolHandler() {

    /**
     * Payload bytes per packet, read once from the inherited maxWriteLength when the handler is
     * built; each packet is this plus the 4 header bytes. Every chunk count divides by it, so a
     * zero here would throw ArithmeticException inside runCatching and the sync would report
     * failure.
     */
    private val MAX_WRITE_LENGTH = maxWriteLength

    /**
     *  写数据协议：
     *
     *  +------+-----+-----+------+----------+-----
     *  | 0xA0 | CMD | LEN | FLAG | content ...
     *  +------+-----+-----+------+----------+-----
     *
     *  LEN: 包长度减 3
     *  FLAG: 包序号(3 bit) + 书籍类型(2 bit) + 传输状态(3 bit)
     */
    override suspend fun <RequestT : BleRequest> onProtocol(
        request: RequestT, receiveChannel: Channel<ByteArray>
    ): CommandResponse {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol start: $request")
        }
        // The cast runs before runCatching, so a request of any other type throws
        // ClassCastException to the caller instead of producing CommandResponse(false).
        request as SyncBookInfoReq
        // Any throwable in this block, including the error() raised for a failed packet, ends the
        // whole sync and is reported as CommandResponse(false); coroutine cancellation is rethrown
        // to the caller. Packets already accepted by the marker stay sent.
        return kotlin.runCatching {
            // 包序号，书名从0开始；书籍ID，书籍类型和书籍传输状态的包序号连续；传输状态的包序号连续
            var packageOrder = 0
            // 数据内容从第4字节开始，前4字节为包头
            val dataOffset = 4

            // 撰写书籍名数据请求包 从0xA0开始，因为BLE协议限制，需要分成多个包进行数据撰写
            // 以utf8的组成进行分包。
            // 先转 ByteArray
            val bookNameBytes = request.data.appData.title.toByteArray()
            // The chunk count is the ceiling of size / MAX_WRITE_LENGTH. With MAX_WRITE_LENGTH 16,
            // a 40-byte title gives 2 + 1 = 3 packets and a 32-byte title gives 2. An empty title
            // gives 0, so no name packet is sent and packageOrder stays 0.
            val commandNameByteArrayCount = if (bookNameBytes.size % MAX_WRITE_LENGTH == 0) 0 else 1
            val bookNameRequestPackageCount =
                bookNameBytes.size / MAX_WRITE_LENGTH + commandNameByteArrayCount
            for (i in 0 until bookNameRequestPackageCount) {
                val currentPackageData =
                    if (bookNameRequestPackageCount == 1 || i == bookNameRequestPackageCount - 1) {
                        val lastPackageDataSize =
                            (if (bookNameBytes.size % MAX_WRITE_LENGTH == 0) MAX_WRITE_LENGTH else bookNameBytes.size % MAX_WRITE_LENGTH) + dataOffset
                        ByteArray(lastPackageDataSize).apply {
                            System.arraycopy(
                                bookNameBytes,
                                i * MAX_WRITE_LENGTH,
                                this,
                                dataOffset,
                                bookNameBytes.size - i * MAX_WRITE_LENGTH
                            )
                        }
                    } else {
                        // Middle chunks are always full: MAX_WRITE_LENGTH payload bytes copied to
                        // offset 4, behind the space left for the header.
                        ByteArray(MAX_WRITE_LENGTH + dataOffset).apply {
                            System.arraycopy(
                                bookNameBytes,
                                i * MAX_WRITE_LENGTH,
                                this,
                                dataOffset,
                                MAX_WRITE_LENGTH
                            )
                        }
                    }
                // Header bytes 0 to 2 are filled after the copy, into the room reserved by
                // dataOffset. LEN is the packet size minus 3, so a 12-byte packet carries 9; the
                // byte keeps only the low 8 bits of that value.
                currentPackageData[0] = 0xA0.toByte()
                currentPackageData[1] = request.command.code
                currentPackageData[2] = (currentPackageData.size - 3).toByte()

                // Name packets use book type 0; the first has transfer status 0 and every later
                // one has status 4. Example: order 1, type 0, status 4 gives bits 001 00 100, the
                // byte 0x24.
                currentPackageData[3] =
                    generateStartFlag(
                        packageOrder,
                        0,
                        if (i == 0) 0 else 4
                    )

                // The title string only labels the log lines; the packet bytes are what gets
                // written.
                val success = writeFailedOrReceiveFailedRetry(
                    request,
                    request.data.appData.title,
                    receiveChannel,
                    currentPackageData
                )
                // error() throws IllegalStateException, which runCatching turns into a false
                // response; the ID and JSON sections are then never sent.
                if (!success) {
                    error("writeFailedOrReceiveFailedRetry failed(book name)")
                }
                // Post-increment with wrap: after three name packets ordered 0, 1, 2, packageOrder
                // is 3 on entry to the ID loop.
                packageOrder = if (packageOrder == 7) 0 else packageOrder + 1
            }

            // 撰写书籍 id 数据请求包 从0xA0开始，因为BLE协议限制，需要分成多个包进行数据撰写
            // 以utf8的组成进行分包。
            // 先转 ByteArray
            val bookIdBytes = request.data.bookId.toByteArray()
            // Same ceiling split as the title: an empty ID sends no packets and leaves
            // packageOrder unchanged.
            val commandIdByteArrayCount = if (bookIdBytes.size % MAX_WRITE_LENGTH == 0) 0 else 1
            val bookIdRequestPackageCount =
                bookIdBytes.size / MAX_WRITE_LENGTH + commandIdByteArrayCount
            for (i in 0 until bookIdRequestPackageCount) {
                val currentPackageData = if (bookIdRequestPackageCount == 1 || i == bookIdRequestPackageCount - 1) {
                    val lastPackageDataSize =
                        (if (bookIdBytes.size % MAX_WRITE_LENGTH == 0) MAX_WRITE_LENGTH else bookIdBytes.size % MAX_WRITE_LENGTH) + dataOffset
                    ByteArray(lastPackageDataSize).apply {
                        System.arraycopy(
                            bookIdBytes,
                            i * MAX_WRITE_LENGTH,
                            this,
                            dataOffset,
                            bookIdBytes.size - i * MAX_WRITE_LENGTH
                        )
                    }
                } else {
                    ByteArray(MAX_WRITE_LENGTH + dataOffset).apply {
                        System.arraycopy(
                            bookIdBytes,
                            i * MAX_WRITE_LENGTH,
                            this,
                            dataOffset,
                            MAX_WRITE_LENGTH
                        )
                    }
                }
                currentPackageData[0] = 0xA0.toByte()
                currentPackageData[1] = request.command.code
                currentPackageData[2] = (currentPackageData.size - 3).toByte()

                // The order has only 3 bits in the flag, so every section wraps it from 7 back to
                // 0. These loops increment before use, unlike the name loop, which increments
                // after use.
                packageOrder = if (packageOrder == 7) { // 包序号连续
                    0
                } else {
                    ++packageOrder
                }
                // ID packets always carry book type 2 and transfer status 4, whatever their
                // position. With order 5 the flag is 101 10 100, which is 0xB4.
                currentPackageData[3] =
                    generateStartFlag(packageOrder, 2, 4)

                // The ID string is passed only for logging.
                val success = writeFailedOrReceiveFailedRetry(
                    request,
                    request.data.bookId,
                    receiveChannel,
                    currentPackageData
                )
                if (!success) {
                    error("writeFailedOrReceiveFailedRetry failed(book id)")
                }
            }

            // 撰写书籍信息数据请求包 从0xA0开始，因为BLE协议限制，需要分成多个包进行数据撰写
            // 以utf8的组成进行分包。
            // 先转 ByteArray
            val bookInfoJsonBytes = request.data.appData.toJson().toByteArray()
            // The JSON comes from appData.toJson() and is split by the same rule, at fixed byte
            // offsets.
            val commandInfoByteArrayCount = if (bookInfoJsonBytes.size % MAX_WRITE_LENGTH == 0) 0 else 1
            val bookInfoRequestPackageCount =
                bookInfoJsonBytes.size / MAX_WRITE_LENGTH + commandInfoByteArrayCount
            for (i in 0 until bookInfoRequestPackageCount) {
                val currentPackageData =
                    if (bookInfoRequestPackageCount == 1 || i == bookInfoRequestPackageCount - 1) {
                        val lastPackageDataSize =
                            (if (bookInfoJsonBytes.size % MAX_WRITE_LENGTH == 0) MAX_WRITE_LENGTH else bookInfoJsonBytes.size % MAX_WRITE_LENGTH) + dataOffset
                        ByteArray(lastPackageDataSize).apply {
                            System.arraycopy(
                                bookInfoJsonBytes,
                                i * MAX_WRITE_LENGTH,
                                this,
                                dataOffset,
                                bookInfoJsonBytes.size - i * MAX_WRITE_LENGTH
                            )
                        }
                    } else {
                        ByteArray(MAX_WRITE_LENGTH + dataOffset).apply {
                            System.arraycopy(
                                bookInfoJsonBytes,
                                i * MAX_WRITE_LENGTH,
                                this,
                                dataOffset,
                                MAX_WRITE_LENGTH
                            )
                        }
                    }
                currentPackageData[0] = 0xA0.toByte()
                currentPackageData[1] = request.command.code
                currentPackageData[2] = (currentPackageData.size - 3).toByte()

                packageOrder = if (packageOrder == 7) { // 包序号连续
                    0
                } else {
                    ++packageOrder
                }
                // Only the JSON section marks its end: status 2 on its last packet and 4 on the
                // others, all with book type 3, so a single-packet JSON gets status 2 at once.
                // Example: order 5, type 3, status 2 gives 101 11 010 = 186, stored as the byte
                // -70 (0xBA).
                currentPackageData[3] = generateStartFlag(
                    packageOrder,
                    3,
                    if (i == bookInfoRequestPackageCount - 1) 2 else 4
                )

                // Decodes the payload after the 4-byte header for the log line only. A chunk that
                // ends inside a multi-byte character decodes with replacement characters, but the
                // written bytes are unaffected.
                val contentMsg = String(
                    currentPackageData.copyOfRange(4, currentPackageData.size),
                    Charsets.UTF_8
                )
                val success = writeFailedOrReceiveFailedRetry(
                    request,
                    contentMsg,
                    receiveChannel,
                    currentPackageData
                )
                if (!success) {
                    error("writeFailedOrReceiveFailedRetry failed(book other info)")
                }
            }
        }.onFailure {
            if (it is CancellationException) throw it
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, it, "\u3010CyriLin\u3011\u3010BLE\u3011 onProtocol: ${it.stackTraceToString()}")
            }
        }.isSuccess.let {
            // isSuccess is true only when all three sections finished; it is paired with the
            // request's command to form the result.
            CommandResponse(it, request.command)
        }
    }

    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        // A null response, or one whose succeed is not true, maps to failure carrying
        // response?.errorMsg, which is null in the null case. The cast to ResponseT is unchecked,
        // so callers must ask for SyncBookInfoRsp or a supertype.
        return if (response?.succeed == true) {
            SyncBookInfoRsp(true) as ResponseT
        } else {
            SyncBookInfoRsp(false, response?.errorMsg) as ResponseT
        }
    }

    /**
     * 生成包标志字节：包序号（3个bit） + 书籍类型（2个bit） + 书籍传输状态（3个bit）
     * 书籍类型 0-书籍名  2-书籍Id 3-书籍信息Json
     */
    private fun generateStartFlag(packageOrder: Int, bookType: Int, transferStatus: Int): Byte {
        // Each field is written as zero-padded binary and the three strings are joined high to
        // low: order in bits 7-5, type in bits 4-3, status in bits 2-0. padStart never truncates,
        // so inputs must fit their widths; the callers pass order 0-7, type 0, 2 or 3, and status
        // 0, 2 or 4.
        val byte1 = Integer.toBinaryString(packageOrder).padStart(3, '0')
        val byte2 = Integer.toBinaryString(bookType).padStart(2, '0')
        val byte3 = Integer.toBinaryString(transferStatus).padStart(3, '0')
        val startFlagBytes = byte1 + byte2 + byte3
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 generateStartFlag: $startFlagBytes\uff0c" +
                        "packageOrder:$packageOrder, bookType:$bookType, transferStatus:$transferStatus")
        }
        // Parsing the 8-digit string gives 0..255, and toByte keeps the same bit pattern, so
        // values above 127 become negative bytes.
        return startFlagBytes.toInt(2).toByte()
    }

    /**
     * Writes one packet and checks the marker's reply. It returns true only when innerWrite
     * succeeds and a reply arrives within 1000 ms without status 1; a reply of 3 bytes or fewer
     * counts as success. commandName only labels log lines.
     */
    private suspend fun writeFailedOrReceiveFailedRetry(
        request: BleRequest,
        commandName: String,
        receiveChannel: Channel<ByteArray>,
        currentPackageData: ByteArray
    ): Boolean {
        var result: Boolean
        var retryCount = 0
        // Every failure path raises retryCount, so the break below ends the loop after the first
        // failed attempt, and a true result ends it at the while test; each call therefore makes a
        // single write attempt.
        do {
            // innerWrite is inherited; when it returns false the write itself failed, and no reply
            // is awaited.
            result = innerWrite(request, currentPackageData)
            if (!result) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: failed to send command, retry will be coming soon")
                }
                retryCount++
            } else {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(
                        Log.DEBUG,
                        null,
                        null,
                        "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: command($commandName, ${
                            HexUtil.formatHexString(
                                currentPackageData, true
                            )
                        }, length:${currentPackageData.size}) was sent successfully"
                    )
                }

                // 无应答处理
                val receiveData = withTimeoutOrNull(1000) {
                    // Takes the next item from the channel shared with the BLE layer; whatever
                    // arrives first within the timeout is treated as this packet's reply.
                    receiveChannel.receive()
                }
                if (receiveData == null) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: failed to receive response, retry will be coming soon")
                    }
                    retryCount++
                    result = false
                } else {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry receive: ${HexUtil.formatHexString(receiveData, true)}")
                    }
                    var markerReceiveError = false
                    if (receiveData.size > 3) {
                        // The status comes from byte 3 of the reply through extractBits(3, 8) and
                        // normalizeByte; only the value 1 is treated as an error on the marker's
                        // side.
                        val markerReceiveStatus = receiveData[3].toInt().extractBits(3, 8).normalizeByte()
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: marker receive status: $markerReceiveStatus")
                        }
                        if (markerReceiveStatus == 1) {
                            if (Logger.isLoggable(Log.ERROR, null)) {
                                Logger.log(
                                    Log.ERROR,
                                    null,
                                    null,
                                    "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: marker receive error, retry will be coming soon"
                                )
                            }
                            markerReceiveError = true
                        }
                    }
                    if (markerReceiveError) {
                        retryCount++
                        result = false
                    } else {
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: marker receive successfully")
                        }
                    }
                }
            }
            // 失败过一次即不再重试
            if (retryCount > 0) {
                break
            }
            if (!result) {
                delay(500)
            }
        } while (!result && coroutineContext.isActive && MarkerBleManager.stateFlow.value is ConnectionState.Connected)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "\u3010CyriLin\u3011\u3010BLE\u3011 writeFailedOrReceiveFailedRetry: $result")
        }
        // A false result makes onProtocol raise error() and abandon all remaining packets.
        return result
    }
}
