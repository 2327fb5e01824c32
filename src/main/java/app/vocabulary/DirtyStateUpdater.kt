/*
 * Sets dirty to 0 and stamps sync_time for each given guid on the secondary database, all inside
 * one transaction. It emits true when every update ran, and false when any update throws.
 */
package app.vocabulary

import com.evernote.util.AccountUtils
import java.io.IOException
import logging3.Timber as AppLogger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DirtyStateUpdater(val ids: List<String>, val syncTime: Long) : ObservableOnSubscribe<Boolean> {


    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // Obtained outside the try, so a failure to open the database reaches the subscriber as an
        // error instead of false.
        val writableDatabase = AccountUtils.accountManager().account.secondaryDatabase.writableDatabase
        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached. An exception partway through the list therefore rolls back the guids
            // already updated.
            writableDatabase.beginTransaction()
            ids.forEach { id ->
                val statement = writableDatabase.compileStatement("UPDATE vocabulary_data SET dirty = 0,sync_time = ? WHERE guid = ?")
                statement.bindLong(1, syncTime)
                statement.bindString(2, id)
                // A guid with no matching row gives a count of 0 without throwing, so it does not
                // stop the batch from returning true.
                val reflectCount = statement.executeUpdateDelete()
                statement.clearBindings()
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - updateDirtyState id = $id -reflectCount = $reflectCount")
                }
            }
            writableDatabase.setTransactionSuccessful()
            emitter.onNext(true)
            emitter.onComplete()
        } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[SCAN_PEN] - insertVocabulary ex = $e")
            }
            emitter.onNext(false)
            emitter.onComplete()
        } finally {
            writableDatabase.endTransaction()
        }
    }
}
