/*
 * Deletes the library_data row whose guid matches the given material, inside a transaction on the
 * account's writable database, then emits the number of rows removed and completes. Any exception
 * is logged and passed with -1 to ResultEmitter.emitResult instead of propagating.
 */
package com.obnevio.library.database

import com.evernote.eninkcontrol.model.ResultEmitter
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLog
import logformat.LogFormat as ThrowableLogger

class MaterialDeleteSubscriber(val material: Material) : ObservableOnSubscribe<Any> {

    override fun subscribe(e: ObservableEmitter<Any>) {
        try {
            val sqLiteDatabase = AccountUtils.accountManager().account.databaseHelper.writableDatabase
            sqLiteDatabase.beginTransaction()
            val executeUpdateDelete = try {
                sqLiteDatabase.compileStatement(
                    "DELETE FROM library_data WHERE `guid` = ?").use { sqLiteStatement ->
                    if (material.materialId == null) {
                        // NULL matches no row under guid = ?, so a null id deletes nothing and
                        // emits 0.
                        sqLiteStatement.bindNull(1)
                    } else {
                        sqLiteStatement.bindString(1, material.materialId)
                    }
                    val count = sqLiteStatement.executeUpdateDelete()
                    sqLiteStatement.clearBindings()
                    // Marked successful only after the delete ran, so endTransaction commits it; a
                    // throw before this line makes endTransaction roll back.
                    sqLiteDatabase.setTransactionSuccessful()
                    count
                }
            } finally {
                sqLiteDatabase.endTransaction()
            }
            e.onNext(executeUpdateDelete)
            e.onComplete()
        } catch (ex: Exception) {
            if (AppLog.isLoggable(4, null)) {
                ThrowableLogger.logWithException("deleteMaterial catch ex = ", ex, 4, null, null)
            }
            ResultEmitter.emitResult(-1, e)
        }
    }
}
