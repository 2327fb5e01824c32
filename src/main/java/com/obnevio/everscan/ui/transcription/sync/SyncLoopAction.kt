/*
 * Body of the sync thread. While syncing is set, it takes chunks from pcmQueue, blocking when the
 * queue is empty, and passes each one to copyPcmToFullBuffer under the controller's lock. The loop
 * ends when syncing is found cleared, or when take is interrupted and the exception is caught and
 * logged. Either way, the finally block notifies RecordingSyncManager with whatever callback the
 * controller holds at that moment.
 */
package com.obnevio.everscan.ui.transcription.sync

import logging3.Timber as Logger

object SyncLoopAction : () -> Unit {
    override fun invoke() {
        try {
            try {
                // 音频 buff 的操作
                while (ReceiveRecordingController.syncing.get()) {
                    // The lock is held while blocked in take, so other code that synchronizes on
                    // it waits until a chunk arrives or the thread is interrupted.
                    synchronized(ReceiveRecordingController.lock) {
                        //PCM队列
                        ReceiveRecordingController.pcmQueue.take()
                            .also {
                                if (it != null) {
                                    if (Logger.isLoggable(3, null)) {
                                        Logger.log(3, null, null, "[SCAN_PEN] - ReceiveRecordingController continue")
                                    }
                                    ReceiveRecordingController.copyPcmToFullBuffer(it)
                                }
                            }
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - ReceiveRecordingController startSyncingThread exception = ${e.message}")
                }
            }
        } finally {
            if (Logger.isLoggable(6, null)) {
                Logger.log(
                    6,
                    null,
                    null,
                    "[SCAN_PEN] - ReceiveRecordingController finally queue.size = ${ReceiveRecordingController.pcmQueue.size}"
                )
            }
            RecordingSyncManager.notifyStopped(ReceiveRecordingController.callback)
        }
    }
}
