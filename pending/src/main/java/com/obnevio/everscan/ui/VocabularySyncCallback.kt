package com.obnevio.everscan.ui

import android.util.Log
import com.evernote.provider.UpdateCallback

/**
 * Only logs the sync result; neither callback changes any state or retries.
 */
class VocabularySyncCallback internal constructor() : UpdateCallback {
    override fun onSuccess() {
        val logger = a0.a.b.c
        if (logger.a(Log.DEBUG, null)) logger.d(Log.DEBUG, null, null, "[SCAN_PEN] - VocabularySyncService sync success")
    }

    /**
     * Failure is logged at ERROR, while success goes out only at DEBUG.
     */
    override fun onFailure() {
        val logger = a0.a.b.c
        if (logger.a(Log.ERROR, null)) logger.d(Log.ERROR, null, null, "[SCAN_PEN] - VocabularySyncService sync failure")
    }
}
