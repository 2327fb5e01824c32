/*
 * Deletes the library_data row whose guid equals the material's materialId inside a write
 * transaction. It emits true only when at least one row was removed, and false for zero rows or
 * any failure.
 */
package com.obnevio.library.database

import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger

class MaterialDeleter(private val material: Material) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        try {
            val db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
            db.beginTransaction()
            val rows = try {
                db.compileStatement("DELETE FROM library_data WHERE `guid` = ?").use { it.run {
                    // A null materialId binds NULL, and in SQL guid = NULL matches no row, so the
                    // count is 0 and false is emitted.
                    if (material.materialId == null) bindNull(1) else bindString(1, material.materialId)
                    val rows = executeUpdateDelete()
                    clearBindings()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "sync-delete materialId = ${material.materialId}, deleteCount = $rows")
                    }
                    // The transaction is marked successful only after the delete ran. If
                    // executeUpdateDelete throws, endTransaction in the finally rolls it back and
                    // the outer catch emits false.
                    db.setTransactionSuccessful()
                    rows
                } }
            } finally {
                db.endTransaction()
            }
            emitter.onNext(rows > 0)
            emitter.onComplete()
        } catch (ex: Exception) {
            Logger.log(6, null, ex, null)
            emitter.onNext(false)
            emitter.onComplete()
        }
    }
}
