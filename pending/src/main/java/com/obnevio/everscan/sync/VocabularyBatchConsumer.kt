/*
 * Builds sync operations from vocabulary entries each time an upload result arrives; the upload
 * result itself is never read. Each entry yields a title, a formatted text block and an id,
 * collected in parallel JSON arrays and cut into batches of at most five, one
 * VocabularySyncOperation per batch. All batches go to the controller in one startSync call, and
 * only then is the owner notified.
 */
package com.obnevio.everscan.sync

import com.obnevio.everscan.bean.VocabularyCardDetail
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.sync2.SyncOperation
import com.obnevio.everscan.sync2.VocabularySyncOperation
import com.obnevio.library.types.UploadResult
import org.json.JSONArray
import io.reactivex.functions.Consumer

internal class VocabularyBatchConsumer<T>(private val owner: EverScanManager,
    private val vocabularies: List<VocabularyPro>,
    private val controller: ScanSyncController) : Consumer<UploadResult> {
    override fun accept(uploadResult: UploadResult) {
        // The three arrays stay index-aligned because each entry adds exactly one element to each.
        var arrayTitle = JSONArray()
        var arrayContent = JSONArray()
        var arrayIds = JSONArray()
        val operations = mutableListOf<SyncOperation>()
        for (vocabularyPro in vocabularies) {
            arrayTitle.put(vocabularyPro.key)
            val content = StringBuffer()
            // Language 0 reads value as one object with audio, definitions and examples; any other
            // language reads it as a list of entries. Parts that are null are skipped, so an entry
            // can contribute an empty string.
            if (vocabularyPro.language == 0) {
                h.a.a.a.parseObject(vocabularyPro.value, VocabularyCardDetail.EnglishDictionary::class.java)?.apply {
                    audio?.forEach { search ->
                        content.append(String.format("%s  [%s]  \r\n", search.name, search.phonics))
                    }
                    def?.forEach { def ->
                        content.append(String.format("%s%s\r\n", def.pos, def.def))
                    }
                    example?.forEach { sample ->
                        content.append(String.format("/例/ ```~~~ %s ```~~~ %s\r\n", sample.sentence, sample.translate))
                    }
                }
            } else {
                h.a.a.a.parseArray(vocabularyPro.value,
                    VocabularyCardDetail.ChineseDictionary::class.java)?.forEach { dictionary ->
                    content.append(String.format("  %s  %s\r\n", dictionary.category, dictionary.phonogram))
                    dictionary.sentenceList?.forEach { detail ->
                        content.append(String.format("%s\r\n", detail.explain))
                        detail.sentenceList?.forEach { example ->
                            content.append(String.format("/例/ ```~~~ %s ```~~~ %s\r\n", example.sentence, example.translate))
                        }
                    }
                }
            }
            arrayContent.put(content.toString())
            arrayIds.put(vocabularyPro.id)
            //每5个为一组
            if (arrayContent.length() >= 5) {
                // With 12 entries, two batches of 5 are emitted here and the last 2 are emitted
                // after the loop.
                operations.add(VocabularySyncOperation(arrayTitle.toString(), arrayContent.toString(), arrayIds.toString()))
                // New arrays are needed so that entries from the finished batch do not carry into
                // the next one.
                arrayTitle = JSONArray()
                arrayContent = JSONArray()
                arrayIds = JSONArray()
            }
        }
        // With an empty vocabulary list, no batch is added and startSync receives an empty list.
        if (arrayContent.length() > 0) {
            operations.add(VocabularySyncOperation(arrayTitle.toString(), arrayContent.toString(), arrayIds.toString()))
        }
        controller.startSync(operations)
        owner.reportOnComplete(controller)
    }
}
