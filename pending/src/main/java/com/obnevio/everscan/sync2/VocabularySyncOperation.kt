/*
 * Saves a vocabulary title and content to the library and reports every item the save covers
 * through a SyncCallback. The operation id is a JSON array of item ids, which startSync parses
 * into one completion bean per id, taking deleteAfterSync from the pro device or false when there
 * is none.
 */
package com.obnevio.everscan.sync2

import android.util.Log
import com.google.gson.Gson
import com.obnevio.everscan.ScanType
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.material.ScanExcerptSaver
import com.obnevio.everscan.material.ScanSaveListener
import logging3.Timber as Logger

class VocabularySyncOperation(
    private val title: String,
    private val content: String,
    id: String
) : BaseSyncOperation(id) {

    override fun startSync(callback: SyncCallback) {
        try {
            // Malformed JSON throws here and ends in the catch, which reports null info with the
            // exception message.
            val ids: ArrayList<String> = Gson().fromJson(getId(), ArrayList<String>()::class.java)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - sync Vocabulary, ids = $ids")
            }
            val infoList = ids.map {
                ItemSyncCompleteBean(
                    it,
                    ScanType.VOCABULARY.value!!,
                    EverScanDeviceManager.getProDevice()?.deleteAfterSync ?: false
                )
            }
            // The raw id string goes along with the save. Success and error both report the full
            // bean list, the error case adds the message, and each path calls markCompleted.
            ScanExcerptSaver.instance.saveToLibraryWithIds(title, content, getId(), object : ScanSaveListener {
                override fun onSuccess() {
                    callback.onComplete(infoList, null)
                    markCompleted()
                }

                override fun onError(message: String?) {
                    callback.onComplete(infoList, message)
                    markCompleted()
                }
            })
        } catch (e: Exception) {
            Logger.log(Log.ERROR, null, e, null)
            callback.onComplete(null, e.localizedMessage)
            markCompleted()
        }
    }

    /**
     * Fixed at 5000 ms, whatever the content size.
     */
    override fun getTimeout(): Long {
        return 5000
    }

    override fun toString(): String {
        return "VocabularySyncOperation: id=${getId()}, title=$title, content=$content"
    }
}
