/*
 * Writes a batch of vocabulary entries into the secondary database in one transaction, then emits
 * UploadResult.SUCCESS or UNKNOWN. Before each insert the entry is changed: active and dirty are
 * set from DebugLogger.toFlag(1), resource_hash is filled from its value, and create_time is set
 * to the current time. The inner try guards the inserts and always ends the transaction. The outer
 * try catches failures in opening the database or starting the transaction.
 */
package app.vocabulary

import com.evernote.android.edam.EdamEncoder
import com.evernote.util.AccountUtils
import com.obnevio.everscan.bean.VocabularyPro
import flags.StateFlags as DebugLogger
import logging3.Timber as AppLogger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import com.obnevio.library.types.UploadResult

class VocabularyInserter(val vocabularies: List<VocabularyPro>) : ObservableOnSubscribe<UploadResult>{
    override fun subscribe(emitter: ObservableEmitter<UploadResult>) {
        try {
            val writableDatabase = AccountUtils.accountManager().account.secondaryDatabase.writableDatabase
            writableDatabase.beginTransaction()
            try {
                // The entries are modified in place, so the caller's objects keep the new fields
                // even when the transaction is rolled back.
                vocabularies.forEach { vocab ->
                    vocab.active = DebugLogger.toFlag(1)
                    vocab.dirty = DebugLogger.toFlag(1)
                    // The hash is the EdamEncoder digest of the value, then encoded. A null value
                    // throws here, aborting the batch and rolling back entries already inserted.
                    val resourceHash = EdamEncoder.encode(EdamEncoder.digest(vocab.value!!))
                    vocab.resource_hash = resourceHash
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - syncInsertFromEverSCAN ..... ${vocab.create_time}")
                    }

                    // Any incoming create_time is overwritten; the logs before and after show the
                    // old and the new value.
                    val createTime = System.currentTimeMillis()
                    vocab.create_time = createTime
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - syncInsertFromEverSCAN ....after = . ${vocab.create_time}")
                    }

                    val update = VocabularyDao.insertVocabulary(writableDatabase, vocab)
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - update rowsAffected = $update")
                    }
                }
                // Reached only if every entry was inserted without throwing.
                writableDatabase.setTransactionSuccessful()
                emitter.onNext(UploadResult.SUCCESS)
                emitter.onComplete()
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "[SCAN_PEN] - insertVocabulary ex = $e")
                }
                emitter.onNext(UploadResult.UNKNOWN)
                emitter.onComplete()
            } finally {
                // Rolls back when setTransactionSuccessful was not reached.
                writableDatabase.endTransaction()
            }
        } catch (e: Exception) {
            // Reached only when the database could not be opened or the transaction could not
            // begin. The inner finally never ran, so there is no transaction to end.
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[SCAN_PEN] - insert ex = $e")
            }
            emitter.onNext(UploadResult.UNKNOWN)
            emitter.onComplete()
        }
    }

}
