/*
 * Wraps each device command with a sequence number and hands it to the TcpConnection singleton for
 * writing. A shared atomic counter supplies the sequence numbers, and most senders first record
 * the command type under that number in pendingCommands, so a later reply can be matched through
 * takePendingCommand, which removes the entry. The heartbeat skips both: it uses the fixed code
 * 187, which isHeartBeatResponse checks for. Download, sync-complete and unbind requests take a
 * sequence number but are not recorded.
 */
package com.obnevio.everscan.tcp

import com.google.gson.JsonObject
import com.obnevio.everscan.CommandType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 包装好所需的命令，往 TcpConnection 去写
 */
object CommandSender {

  /**
   * 命令序列号
   */
  private val sequence = AtomicInteger(1)

  /**
   * 未返回的消息
   */
  private val pendingCommands = ConcurrentHashMap<Int, CommandType>()

  /**
   * The command type is stored under its sequence before sending, so a reply carrying that
   * sequence can be matched by takePendingCommand; the payload is always the string "0x00".
   */
  @JvmStatic
  fun sendCheckSync() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_CHECK_SYNC
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_CHECK_SYNC, seq, "0x00")
  }

  /**
   * Only the map is emptied; the counter keeps running, and replies to earlier sequences then get
   * null from takePendingCommand.
   */
  @JvmStatic
  fun clearPendingCommands() = pendingCommands.clear()

  /**
   * Not recorded in pendingCommands; the fresh sequence goes to enqueueContinuousDownload together
   * with the caller's priority, timeout and retry values.
   */
  @JvmStatic
  fun sendSyncRequest(
    uuid: String,
    targetFilePath: String,
    priority: Int,
    timeout: Int,
    retry: Int
  ) {
    TcpConnection.getInstance()
      .enqueueContinuousDownload(nextSequence(), uuid, targetFilePath, priority, timeout, retry)
  }

  @JvmStatic
  fun continueRealTimeRecording() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING, seq, "0x00")
  }

  @JvmStatic
  fun disconnect() = TcpConnection.getInstance().disconnect()

  /**
   * Like sendSyncRequest, this only queues a resource download under a new sequence and leaves
   * pendingCommands untouched.
   */
  @JvmStatic
  fun sendFileTransfer(uuid: String, targetFilePath: String) {

    TcpConnection.getInstance()
      .enqueueResourceDownload(nextSequence(), uuid, targetFilePath)
  }

  /**
   * getAndIncrement returns the value before adding one, so the first call gives 1, the second 2,
   * and concurrent callers never receive the same number.
   */
  @JvmStatic
  private fun nextSequence(): Int = sequence.getAndIncrement()

  /**
   * Uses the fixed code 187 instead of the counter, with an empty payload and no pending entry;
   * isHeartBeatResponse compares against the same 187, so the two must change together.
   */
  @JvmStatic
  fun sendHeartBeat() {
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_NONE, 187, "")
  }

  @JvmStatic
  fun isHeartBeatResponse(commandCode: Int) = commandCode == 187

  @JvmStatic
  fun pauseRealTimeRecording() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING, seq, "0x00")
  }

  @JvmStatic
  fun getDeviceInfo() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_GET_DEVICE_INFO
    TcpConnection.getInstance().sendCommand(CommandType.YX_SP_CMD_GET_DEVICE_INFO, seq, "0x00")
  }

  @JvmStatic
  fun resumeRealTimeRecording() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING, seq, "0x00")
  }

  /**
   * Looks up the entry and removes it only if it exists, so each recorded sequence yields its
   * command type once; a second call, or one with an unknown sequence, returns null.
   */
  @JvmStatic
  fun takePendingCommand(sequence: Int): CommandType? {
    val pendingCommand = pendingCommands[sequence]
    if (pendingCommand != null) {
      pendingCommands.remove(sequence)
    }
    return pendingCommand
  }

  @JvmStatic
  fun startRealTimeRecording() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_START_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_START_REAL_TIME_RECORDING, seq, "0x00")
  }

  @JvmStatic
  fun stopRealTimeNote() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_STOP_REAL_TIME_NOTE
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_STOP_REAL_TIME_NOTE, seq, "0x00")
  }

  @JvmStatic
  fun stopRealTimeRecording() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING, seq, "0x00")
  }

  @JvmStatic
  fun stopResponseRealTimeRecording() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING, seq, "0x00")
  }

  /**
   * The caller's data is sent unchanged as the payload, and no pending entry is kept.
   */
  @JvmStatic
  fun sendSyncComplete(data: String) {
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_SYNC_COMPLETE, nextSequence(), data)
  }

  @JvmStatic
  fun sendSyncExcerpt() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_SYNC_EXCERPT
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_SYNC_EXCERPT, seq, "0x00")
  }

  @JvmStatic
  fun sendSyncGaTracker() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_SYNC_GA_TRACKER
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_SYNC_GA_TRACKER, seq, "0x00")
  }

  @JvmStatic
  fun sendSyncRecordings() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_SYNC_RECORDINGS
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_SYNC_RECORDINGS, seq, "0x00")
  }

  @JvmStatic
  fun sendSyncVocabulary() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_SYNC_VOCABULARY
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_SYNC_VOCABULARY, seq, "0x00")
  }

  @JvmStatic
  fun sendTransitionFailed() {
    val seq = nextSequence()
    pendingCommands[seq] = CommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING, seq, "0x00")
  }

  /**
   * Sends a JSON payload such as {"delete_all":true} when isLogout is true; the command is not
   * recorded as pending.
   */
  @JvmStatic
  fun sendUnbindPen(isLogout: Boolean) {
    val json = JsonObject()
    json.addProperty("delete_all", isLogout)
    val jsonStr = json.toString()
    TcpConnection.getInstance()
      .sendCommand(CommandType.YX_SP_CMD_UNBIND_PEN, nextSequence(), jsonStr)
  }
}
