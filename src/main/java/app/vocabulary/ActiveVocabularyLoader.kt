/*
 * Emits, once per subscription, every active vocabulary row from the account's secondary database,
 * read together with its pronunciation row. Any exception is turned into an empty list, so
 * subscribers always get one list and a completion, never an error. An empty list can therefore
 * mean either no active rows or a failed read.
 */
package app.vocabulary

import android.database.Cursor
import com.evernote.util.AccountUtils
import com.obnevio.everscan.bean.VocabularyPro
import logging3.Timber as AppLogger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object ActiveVocabularyLoader: ObservableOnSubscribe<List<VocabularyPro>> {
    override fun subscribe(emitter: ObservableEmitter<List<VocabularyPro>>) {
        var cur: Cursor? = null
        try {
            val readableDatabase = AccountUtils.accountManager().account.secondaryDatabase.readableDatabase
            // The LEFT JOIN keeps active vocabulary rows that have no matching PRONUNCIATION row.
            cur = readableDatabase.rawQuery("SELECT * from vocabulary_data " +
                    "LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE vocabulary_data.active = 1", null)

            val vocabularyIdArray = VocabularyDao.readVocabularyListWithVariants(cur)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - all-active list.size = ${vocabularyIdArray.size}")
            }
            emitter.onNext(vocabularyIdArray)
           emitter.onComplete()
        } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[SCAN_PEN] - all-active catch ex = $e")
            }
            emitter.onNext(arrayListOf())
            emitter.onComplete()
        } finally {
            // The cursor is closed on both the success and the exception path.
            cur?.close()
        }
    }
}
