/*
 * Logs the outcome of a pronunciation database update: debug on success, error on failure.
 */
package com.obnevio.everscan.ui

import android.util.Log
import com.evernote.provider.PronunciationDbUpdater.UpdateCallback

class VocabularySyncCallback internal constructor() : UpdateCallback {
    override fun onSuccess() {
        val logger = logging3.Timber
        // Each message is written only when the logger's isLoggable check passes for its level.
        if (logger.isLoggable(Log.DEBUG, null)) logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - VocabularySyncService sync success")
    }

    override fun onFailure() {
        val logger = logging3.Timber
        if (logger.isLoggable(Log.ERROR, null)) logger.log(Log.ERROR, null, null, "[SCAN_PEN] - VocabularySyncService sync failure")
    }
}
