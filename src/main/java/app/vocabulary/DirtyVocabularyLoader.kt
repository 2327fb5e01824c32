/*
 * Emits, once per subscription, all vocabulary rows with dirty = 1 from the secondary database. A
 * read error is turned into an empty list and a completion, so subscribers cannot tell "nothing
 * dirty" from a failed query.
 */
package app.vocabulary

import android.database.Cursor
import com.evernote.util.AccountUtils
import com.obnevio.everscan.bean.VocabularyPro
import logging3.Timber as AppLogger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object DirtyVocabularyLoader: ObservableOnSubscribe<List<VocabularyPro>> {
    override fun subscribe(emitter: ObservableEmitter<List<VocabularyPro>>) {
        var cur: Cursor? = null
        try {
            val readableDatabase = AccountUtils.accountManager().account.secondaryDatabase.readableDatabase
            // DirtyStateUpdater sets dirty back to 0 for the guids it is given, which removes
            // those rows from this query.
            cur = readableDatabase.rawQuery("SELECT * FROM vocabulary_data WHERE dirty = 1", null)
            val vocabularyIdArray = VocabularyDao.readVocabularyList(cur)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - sync-dirty list.size = ${vocabularyIdArray.size}")
            }
            emitter.onNext(vocabularyIdArray)
           emitter.onComplete()
        } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[SCAN_PEN] - sync-dirty catch ex = $e")
            }
            emitter.onNext(arrayListOf())
            emitter.onComplete()
        } finally {
            cur?.close()
        }
    }
}
