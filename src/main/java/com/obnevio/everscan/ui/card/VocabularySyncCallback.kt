/*
 * Reacts to the end of a pronunciation database update. On success it shows the activity's dialog
 * with id 828 and then starts vocabulary sync; on failure it only logs.
 */
package com.obnevio.everscan.ui.card

import com.obnevio.vocabulary.service.VocabularySyncService
import logging3.Timber as Logger
import app.provider.TmpPronunciationDBUtil as SyncHelper

class VocabularySyncCallback(private val activity: VocabularyCardActivity) : SyncHelper.UpdateCallback {

    override fun onSuccess() {
        activity.betterShowDialog(828)
        VocabularySyncService.startSync()
    }

    override fun onFailure() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - VocabularySyncService sync failure")
        }
    }
}
