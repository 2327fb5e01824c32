/*
 * Runs as the packet-consuming thread of a sync run. It waits on dataLock while the queue is empty
 * and passes each packet to OfflineAudioSync.processPacket. Once syncing is false, it processes
 * whatever is still queued before ending.
 */
package com.obnevio.calrazo.sync

import android.util.Log
import logging3.Timber as AppLogger

object ReceiveTask : () -> Unit {

    override fun invoke() {
        while (OfflineAudioSync.syncing) {
            synchronized(OfflineAudioSync.dataLock) {
                if (OfflineAudioSync.syncing && OfflineAudioSync.dataQueue.isEmpty()) {
                    OfflineAudioSync.dataLock.wait()
                }
            }

            if (!OfflineAudioSync.syncing) {
                break
            }

            OfflineAudioSync.processPacket()
        }

        while (!OfflineAudioSync.dataQueue.isEmpty()) {
            OfflineAudioSync.processPacket()
        }

        if (AppLogger.isLoggable(Log.WARN, null)) {
            AppLogger.log(Log.WARN, null, null, "[EVER_PIN] -  over receive data thread!")
        }
    }
}
