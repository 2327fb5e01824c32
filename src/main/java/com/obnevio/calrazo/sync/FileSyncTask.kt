/*
 * Runs on its own thread and downloads queued audio files one at a time. It takes each file from
 * OfflineAudioSync.fileQueue, sends its request through requestCmd, and blocks on fileLock until
 * the receive side reports the file finished, failed or cancelled. When the queue empties or
 * syncing turns false, it ends the run, clears the queue and wakes ReceiveTask on dataLock so that
 * thread can drain and exit.
 */
package com.obnevio.calrazo.sync

import android.util.Log
import logging3.Timber as AppLogger

class FileSyncTask(
        private val requestCmd: (String) -> Boolean,
        private val syncOfflineCallback: AudioSyncListener
) : () -> Unit {

    override fun invoke() {
        OfflineAudioSync.callback?.onStart()

        while (OfflineAudioSync.syncing && !OfflineAudioSync.fileQueue.isEmpty()) {

            OfflineAudioSync.currentFile = OfflineAudioSync.fileQueue.poll()

            OfflineAudioSync.currentFile?.let {
                // The request is sent under fileLock, so an answer that comes before the wait
                // cannot notify until the wait has begun; a run already ended is not waited on.
                synchronized(OfflineAudioSync.fileLock) {
                    // A refused request is reported for that file, and the loop moves straight to
                    // the next file without waiting.
                    if (!requestCmd(it.fileName)) {
                        syncOfflineCallback.onFailure(it.fileIndex, "Send download ${it.fileName} command fail!")
                        if (AppLogger.isLoggable(Log.ERROR, null)) {
                            AppLogger.log(Log.ERROR, null, null, "[EVER_PIN] - Send download ${it.fileName} command fail!")
                        }
                    } else {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - download fileName:${OfflineAudioSync.currentFile?.fileName}")
                        }

                        // The wait ends when wakeFileWaiter, notifyError or processPacketsCancel
                        // notifies fileLock.
                        if (OfflineAudioSync.syncing) {
                            OfflineAudioSync.fileLock.wait()
                        }
                    }
                }
            }
        }

        // Clearing syncing here is what lets ReceiveTask leave its loop; the dataLock notify below
        // wakes it if it is waiting on an empty queue.
        OfflineAudioSync.syncing = false
        if (OfflineAudioSync.fileQueue.isEmpty() && !OfflineAudioSync.cancelled) {
            syncOfflineCallback.onCancel()
        }
        OfflineAudioSync.fileQueue.clear()

        synchronized(OfflineAudioSync.dataLock) {
            OfflineAudioSync.dataLock.notify()
        }

        if (AppLogger.isLoggable(Log.WARN, null)) {
            AppLogger.log(Log.WARN, null, null, "[EVER_PIN] -  over file list thread!")
        }
    }
}
