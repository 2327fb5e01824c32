/*
 * Sends a firmware file to the connected marker over BLE in framed packets, then waits for the
 * marker to report the result of its self-upgrade. onProtocol reads the file one chunk at a time,
 * frames each chunk with packStatusByte and buildPacket, and writes it through writeOrFailedRetry.
 * Marker replies arrive on the rsp channel: the loop waits for an acknowledgement every fifth
 * packet and collects any other replies between writes. After the last chunk it looks for a finish
 * status, first among the collected replies and then in live ones. Each isReceive/parse helper
 * reads a status from byte 3 of a reply, and parseResponse sets the connection priority back and
 * wraps the outcome in UpgradeFirmwareRsp.
 */
package com.obnevio.cyrilin.ble.protocol

import com.clj.fastble.BleManager as BleClient
import com.obnevio.everheadset.helper.EverBudsApolloHelper
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import app.ble.response.CommandResponse
import kotlinx.coroutines.yield
import app.di.KoinHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import logging3.Timber as Logger
import app.ble.request.BleRequest
import app.ble.request.FileUpgradeState
import app.ble.request.UpgradeFirmwareReq
import app.rpc.responses.BaseResponse
import app.rpc.responses.UpgradeFirmwareRsp
import cyrilin.model.BleConnectionState as EverMarkerState
import java.io.FileInputStream
import java.nio.ByteBuffer

/**
 * Declares no fields besides CHUNK_SIZE, so each onProtocol call keeps its transfer progress in
 * local variables.
 */
class UpdateFirmwareProtocolHandler : BaseCommandProtocolHandler(), KoinHolder {

