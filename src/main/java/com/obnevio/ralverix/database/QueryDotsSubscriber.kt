/*
 * When subscribed, loads one notebook page's ralverix_dots rows in ascending time order, maps each
 * one through DotMapper, emits the list and completes, then logs the time taken. The page is
 * matched by page_id or page_guid as chosen below, and untimed dots are skipped unless
 * includeUntimed is set.
 */
package com.obnevio.ralverix.database

import logging3.Timber as Logger
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.util.PenDotMapper as DotMapper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class QueryDotsSubscriber(
    private val pageId: Int,
    private val pageGuid: String?,
    private val includeUntimed: Boolean,
    private val notebookGuid: String) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val start = System.currentTimeMillis()
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        // Uses page_id when pageGuid is null or empty or equals pageId as text. For example,
        // pageId 7 with pageGuid "7" queries page_id='7'.
        val byPageId = pageGuid.isNullOrEmpty() || pageId.toString() == pageGuid
        val pageIdStringBuilder = if (byPageId) {
            "page_id=?"
        } else {
            "page_guid=?"
        }
        val pageArgument = if (byPageId) pageId.toString() else pageGuid
        // When includeUntimed is false, the query adds time>0, which drops rows whose time is zero
        // or negative.
        val sql = if (includeUntimed) {
            """
                SELECT * from ralverix_dots
                WHERE notebook_id=?
                AND $pageIdStringBuilder
                ORDER BY time
                """.trimIndent()
        } else {
            """
                SELECT * from ralverix_dots
                WHERE notebook_id=?
                AND $pageIdStringBuilder
                AND time>0
                ORDER BY time
                """.trimIndent()
        }
        val cursor = db.rawQuery(sql, arrayOf(notebookGuid, pageArgument))
        val dots: MutableList<Any?> = ArrayList()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val dot = DotMapper.fromCursor(cursor)
                dots.add(dot)
                cursor.moveToNext()
            }
        }
        cursor.close()
        emitter.onNext(dots)
        emitter.onComplete()
        // The logged duration covers the query, the cursor mapping and the emit calls.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null,
                    "查询noteBookGuid=$notebookGuid,pageId=${pageId}中点阵信息 消耗时间 ${System.currentTimeMillis() - start}")
        }
    }
}
