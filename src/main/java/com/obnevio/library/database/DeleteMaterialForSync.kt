/*
 * Removes the library_data row whose guid matches the material inside a write transaction and
 * emits true when at least one row was deleted. Exceptions are not caught here, so they end the
 * stream with an error, which MaterialStore.syncDelete turns into false. onComplete runs before
 * endTransaction, so the file removal that syncDelete attaches runs while the transaction is still
 * open.
 */
package com.obnevio.library.database

import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DeleteMaterialForSync(private val material: Material) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val tag = MaterialStore.loggerTag

        val database = AccountUtils.accountManager().account.databaseHelper.writableDatabase
        database.beginTransaction()
        try {
            val sql = "DELETE FROM library_data WHERE `guid` = ?"
            val statement = database.compileStatement(sql)
            val deleteCount = try {
                // A null id binds SQL NULL, which no guid equals under =, so nothing is deleted
                // and false is emitted.
                if (material.materialId == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, material.materialId)
                }
                val count = statement.executeUpdateDelete()
                statement.clearBindings()
                count
            } finally {
                statement.close()
            }

            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "sync-delete materialId = ${material.materialId}, deleteCount = $deleteCount")
            }

            database.setTransactionSuccessful()
            emitter.onNext(deleteCount > 0)
            emitter.onComplete()
        } finally {
            database.endTransaction()
        }
    }

}