    /**
     * Reports failures as a CommandResponse with succeed = false rather than throwing. This covers
     * a failed write, a missing first acknowledgement, a status-1 reply and any exception. The
     * connection priority is set to 1 here and back to 0 in parseResponse, each time only if the
     * marker is ReadyToTalk at that moment.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    override suspend fun <RequestT : BleRequest> onProtocol(
        request: RequestT,
        rsp: Channel<ByteArray>
    ): CommandResponse {
        val updReq = (request as UpgradeFirmwareReq)
        val command = request.command
        if (MarkerStatusControllerComponent.markerStateFlow.value is EverMarkerState.ReadyToTalk) {
            BleClient.getInstance().requestConnectionPriority(
                (MarkerStatusControllerComponent.markerStateFlow.value as EverMarkerState.ReadyToTalk).bleDevice, 1
            )
        }
        // Any exception inside is logged in onFailure and then turned into the generic failure
        // response by getOrNull. This includes the NullPointerException from a null firmwareFile
        // and any read error.
        return runCatching {
            var revData = emptyList<ByteArray>()  // collect received data here, then handle it once

            val firmwareFile = updReq.firmwareFile!!
            val firmwareFileSize = firmwareFile.length()
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "\u3010CyriLin\u3011\u3010BLE\u3011 downloadEntryResult: ${firmwareFile.absolutePath} length: $firmwareFileSize"
                )
            }

            // use closes the stream on every exit, including each early return@runCatching.
            val stream = FileInputStream(updReq.firmwareFile)
            stream.use { fileStream ->
                val buffer = ByteArray(CHUNK_SIZE)
                // Sized for the 8 header bytes plus one full chunk, and reused for every full
                // chunk, so each packet must be written before the next one is built.
                val packet = ByteBuffer.allocate(3 + 1 + 4 + CHUNK_SIZE)

                var totalBytesRead: Long = 0
                var bytesRead: Int
                var packageOrder = 0
                // An empty file never enters the loop and goes straight to waiting for a finish
                // status.
                while (fileStream.read(buffer).also { bytesRead = it } != -1) {
                    // packageOrder cycles 0, 1, 2, 3, 4 and back to 0, so it fits the 4 bits
                    // packStatusByte gives it and makes every fifth packet wait for an
                    // acknowledgement.
                    if (packageOrder > 4) {
                        packageOrder = 0
                    }

                    // 0: first package, 2: last package, 4: any other package
                    val transferStatus: Int =
                        if (totalBytesRead == 0L) 0

                        else if (totalBytesRead + bytesRead >= firmwareFileSize) 2
                        else 4

                    // A short read is copied to its exact length so buildPacket takes its
                    // variable-size path. With a 500-byte file and 233-byte chunks, the reads are
                    // 233, 233 and 34 bytes, giving statuses 0, 4 and 2. A file that fits in one
                    // read is sent with status 0 only.
                    val writeBuffer = if (bytesRead >= CHUNK_SIZE) buffer else buffer.copyOf(bytesRead)
                    val packetBytes: ByteArray = buildPacket(
                        statusByte = packStatusByte(packageOrder, transferStatus),
                        totalBytesRead, writeBuffer, packet
                    )

                    // A false result ends the transfer at once, and no further packets are sent.
                    val writeOrFailedResult = writeOrFailedRetry(updReq, packetBytes)
                    if (!writeOrFailedResult) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(
                                6, null, null,
                                "\u3010CyriLin\u3011\u3010BLE\u3011 writeOrFailedResult = $writeOrFailedResult"
                            )
                        }
                        return@runCatching CommandResponse(
                            succeed = false, command = command, errorMsg = "writeOrFailedResult = $writeOrFailedResult"
                        )
                    }
                    // The packet already holds its own copy of the chunk, so zeroing buffer here
                    // does not change what was written.
                    buffer.fill(0)

                    // wait for the feedback from marker
                    if (packageOrder == 0) {
                        // Runs for the first packet and for every fifth packet after it. Each
                        // receive waits up to 5 seconds, and any reply without status 0, including
                        // status 1, is dropped while the wait restarts. Only 5 seconds of silence
                        // ends the transfer here.
                        var rspFirstData: ByteArray?
                        do {
                            rspFirstData = withTimeoutOrNull(5_000) { rsp.receive() }
                            if (rspFirstData == null) {  // failed, stop file transfer
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(
                                        3, null, null,
                                        "\u3010CyriLin\u3011\u3010BLE\u3011 The first package has not been received successfully"
                                    )
                                }
                                return@runCatching CommandResponse(
                                    succeed = false,
                                    command = command,
                                    errorMsg = "The first package has not been received successfully"
                                )
                            }
                            yield()
                        } while (!isReceiveSuccess(rspFirstData)) // keep receiving until the marker reports success

                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "\u3010CyriLin\u3011\u3010BLE\u3011 The first package has been received successfully"
                            )
                        }
                    }

                    // totalBytesRead becomes the offset of the next chunk, because it is advanced
                    // only after the current packet has been built with the old value.
                    totalBytesRead += bytesRead
                    // The lambda reports the count captured for this iteration. With 466 of 1000
                    // bytes sent, it reports 46.
                    val reportedBytes = totalBytesRead
                    // Each progress report runs in its own coroutine on Dispatchers.IO, so the
                    // listener is called apart from the transfer coroutine.
                    GlobalScope.launch(Dispatchers.IO) {
                        updReq.listener?.onStateChanged(
                            if (reportedBytes == 0L) 0
                            else (reportedBytes.toFloat() / firmwareFileSize * 100).toInt(),
                            FileUpgradeState.TransferringViaBle
                        )
                    }

                    // drain the data already in the channel
                    do {
                        // tryReceive does not suspend, so this takes only replies already queued.
                        // A status-1 reply aborts the transfer, and every other reply is kept in
                        // revData in arrival order for the finish check.
                        val receiveData = rsp.tryReceive().getOrNull()
                        if (receiveData == null) break
                        if (isReceiveError(receiveData)) {
                            return@runCatching CommandResponse(
                                succeed = false, command = command, errorMsg = "receive error from marker, stop transfer"
                            )
                        }
                        revData = revData.plus(receiveData)
                    } while (true)

                    // The last chunk leaves the loop here, before packageOrder is advanced.
                    // Otherwise the loop ends when read returns -1.
                    if (totalBytesRead >= firmwareFileSize) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(
                                3, null, null,
                                "\u3010CyriLin\u3011\u3010BLE\u3011 upgradeCyriLinFirmware transfer complete, waiting for marker response"
                            )
                        }
                        break
                    }

                    packageOrder++
                    yield()
                }

                // Resets the shared buffer's position; its bytes stay in place.
                packet.clear()

                // transfer done: first check the responses collected during the transfer for an upgrade result
                updReq.listener?.onStateChanged(0, FileUpgradeState.MarkerSelfUpgrading)
                // Stored replies are checked in arrival order. The first one with status 3 or 7,
                // or one of 4 bytes or fewer, decides the result and returns. Any other reply only
                // reports progress, which is 0 unless the reply carries status 5.
                revData.forEach {
                    parseFinishResult(it)?.let { finished -> return@runCatching CommandResponse(succeed = finished, command = command) }
                    parseProgress(it, firmwareFileSize).let { progress ->
                        updReq.listener?.onStateChanged(progress, FileUpgradeState.MarkerSelfUpgrading)
                    }
                }

                // The 35 seconds cover the whole wait rather than each reply, and a timeout yields
                // null, which becomes false.
                val finishResult = withTimeoutOrNull(35_000) {
                    var result: Boolean? = null
                    while (result == null) {
                        val data = rsp.receive()
                        result = parseFinishResult(data)
                        if (result == null) {
                            val progress = parseProgress(data, firmwareFileSize)
                            updReq.listener?.onStateChanged(progress, FileUpgradeState.MarkerSelfUpgrading)
                            yield()
                        }
                    }
                    return@withTimeoutOrNull result
                } ?: false
                // errorMsg is set whenever finishResult is false, so a status-3 result also
                // carries the timeout text.
                return@runCatching CommandResponse(
                    succeed = finishResult, command = command,
                    errorMsg = if (finishResult) null else "upgradeCyriLinFirmware timeout"
                )
            }
        }.onFailure { e ->
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6, null, e,
                    "\u3010CyriLin\u3011\u3010BLE\u3011 upgradeCyriLinFirmware onFailure: ${e.message}"
                )
            }
        }
            .getOrNull() ?: CommandResponse(
                succeed = false, command = command, errorMsg = "upgradeCyriLinFirmware onFailure"
            )
    }

    /**
     * Sets the connection priority back to 0 if the marker is ReadyToTalk. A null response maps to
     * a failure, and the unchecked cast means callers must ask for UpgradeFirmwareRsp as
     * ResponseT.
     */
    override suspend fun <ResponseT : BaseResponse> parseResponse(response: CommandResponse?): ResponseT {
        if (MarkerStatusControllerComponent.markerStateFlow.value is EverMarkerState.ReadyToTalk) {
            BleClient.getInstance().requestConnectionPriority(
                (MarkerStatusControllerComponent.markerStateFlow.value as EverMarkerState.ReadyToTalk).bleDevice, 0
            )
        }

        @Suppress("UNCHECKED_CAST")
        return UpgradeFirmwareRsp(response?.succeed ?: false, errorMsg = response?.errorMsg) as ResponseT
    }

