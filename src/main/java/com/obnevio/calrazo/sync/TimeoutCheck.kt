/*
 * Called on each timer tick after a start packet: if downloadedBytes has not moved since the last
 * tick, the current file is failed; otherwise the new count is recorded for the next comparison.
 */
package com.obnevio.calrazo.sync

import android.util.Log
import logging3.Timber as AppLogger

object TimeoutCheck : (Long) -> Unit {

    override fun invoke(p1: Long) {
        if (OfflineAudioSync.downloadedBytes == OfflineAudioSync.lastCheckBytes) {
            OfflineAudioSync.notifyError("sync offline file timeout")
        } else {
            OfflineAudioSync.lastCheckBytes = OfflineAudioSync.downloadedBytes
        }
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - sync offline time out")
        }
    }
}
