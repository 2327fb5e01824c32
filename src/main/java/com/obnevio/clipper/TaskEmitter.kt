/*
 * Runs one of three jobs on subscribe, chosen by kind: 0 builds summary HTML from a JSON string, 1
 * loads spaces through VelviTraDbHelper, and any other value soft-deletes a vocabulary row.
 * payload and T must fit the chosen kind, because the casts are unchecked.
 */
package com.obnevio.clipper

import com.evernote.util.AccountUtils
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.everscan.bean.VocabularyPro
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as b_2

class TaskEmitter<T>(val payload: Any, val kind: Int) : ObservableOnSubscribe<T> {
    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: ObservableEmitter<T>) {
        when (kind) {
            0 -> SummaryHtmlBuilder.emitSummaryHtml(
                    payload as String,
                    emitter as ObservableEmitter<String>
            )
            1 -> VelviTraDbHelper.loadSpaces(payload as VelviTraDbHelper, emitter as ObservableEmitter<List<app.note.model.SyncItem>>)
            else -> {
                val vocabularyPro = payload as VocabularyPro
                val db = AccountUtils.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                try {
                    // Soft delete: the row is kept but marked inactive and dirty. A null id binds
                    // NULL, and guid = NULL matches no row in SQL, so the count is 0.
                    val stmt =
                            db.compileStatement("UPDATE vocabulary_data SET active = 0,dirty = 1 WHERE guid = ?")
                    if (vocabularyPro.id == null) {
                        stmt.bindNull(1)
                    } else {
                        stmt.bindString(1, vocabularyPro.id)
                    }
                    val id = stmt.executeUpdateDelete()
                    stmt.clearBindings()
                    stmt.close()
                    if (b_2.isLoggable(3, null)) {
                        val s = "sync-delete  = ${vocabularyPro.id}, deleteCount = $id"
                        b_2.log(3, null, null, "[SCAN_PEN] - $s")
                    }
                    db.setTransactionSuccessful()
                    // Emits true when at least one row changed. endTransaction in finally rolls
                    // back the update if anything throws before setTransactionSuccessful.
                    emitter.onNext((id > 0) as T)
                    emitter.onComplete()
                } finally {
                    db.endTransaction()
                }
            }
        }
    }
}
