/*
 * Runs one of three blocking jobs when subscribed, chosen by an integer type passed in at
 * construction. Type 0 deletes a row by primary key through ModelDbHelper, type 1 connects a
 * RalveRixConnectPresenter, and any other value searches vocabulary entries by keyword. The
 * untyped source argument carries whatever the chosen job needs, and for the search it is also the
 * list that is filled and emitted.
 */
package com.obnevio.velvitra.dbhelper

import android.database.Cursor
import com.evernote.util.AccountUtils
import com.evernote.util.SyncConnection
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import app.vocabulary.VocabularyDao
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as AppLogger

/**
 * 就是一个工具类，简单的 进行  ObservableOnSubscribe
 */
class KeywordSearchSubscriber : ObservableOnSubscribe<Any> {

    /**
     * source must match type: ModelDbHelper for 0, RalveRixConnectPresenter for 1, and ArrayList
     * otherwise, or the cast below throws.
     */
    constructor(keyword: String, source: Any?, type: Int) {
        this.type = type
        this.keyword = keyword
        this.source = source
    }

    private var type: Int // 表示动作类型
    private var keyword: String // 关键字
    private var source: Any? // 一些需要的参数

    constructor(presenter: RalveRixConnectPresenter, keyword: String) : this(keyword, presenter, 1)

    override fun subscribe(emitter: ObservableEmitter<Any>) {

        // The branch fixes the cast of source, so type and source must agree; the presenter
        // constructor always pairs type 1 with a presenter.
        when (type) {
            0 -> ModelDbHelper.deleteByPrimaryKey(
                    keyword,
                    source as ModelDbHelper<*>,
                    emitter
            )
            1 -> RalveRixConnectPresenter.connectServiceToPen(
                    source as RalveRixConnectPresenter,
                    keyword, emitter
            )
            else ->
                this.searchByKeyword(emitter)
        }

    }

    private fun searchByKeyword(emitter: ObservableEmitter<Any>) {
        // Results are appended to the caller's list, so anything already in it stays and appears
        // in the emitted value.
        val list = source as ArrayList<Any?>

        var cursor: Cursor? = null

        try {
            // The keyword passes through SyncConnection.formatKeyword and is wrapped in % on both
            // sides, so LIKE matches it anywhere in the key. The LEFT JOIN keeps active words that
            // have no PRONUNCIATION row.
            cursor = AccountUtils.accountManager().currentAccount().pronunciationDatabaseHelper.readableDatabase.rawQuery(
                            "SELECT * from vocabulary_data " +
                            "LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME " +
                            "WHERE vocabulary_data.active = 1 " +
                            "AND vocabulary_data.key LIKE ?",
                        arrayOf("%" + SyncConnection.formatKeyword(keyword) + "%")
            )

            list.addAll(VocabularyDao.readVocabularyListWithVariants(cursor))

            // The size is logged only when that log level is enabled.
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - searchByKeyword:: list.size = " + list.size)
            }
        } catch (e: Exception) {
            // A failed query is logged and swallowed, so subscribers never receive onError from
            // this path.
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[SCAN_PEN] - searchByKeyword:: catch exception = $e")
            }
        } finally {
            // Emitting in finally means the list is delivered and completed even after an
            // exception, possibly empty or partly filled; the cursor is closed only after
            // emitting.
            emitter.onNext(list)
            emitter.onComplete()

            cursor?.close()
        }
    }
}
