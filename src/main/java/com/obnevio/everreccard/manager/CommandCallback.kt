/*
 * Updates the shared state of the EverRecCard manager as card commands pass through; commands not
 * matched here are ignored. sendCommand handles these cases: start scan sets the scanning flag and
 * clears earlier results, stop scan clears the flag, connect publishes a Connecting state, stop
 * record is passed to the manager, and a file-list request empties the pending list.
 * sendCommandForResult only handles close-connect.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.CardCommandSender
import com.obnevio.everreccard.protocol.PNoteCommand
import kotlinx.coroutines.sync.withLock

/**
 * 命令执行前后的回调
 *
 */
class CommandCallback(private val manager: EverRecCardManager) : CardCommandSender {
  override suspend fun sendCommand(command: PNoteCommand) {
    when (command) {
      is PNoteCommand.StartScanCommand -> {
        manager.isScanning = true
        manager.scanState.value = emptyList()
      }
      is PNoteCommand.StopScanCommand -> {
        manager.isScanning = false
      }
      is PNoteCommand.Connect -> {
        // A retry keeps the current retry count and Connecting state. Only a fresh attempt resets
        // the count to zero and publishes a new Connecting device.
        if (!command.isRetry) {
          manager.retryCount = 0
          val device = EverRecCardDevice(command.name, command.address, command.productType)
          manager.connectionState.value = ConnectionState.Connecting(device,
              command.isUserTriggered)
        }
      }
      is PNoteCommand.StopRecord -> {
        manager.handleStopRecord(command.isCancelled)
      }
      is PNoteCommand.GetFileListCommand -> {
        // The pending list is cleared while holding the manager's mutex, so it cannot change under
        // other code that takes the same lock.
        manager.mutex.withLock {
          manager.pendingFileList.clear()
        }
      }
      else -> Unit
    }
  }

  override suspend fun sendCommandForResult(command: PNoteCommand) {
    when (command) {
      is PNoteCommand.CloseConnectCommand -> {
        manager.handleCloseConnect()
      }
      else -> Unit
    }
  }
}
