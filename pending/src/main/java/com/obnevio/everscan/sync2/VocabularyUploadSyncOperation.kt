/*
 * Saves a vocabulary title and content to the library through saveToLibrary, without passing the
 * ids, and reports one completion bean per item id through a SyncCallback. The id is a JSON array
 * of item ids, and deleteAfterSync comes from the standard device, or false when there is none.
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

class VocabularyUploadSyncOperation(
    private val title: String,
    private val content: String,
    id: String
) : BaseSyncOperation(id) {

    override fun startSync(callback: SyncCallback) {
        try {
            // A parse failure lands in the catch, which reports null info with the exception
            // message and then calls markCompleted.
            val ids: ArrayList<String> = Gson().fromJson(getId(), ArrayList<String>()::class.java)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[SCAN_PEN] - sync Vocabulary, ids = $ids")
            }
            val infoList = ids.map {
                ItemSyncCompleteBean(
                    it,
                    ScanType.VOCABULARY.value!!,
                    EverScanDeviceManager.getStdDevice()?.deleteAfterSync ?: false
                )
            }
            // Success and error both return the full bean list, the error with its message, and
            // both mark the operation completed.
            ScanExcerptSaver.instance.saveToLibrary(title, content, object : ScanSaveListener {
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
     * Fixed at 5000 ms, whatever the content length.
     */
    override fun getTimeout(): Long {
        return 5000
    }

    override fun toString(): String {
        return "VocabularySyncOperation: id=${getId()}, title=$title, content=$content"
    }
}
