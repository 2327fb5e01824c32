/*
 * Sends numbered commands to the scan pen through TcpRequestManager, taking each serial from
 * nextSerial. For most command types it records serial to type in pendingCommands, so the reply
 * can later be matched with takePendingCommand. Heart beats bypass this and always use the fixed
 * serial 187, which nextSerial never hands out. Payload and resource download requests, sync
 * complete and unbind take a serial but are not recorded, so takePendingCommand returns null for
 * their serials.
 */
package com.obnevio.everscan.tcp

import com.google.gson.JsonObject
import com.obnevio.everscan.SpCommandType
import logging3.Timber as AppLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object ScanCommandSender {
    /**
     * Entries are added just before each tracked send and removed only by takePendingCommand or
     * clearPendingCommands, so a command whose reply never comes keeps its entry.
     */
    private val pendingCommands = ConcurrentHashMap<Int, SpCommandType>()
    /**
     * Starts at 1, so the first serial handed out is 1; as an AtomicInteger it wraps to
     * Int.MIN_VALUE after Int.MAX_VALUE.
     */
    private val serialCounter = AtomicInteger(1)

    @JvmStatic
    fun sendCheckSync() {
        val serialNumber = nextSerial()
        // Recorded before the send so a reply that arrives at once can already be matched.
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_CHECK_SYNC
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_CHECK_SYNC, serialNumber, "0x00")
    }

    @JvmStatic
    fun clearPendingCommands() {
        pendingCommands.clear()
    }

    @JvmStatic
    fun sendPayload(
        suffix: String,
        hashAlgo: String,
        loadHeaderOffset: Int,
        payloadLength: Int,
        timeoutDays: Int,
    ) {
        // Takes a fresh serial but leaves no pendingCommands entry, so takePendingCommand returns
        // null for it.
        TcpRequestManager.instance.requestContinuousDownload(
            nextSerial(),
            suffix,
            hashAlgo,
            loadHeaderOffset,
            payloadLength,
            timeoutDays,
        )
    }

    @JvmStatic
    fun sendContinueRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun disconnect() {
        TcpRequestManager.instance.disconnectTcp()
    }

    @JvmStatic
    fun sendUuidCommand(uuid: String, suffix: String) {
        TcpRequestManager.instance.requestResourceDownload(nextSerial(), uuid, suffix)
    }

    /**
     * Returns the current value and then advances it. The first call yields 1, the next 2.
     * The serial reserved for heart beats is skipped.
     */
    private fun nextSerial(): Int =
        serialCounter.getAndIncrement().let { if (isHeartBeat(it)) serialCounter.getAndIncrement() else it }

    // Heart beats always use the reserved serial number 187 and are not tracked as pending commands.
    @JvmStatic
    fun sendHeartBeat() {
        // Because the serial is fixed, replies to successive heart beats cannot be told apart;
        // isHeartBeat recognises 187 no matter which send it answers.
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_NONE, 187, "")
    }

    @JvmStatic
    fun sendPauseRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendGetDeviceInfo() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_GET_DEVICE_INFO
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_GET_DEVICE_INFO, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendResetFactoryFlag() {
        val serialNumber = nextSerial()
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.logWithoutTag(
                4,
                null,
                null,
                "[SCAN_PEN] - [SCAN_PEN] -  send reset factory flag request, serialnumber= $serialNumber",
            )
        }
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_RESET_FACTORY_FLAG
        TcpRequestManager.instance.sendCommand(
            SpCommandType.YX_SP_CMD_RESET_FACTORY_FLAG,
            serialNumber,
            "0x00",
        )
    }

    @JvmStatic
    fun sendResumeRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun takePendingCommand(serial: Int): SpCommandType? {
        // Returns null for an unknown serial or one already taken, so a duplicate reply to the
        // same command yields null the second time.
        val command = pendingCommands[serial]
        if (command != null) {
            pendingCommands.remove(serial)
        }
        return command
    }

    @JvmStatic
    fun sendStartRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_START_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_START_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendStopRealTimeNote() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_STOP_REAL_TIME_NOTE
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_STOP_REAL_TIME_NOTE, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendStopRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendStopResponseRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendSyncComplete(stateJson: String) {
        // The state JSON string goes out unchanged as the payload, and no pending entry is kept.
        TcpRequestManager.instance.sendCommand(
            SpCommandType.YX_SP_CMD_SYNC_COMPLETE,
            nextSerial(),
            stateJson,
        )
    }

    @JvmStatic
    fun sendSyncExcerpt() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_SYNC_EXCERPT
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_SYNC_EXCERPT, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendSyncGaTracker() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_SYNC_GA_TRACKER
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_SYNC_GA_TRACKER, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendSyncRecordings() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_SYNC_RECORDINGS
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_SYNC_RECORDINGS, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendSyncVocabulary() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_SYNC_VOCABULARY
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_SYNC_VOCABULARY, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendTransitionFailedRealTimeRecording() {
        val serialNumber = nextSerial()
        pendingCommands[serialNumber] = SpCommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING
        TcpRequestManager.instance.sendCommand(SpCommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING, serialNumber, "0x00")
    }

    @JvmStatic
    fun sendUnbindPen(deleteAll: Boolean) {
        // The payload is a one-field JSON object, for example {"delete_all":true} when deleteAll
        // is true.
        val command = JsonObject().also { it.addProperty("delete_all", deleteAll) }
        val json = command.toString()
        TcpRequestManager.instance.sendCommand(
            SpCommandType.YX_SP_CMD_UNBIND_PEN,
            nextSerial(),
            json,
        )
    }

    @JvmStatic
    fun isHeartBeat(serialNumber: Int): Boolean = serialNumber == 187
}
