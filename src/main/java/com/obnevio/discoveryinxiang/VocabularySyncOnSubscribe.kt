/*
 * Builds the body of an RxJava Observable by control. Control 0 hands the emitter to the recommend
 * fragment's homepage fetch. Any other control upserts one vocabulary entry into vocabulary_data
 * and emits whether a row was written. The entry is looked up by its id as guid, then inserted if
 * absent or updated only when its sync_time is newer, all inside one write transaction. Both the
 * normal path and the exception path end with one Boolean and then onComplete.
 */
package com.obnevio.discoveryinxiang

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.AccountUtils
import com.obnevio.everscan.bean.VocabularyPro
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.vocabulary.VocabularyDao
import logging3.Timber as b_2

class VocabularySyncOnSubscribe(
    private val target: Any?,
    private val control: Int
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        when (control) {
            0 -> EverHubRecommendFragment.fetchHomepageFlow(target as EverHubRecommendFragment, emitter as ObservableEmitter<com.obnevio.discoveryinxiang.model.NoteFeedsModel>)
            else -> {
                val vocabularyPro = target as VocabularyPro
                var cursor: Cursor? = null
                var transactionDb: SQLiteDatabase? = null
                //查询本地数据的guid和sync_time并做对比。
                try {
                    val readableDatabase: SQLiteDatabase =
                        AccountUtils.accountManager().account.databaseHelper.readableDatabase
                    cursor = readableDatabase.rawQuery("SELECT * FROM vocabulary_data WHERE guid = ?", arrayOf(vocabularyPro.id))
                    // guid stays empty and syncTime stays 0 when no row matches, which selects the
                    // insert branch below.
                    var guid = ""
                    var syncTime = 0L
                    cursor?.use {
                        if (it.moveToFirst()) {
                            guid = it.getString(it.getColumnIndexOrThrow("guid"))
                            syncTime = it.getLong(it.getColumnIndexOrThrow("sync_time"))
                        }
                    }
                    if (b_2.isLoggable(3, null)) {
                        b_2.log(3, null, null, "[SCAN_PEN] - sync-insert localId = $guid")
                    }
                    //插入、更新数据到vocabulary_data表中
                    val writableDatabase: SQLiteDatabase =
                        AccountUtils.accountManager().account.databaseHelper.writableDatabase
                    writableDatabase.beginTransaction()
                    // transactionDb holds the open transaction only until it is marked successful.
                    // The finally block therefore ends it only when an exception came first, and
                    // ending an unmarked transaction discards its writes.
                    transactionDb = writableDatabase
                    var insertOK = false
                    if (TextUtils.isEmpty(guid)) {
                        //当前guid不存在本地数据表中，insert数据
                        val lineNumber: Long = VocabularyDao.insertVocabulary(writableDatabase, vocabularyPro)
                        if (b_2.isLoggable(3, null)) {
                            b_2.log(3, null, null, "[SCAN_PEN] - sync-insert vocabularyId = " + vocabularyPro.id + ", insertedRowId = " + lineNumber)
                        }
                        // A returned row id of -1 counts as failure.
                        insertOK = lineNumber > -1
                    } else if (vocabularyPro.sync_time > syncTime) {
                        //当前guid已存在本地数据表中，只有sync时间大于本地内容的sync时间时，才更新本地数据内容。
                        //标记为脏数据
                        vocabularyPro.dirty = flags.StateFlags.toFlag(0)
                        // For example, a local sync_time of 100 with an incoming 120 updates the
                        // row. An incoming 100 or less writes nothing and emits false.
                        val updateNumber = VocabularyDao.updateVocabulary(writableDatabase, vocabularyPro)
                        if (b_2.isLoggable(3, null)) {
                            b_2.log(3, null, null, "[SCAN_PEN] - sync-insert vocabularyId = " + vocabularyPro.id + ", updateCount = " + updateNumber)
                        }
                        insertOK = updateNumber > 0
                    }
                    // The transaction is committed even when nothing was written, so an entry that
                    // is already up to date still completes normally with false.
                    writableDatabase.setTransactionSuccessful()//提交事务
                    transactionDb = null
                    writableDatabase.endTransaction()
                    emitter.onNext(insertOK)
                    emitter.onComplete()
                } catch (ex: Exception) {
                    if (b_2.isLoggable(6, null)) {
                        b_2.log(6, null, null, "[SCAN_PEN] - syncInsert catch ex = $ex")
                    }
                    // Any exception, from the query or from the DAO, is reported as false rather
                    // than as an Rx error.
                    emitter.onNext(false)
                    emitter.onComplete()
                } finally {
                    cursor?.close()
                    transactionDb?.endTransaction()
                }
            }
        }
    }
}
