/*
 * Runs one vocabulary sync. It parses the inherited id as a JSON array of item ids and builds one
 * ItemSyncCompleteBean per id, marked as vocabulary and carrying the standard device's
 * deleteAfterSync flag (false when there is no device). It then passes title and content to
 * EverScanLibrary.translate. Results reach the SyncCallback either through the listener, with the
 * prepared bean list, or through the catch block, with a null list. Every path ends in
 * markCompleted.
 */
package app.sydarex

import com.google.gson.Gson
import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.NoteUpdateListener
import logging3.Timber as AppLog

class VocabularyDraftSyncOperation(private val title: String?, private val content: String?, id: String) : AbstractSyncOperation(id) {
    
    override fun start(callback: SyncCallback) {
        try {
            // The inherited id must hold a JSON array. For example, ["a","b"] yields two beans,
            // while malformed or non-array JSON throws and is reported by the catch block.
            val ids: ArrayList<String> = Gson().fromJson(id, ArrayList<String>()::class.java)
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, "[SCAN_PEN] - sync Vocabulary, ids = $ids")
            
            val list = ArrayList<ItemSyncCompleteBean>(ids.size)
            ids.forEach { id ->
                list.add(ItemSyncCompleteBean(id, ContentKind.VOCABULARY.value!!, EverScanDeviceManager.getStdDevice()?.deleteAfterSync ?: false))
            }
            // A null title or content fails the !! check here. The exception is caught below and
            // reported as a failure with no bean list.
            EverScanLibrary.instance.translate(title!!, content!!, VocabularyDraftSyncCallback(callback, list, this))
        } catch (e: Exception) {
            logging3.Timber.e(e)
            // The message is the exception's localized message, which can itself be null.
            callback.onComplete(null, e.localizedMessage)
            markCompleted()
        }
    }
    
    override fun getTimeout(): Long {
        return 5000L
    }
    
    override fun toString(): String {
        return "VocabularySyncOperation: id=$id, title=$title, content=$content"
    }
    
    /**
     * Both outcomes hand back the same prebuilt list. Only onError passes a message, and both mark
     * the owning operation completed.
     */
    private class VocabularyDraftSyncCallback(val callback: SyncCallback, val list: MutableList<ItemSyncCompleteBean>, val operation: VocabularyDraftSyncOperation) : NoteUpdateListener {
        override fun onComplete() {
            callback.onComplete(list, null)
            operation.markCompleted()
        }
        
        override fun onError(message: String) {
            callback.onComplete(list, message)
            operation.markCompleted()
        }
    }
}
