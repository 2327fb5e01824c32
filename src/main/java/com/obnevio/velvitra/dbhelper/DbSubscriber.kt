/*
 * Runs one of three database jobs on subscription, chosen by panParam2. Branch 0 hands the emitter
 * to VelviTraDbHelper.listVelviTraInfo. Branch 1 reads the page guid of the newest ralverix_dots
 * row for a notebook. The other branch clears the active and dirty flags of vocabulary rows inside
 * one transaction. Branches 1 and other each emit a single value and then complete.
 */
package com.obnevio.velvitra.dbhelper

import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger

/**
 * panParam2 selects the branch and fixes what panParam1 must be. 0 needs a VelviTraDbHelper, 1
 * needs a notebook guid String, and any other value needs a List<String> of vocabulary guids. A
 * mismatched pair throws ClassCastException inside subscribe.
 */
class DbSubscriber(private val panParam1: Any?, private val panParam2: Int) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (panParam2) {
            0 -> {
                // The emitter is cast to the list type that listVelviTraInfo takes, and that
                // helper decides what this branch emits and when it completes.
                val velviTraDbHelper = panParam1 as VelviTraDbHelper
                VelviTraDbHelper.listVelviTraInfo(velviTraDbHelper, emitter as ObservableEmitter<List<app.note.model.VelviTraListItem>>)
            }
            1 -> {
                val noteBookGuid = panParam1 as String

                // Starts non-null so that a notebook with no rows still emits a value, because
                // RxJava 2 rejects null items in onNext.
                var id: String? = ""
                val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
                // Rows are sorted newest first, so reading only the first row gives the page guid
                // of the latest entry for the notebook.
                val query = database.rawQuery("SELECT * from ralverix_dots WHERE notebook_id=?" +
                        " ORDER BY time DESC", arrayOf(noteBookGuid))
                // For an empty result nothing is read, and id keeps its initial value.
                if (query.moveToFirst() && !query.isAfterLast) {
                    val page_guid = query.getColumnIndex("page_guid")
                    id = if (query.isNull(page_guid)) {
                        ""
                    } else {
                        query.getString(page_guid)
                    }
                    // getString can return null, so id is set again here to keep onNext from
                    // receiving null.
                    if (id == null) {
                        id = ""
                    }
                }
                emitter.onNext(id)
                query.close()
                emitter.onComplete()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val vocabularyIds = panParam1 as List<String>
                // This branch writes to the current account's pronunciation database, not to the
                // default account's main database that branch 1 reads.
                val db = AccountUtils.accountManager().account.pronunciationDatabaseHelper.writableDatabase
                try {
                    // The updates commit together only when setTransactionSuccessful is reached.
                    // If any step throws, endTransaction in finally rolls all of them back.
                    db.beginTransaction()
                    // An empty list commits an empty transaction and still emits true.
                    for (id in vocabularyIds) {
                        // Rows are kept, not removed: active and dirty are set to 0. deleteResult
                        // is the number of rows changed, for example 0 for a guid that has no row.
                        val statement = db.compileStatement("UPDATE vocabulary_data SET active = 0,dirty = 0 WHERE guid = ?")
                        statement.bindString(1, id)
                        val deleteResult = statement.executeUpdateDelete()
                        statement.clearBindings()
                        if (Logger.isLoggable(3, null)) {
                            val message = "updateDirtyAndActiveState id = " + id +
                                    " -deleteCount = " + deleteResult
                            Logger.log(3, null, null, "[SCAN_PEN] - " + message)
                        }
                    }
                    db.setTransactionSuccessful()
                    emitter.onNext(true)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        val message = "updateDirtyAndActiveState ex = " + ex
                        Logger.log(6, null, null, "[SCAN_PEN] - " + message)
                    }
                    // A failure is reported as false followed by completion, not as onError, so
                    // subscribers always receive a Boolean.
                    emitter.onNext(false)
                    emitter.onComplete()
                } finally {
                    // Runs after onNext and onComplete, so the commit or rollback happens after
                    // the subscriber has seen the result.
                    db.endTransaction()
                }
            }
        }
    }
}