    /**
     * A reply needs at least 4 bytes, since the status comes from byte 3. Status 0 means the
     * marker accepted the data.
     */
    private fun isReceiveSuccess(rspData: ByteArray): Boolean {
        if (rspData.isEmpty() || rspData.size <= 3) {
            return false
        }
        val receiveStatus = rspData[3].toInt().extractBits(4, 8).normalizeByte()

        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive status from marker: $receiveStatus"
            )
        }
        if (receiveStatus == 0) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive data success from marker"
                )
            }
            return true
        }
        return false
    }

    /**
     * Uses the same 4-byte minimum and status read as isReceiveSuccess. Only status 1 counts as an
     * error, and shorter replies are never errors.
     */
    private fun isReceiveError(rspData: ByteArray): Boolean {
        if (rspData.isEmpty() || rspData.size <= 3) {
            return false
        }
        val receiveStatus = rspData[3].toInt().extractBits(4, 8).normalizeByte()

        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive status from marker: $receiveStatus"
            )
        }
        if (receiveStatus == 1) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3, null, null,
                    "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive error from marker, stop transfer"
                )
            }
            return true
        }
        return false
    }

    /**
     * Returns true for status 7, false for status 3, and null for any other status, which callers
     * treat as not finished. A reply of 4 bytes or fewer returns false, so it ends the wait as a
     * failure.
     */
    private fun parseFinishResult(rspData: ByteArray): Boolean? {
        if (rspData.isEmpty() || rspData.size <= 3) {
            return false
        }
        val receiveStatus = rspData[3].toInt().extractBits(4, 8).normalizeByte()
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive status from marker: $receiveStatus"
            )
        }
        return when (receiveStatus) {
            3 -> {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(
                        3, null, null,
                        "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive upgrade fail from marker"
                    )
                }
                false
            }
            7 -> {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(
                        3, null, null,
                        "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive upgrade finish from marker"
                    )
                }
                true
            }
            else -> null
        }
    }

    /**
     * Needs at least 5 bytes and status 5, and reports 0 otherwise. The position comes from the
     * last 4 bytes, so bytes 00 00 01 F4 with a 1000-byte file read as 500 and return 50.
     */
    private fun parseProgress(rspData: ByteArray, totalBytes: Long): Int {
        if (rspData.isEmpty() || rspData.size < 5) {
            return 0
        }
        val receiveStatus = rspData[3].toInt().extractBits(4, 8).normalizeByte()
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "\u3010CyriLin\u3011\u3010BLE\u3011 upgrade firmware: receive status from marker: $receiveStatus"
            )
        }
        val position = if (receiveStatus == 5) {
            // the last 4 bytes hold the position, high byte first
            val positionBytes = rspData.takeLast(4).toByteArray()
            var value = 0L
            for (i in positionBytes.indices) {
                // Each byte is masked with 0xFF before shifting, so a negative byte does not
                // spread sign bits into the higher positions.
                value = value or ((positionBytes[i].toLong() and 0xFFL) shl (positionBytes.size - i - 1) * 8)
            }
            value
        } else return 0
        return (position.toFloat() / totalBytes * 100).toInt()
    }

    /**
     * Builds the byte as four order bits, a zero bit, then three status bits. Order 3 with status
     * 4 gives 0011 0 100, which is 0x34, and order 4 with status 2 gives 0x42. onProtocol keeps
     * orders within 0 to 4 and statuses within 0, 2 and 4, so neither field exceeds its width.
     */
    private fun packStatusByte(packageOrder: Int, transferStatus: Int): Byte {
        val packetOrderBinary = Integer.toBinaryString(packageOrder).padStart(4, '0')
        val transferStatusBinary = Integer.toBinaryString(transferStatus).padStart(3, '0')
        val combinedBinary = "${packetOrderBinary}0$transferStatusBinary"
        return combinedBinary.toInt(2).toByte()
    }

    /**
     * Frames a chunk as head 0xA0, the command type, a length byte of chunk size plus 5, the
     * status byte, the 4-byte offset and then the data. For a 233-byte chunk the length byte is
     * 238 and the packet is 241 bytes long.
     */
    private fun buildPacket(statusByte: Byte, packageOffset: Long, chunks: ByteArray, touchupBuffer: ByteBuffer): ByteArray {
        // Only a full chunk goes through the shared ByteBuffer, which it fills exactly, and a
        // shorter chunk gets a new array of its own size.
        if (chunks.size == CHUNK_SIZE) {
            touchupBuffer.clear()
            touchupBuffer.put(0xA0.toByte()) //package head
            touchupBuffer.put(CommandType.Command7E.code) // command type
            touchupBuffer.put((chunks.size + 1 + 4).toByte()) // data length, add 1 byte status and 4 byte offset
            touchupBuffer.put(statusByte) // status segmentation
            //offset in the complete package of this data;
            //offset is a 4-byte value, and its byte array is arranged from high to low.
            //The first package offset should be 0x00000000
            touchupBuffer.put(((packageOffset shr 24) and 0xFFL).toByte())
            touchupBuffer.put(((packageOffset shr 16) and 0xFFL).toByte())
            touchupBuffer.put(((packageOffset shr 8) and 0xFFL).toByte())
            touchupBuffer.put((packageOffset and 0xFFL).toByte())
            // Copies the whole chunk after the 8 header bytes, taking the data from the start
            // of chunks.
            touchupBuffer.put(chunks, 0, chunks.size)

            // The returned array is the buffer's backing array, so the next full chunk overwrites
            // it.
            return touchupBuffer.array()
        } else {
            val packet = ByteArray(3 + 1 + 4 + chunks.size)
            packet[0] = 0xA0.toByte() //package head
            packet[1] = CommandType.Command7E.code // command type
            packet[2] = (chunks.size + 1 + 4).toByte() // data length, add 1 byte status and 4 byte offset
            packet[3] = statusByte // status segmentation
            //offset in the complete package of this data;
            //offset is a 4-byte value, and its byte array is arranged from high to low.
            //The first package offset should be 0x00000000
            packet[4] = EverBudsApolloHelper.toBigEndianBytes(packageOffset)[0]
            packet[5] = EverBudsApolloHelper.toBigEndianBytes(packageOffset)[1]
            packet[6] = EverBudsApolloHelper.toBigEndianBytes(packageOffset)[2]
            packet[7] = EverBudsApolloHelper.toBigEndianBytes(packageOffset)[3]
            System.arraycopy(chunks, 0, packet, 8, chunks.size)

            return packet
        }
    }

    /**
     * CHUNK_SIZE is maxPayloadLength minus 11, so a maxPayloadLength of 244 leaves 233 data bytes per
     * packet.
     */
    companion object {
        // payload bytes per packet
        private val CHUNK_SIZE = maxPayloadLength - 3 - 3 - 4 - 1
    }
}
