/*
 * Receives the outcome of a PronunciationDbUpdater update: success shows a dialog on the activity
 * and then starts a vocabulary sync.
 */
package com.obnevio.everscan.ui.card

import android.util.Log
import com.evernote.provider.PronunciationDbUpdater
import com.obnevio.vocabulary.service.VocabularySyncService
import logging3.Timber as Logger

class SyncCallback(private val activity: VocabularyCardActivity) : PronunciationDbUpdater.UpdateCallback{

    override fun onSuccess() {
        activity.betterShowDialog(828)
        VocabularySyncService.startSync()
    }

    override fun onFailure() {
        // Failure only logs, and only when debug logging is enabled; no retry or user message
        // follows.
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + "VocabularySyncService sync failure")
        }
    }

}
