/*
 * Runs as a callback taking an UploadResult. It packs the vocabulary entries into batches, each
 * kept as four parallel JSON arrays of keys, built content, ids and dictionary types. Each batch
 * is wrapped in a VocabularyNoteSyncOperation, and the controller is started on the list before it
 * is recorded as the manager's current controller.
 */
package com.obnevio.everscan.sync

import android.util.Log
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.note.buildContent
import logging3.Timber as Logger
import org.json.JSONArray
import com.obnevio.library.types.UploadResult
import app.sydarex.VocabularyNoteSyncOperation

/**
 * 批量同步单词
 */
internal class SyncBatchBuilder(private val beans: List<VocabularyPro>, private val controller: ScanSyncController, private val manager: ScanSyncManager) : (UploadResult) -> Unit {
    override fun invoke(param: UploadResult) {
        var arrayTitle = JSONArray()
        var arrayContent = JSONArray()
        var arrayIds = JSONArray()
        var arrayDictionaryType = JSONArray()
        val operations = ArrayList<VocabularyNoteSyncOperation>()

        beans.forEachIndexed { i, vocabulary ->
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - !!!!!!! ${vocabulary.dictionary_type} ,,,,,${vocabulary.key},,,,${vocabulary.value}")
            }
            arrayTitle.put(vocabulary.key)
            arrayContent.put(buildContent(vocabulary))
            arrayIds.put(vocabulary.id)
            arrayDictionaryType.put(vocabulary.dictionary_type)
            // 满5个且下一个单词不同时，生成一个同步操作
            if (arrayContent.length() >= 5 && (i == beans.size - 1 || beans[i + 1].key != vocabulary.key)) {
                // A batch closes once it holds at least five entries and the next key differs, so
                // entries that share a key stay together. For keys a,b,c,d,e,e,f the batch closes
                // after the second e with six entries, and f goes into the leftover batch.
                operations.add(VocabularyNoteSyncOperation(arrayTitle.toString(), arrayContent.toString(), arrayIds.toString(), arrayDictionaryType.toString()))
                arrayContent = JSONArray()
                arrayTitle = JSONArray()
                arrayIds = JSONArray()
                arrayDictionaryType = JSONArray()
            }
        }

        // Adds the final partial batch. With no entries the list is empty, and startSync goes
        // straight to completion.
        if (arrayContent.length() > 0) {
            operations.add(VocabularyNoteSyncOperation(arrayTitle.toString(), arrayContent.toString(), arrayIds.toString(), arrayDictionaryType.toString()))
        }

        controller.startSync(operations)
        manager.currentController = controller
    }
}
