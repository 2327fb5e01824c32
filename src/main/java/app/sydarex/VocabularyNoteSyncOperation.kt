/*
 * Runs one vocabulary sync against the dictionary lookup. It parses the inherited id as a JSON
 * array of item ids and builds one vocabulary ItemSyncCompleteBean per id, using the pro device's
 * deleteAfterSync flag (false when there is no device). It then calls
 * EverScanLibrary.lookupDictionary. The listener reports the bean list with or without an error
 * message, the catch block reports a null list, and every path calls markCompleted.
 */
package app.sydarex

import com.google.gson.Gson
import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.note.EverScanLibrary
import com.obnevio.everscan.note.NoteUpdateListener
import logging3.Timber as AppLog

class VocabularyNoteSyncOperation(private val title: String?, private val content: String?, id: String, private val notebookGuid: String?) : AbstractSyncOperation(id) {
    
    override fun start(callback: SyncCallback) {
        try {
            // For example, an id of ["a","b"] produces two beans. JSON that is not an array throws
            // and lands in the catch block.
            val ids: ArrayList<String> = Gson().fromJson(id, ArrayList<String>()::class.java)
            if (AppLog.isLoggable(4, null)) AppLog.log(4, null, null, "[SCAN_PEN] - sync Vocabulary, ids = $ids")
            
            val list = ArrayList<ItemSyncCompleteBean>(ids.size)
            // Inside this lambda, id means each parsed element, shadowing the operation's id.
            ids.forEach { id ->
                list.add(ItemSyncCompleteBean(id, ContentKind.VOCABULARY.value!!, EverScanDeviceManager.getProDevice()?.deleteAfterSync ?: false))
            }
            // Here id is the operation's raw JSON string, not a single item. A null title, content
            // or notebookGuid fails its !! check and is reported through the catch block.
            EverScanLibrary.instance.lookupDictionary(title!!, content!!, id, notebookGuid!!, VocabularyNoteSyncCallback(callback, list, this))
        } catch (e: Exception) {
            logging3.Timber.e(e)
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
     * The same list is returned on success and on error; only onError adds a message before the
     * operation is marked completed.
     */
    private class VocabularyNoteSyncCallback(val callback: SyncCallback, val list: MutableList<ItemSyncCompleteBean>, val operation: VocabularyNoteSyncOperation) : NoteUpdateListener {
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
