/*
 * Writes the material through MaterialDao.update inside a write transaction and emits the value
 * that update returns, or -1 when it throws. After an exception the transaction ends without being
 * marked successful, so nothing is kept. beginTransaction runs before the try, so a failure to
 * open the database is an Observable error and not -1.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UpdateMaterialOnSubscribe(private val material: Material) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val tag = MaterialStore.loggerTag

        val database = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        database.beginTransaction()
        try {
            val rowsAffected = MaterialDao.update(database, material)
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "updateMaterial rowsAffected = $rowsAffected")
            }

            database.setTransactionSuccessful()
            emitter.onNext(rowsAffected)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "updateMaterial catch ex = $ex")
            }
            emitter.onNext(-1)
            emitter.onComplete()
        } finally {
            database.endTransaction()
        }
    }

}
