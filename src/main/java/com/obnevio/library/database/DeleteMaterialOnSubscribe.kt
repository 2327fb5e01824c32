/*
 * Deletes the library_data row whose guid matches the material in a write transaction and emits
 * the number of rows removed, or -1 when the delete throws. beginTransaction sits outside the try,
 * so a failure to open or start the transaction does not become -1; it reaches the subscriber as
 * an error.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DeleteMaterialOnSubscribe(private val material: Material) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val tag = MaterialStore.loggerTag

        val database = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        database.beginTransaction()
        try {
            val sql = "DELETE FROM library_data WHERE `guid` = ?"
            val statement = database.compileStatement(sql)

            if (material.materialId == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, material.materialId)
            }

            val affected = try {
                statement.executeUpdateDelete()
            } finally {
                statement.clearBindings()
                statement.close()
            }

            // Reached only when the delete succeeded. On an exception the transaction ends without
            // this call, so the delete is rolled back.
            database.setTransactionSuccessful()
            emitter.onNext(affected)
            emitter.onComplete()
        } catch (ex: Exception) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "deleteMaterial catch ex = $ex")
            }
            emitter.onNext(-1)
            emitter.onComplete()
        } finally {
            database.endTransaction()
        }

    }

}
