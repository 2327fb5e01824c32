/*
 * Reads and updates notebook page rows in ralverix_notebook_page and dot rows in ralverix_dots in
 * the default account's database. Every query result is walked with the loopCursor extension,
 * which also closes the cursor. Pages form a chain through pre_page_guid and next_page_guid: a
 * head page has an empty or null pre link, and a tail page has an empty or null next link. A page
 * number is the page's position counted from the head. queryCurrentActiveLastPage resolves the
 * active board notebook, finds its undeleted tail page, numbers it and hands it to PageManager.
 */
package com.obnevio.ralverix.util

import android.database.Cursor
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.viewmodel.NotebookType
import extensions.toBoolean
import java.io.IOException
import logging3.Timber as AppLogger

/**
 * Holds no state of its own. The database methods fetch the default account's helper again on
 * every call.
 */
object NotebookPageDao {

    /**
     * Builds the stream from ClearCacheOnSubscribe, subscribes on the io scheduler and observes on
     * the main thread. Because of onErrorReturn, the bare subscribe() with no error callback never
     * receives an error.
     */
    @JvmStatic
    fun asyncQueryCurrentActiveLastPage(nbGuid: String?, isEverBoardPro: Boolean) {
        io.reactivex.Observable.create(ClearCacheOnSubscribe(nbGuid, isEverBoardPro))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // Level 4 is the info level used for every trace in this object, and the error
                    // is logged before it is replaced.
                    if (logging3.Timber.isLoggable(4, null)) {
                        logging3.Timber.log(4, null, null, "RALVERIX::asyncQueryCurrentActiveLastPage::$it")
                    }
                    // RxJava 2 takes no null item: false stands for "nothing done".
                    false
                }
                .subscribe()
    }

    @JvmStatic
    fun queryCurrentActiveLastPage(
            nbGuidParam: String?,
            isEverBoardPro: Boolean
    ) {
        // When no guid is passed, it falls back to the active notebook whose cover matches the
        // requested board kind. That lookup can itself yield null.
        val nbGuid = nbGuidParam ?: queryEverBoardNotebookGuid(isEverBoardPro)

        if(nbGuid.isNullOrEmpty()){
            return
        }

        // An empty or missing tail means the notebook has no undeleted last page, so PageManager
        // is cleared instead of updated.
        val lastPageGuid = queryEverBoardLastPage(nbGuid)
        if (lastPageGuid.isNullOrEmpty()) {
            PageManager.reset()
        } else {
            // Can be -1 when the tail is not found in the head-ordered page list, and that value
            // is passed on unchanged.
            val pageNum = queryPageNum(nbGuid, lastPageGuid)
            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "RALVERIX::Page::  queryCurrentActiveLastPage:: page:$pageNum")
            }
            // The current page and the last page are both set to the same tail page and guid.
            PageManager.apply {
                updateCurPage(pageNum, lastPageGuid, true)
                updateLastPage(pageNum, lastPageGuid, true)
            }

        }
    }

    /**
     * Writes latestTimestamp, which may be null, into latest_timestamp of the one page row that
     * matches both guids. All values are bound through placeholders.
     */
    private fun updateLatestTimestamp(nbGuid: String, pageGuid: String?, latestTimestamp: Long?) {
        AccountUtils.defaultAccount().databaseHelper.writableDatabase.apply {
            execSQL("UPDATE ralverix_notebook_page " +
                    " SET latest_timestamp= ?" +
                    " WHERE page_guid=?" +
                    " AND notebook_guid=?" +
                    " ", arrayOf<Any?>(latestTimestamp, pageGuid.toString(), nbGuid))
        }
    }

    /**
     * Dots are matched on notebook_id, not notebook_guid. extraCondition is appended right after
     * the WHERE clause, so it has to start with a connective such as AND.
     */
    fun deleteDots(nbGuid: String, pageGuid: String, extraCondition: String?) {
        AccountUtils.defaultAccount().databaseHelper.writableDatabase.apply {
            // extraCondition is appended as a raw SQL fragment
            execSQL("DELETE FROM ralverix_dots" +
                    " WHERE page_guid= ?" +
                    " AND notebook_id=?" +
                    " " +
                    (extraCondition ?: ""), arrayOf<Any?>(pageGuid, nbGuid))
        }
    }

    /**
     * Walks every row from the first, then closes the cursor. On an empty cursor onRow never runs
     * and the cursor is simply closed. Callers that assign a single variable inside onRow
     * therefore keep the last row's value.
     */
    fun Cursor.loopCursor(onRow: (Cursor) -> Unit) {
        if (moveToFirst()) {
            while (!isAfterLast) {
                try {
                    onRow(this)
                } catch (e: Throwable) {
                    // A failure in one row is logged at warn level and swallowed, so the loop
                    // moves on to the next row instead of aborting.
                    if (logging3.Timber.isLoggable(5, null)) {
                        logging3.Timber.log(5, null, e, "RALVERIX::loopCursor failure")
                    }
                }
                moveToNext()
            }
        }
        close()
    }

    /**
     * Reconciles the pair (first = latest_execute_r_dot_update_timestamp, second =
     * latest_timestamp) and returns null when nothing changes. Example: first 100 and second 150
     * writes 100 into latest_timestamp and returns 150. First 200 and second 150 writes nothing
     * and returns null.
     */
    fun syncLatestTimestamp(nbGuid: String, pageGuid: String?): Long? {
        var latestTimestamp: Long? = null
        val timePair = queryLatestTimePair(nbGuid, pageGuid)
        val latestTimestampDb: Long? = timePair?.first
        val latestTimestampLocal: Long? = timePair?.second
        // A missing row or a null column resets latest_timestamp to 0 and returns 0.
        if (latestTimestampDb == null || latestTimestampLocal == null) {
            updateLatestTimestamp(nbGuid, pageGuid, 0)
            latestTimestamp = 0
        } else if (latestTimestampDb == 0L || latestTimestampLocal == 0L) {
            updateLatestTimestamp(nbGuid, pageGuid, 0)
            latestTimestamp = 0L
        } else if (latestTimestampLocal > latestTimestampDb) {
            updateLatestTimestamp(nbGuid, pageGuid, latestTimestampDb)
            latestTimestamp = latestTimestampLocal
        }
        return latestTimestamp
    }

    /**
     * Returns true when the notebook has no page rows at all, or when pageGuid is given and has no
     * row. It returns false when no active board notebook exists or when pageGuid is null.
     */
    fun queryActiveEverBoardIfNewPage(pageGuid: String?, isEverBoardPro: Boolean): Boolean {
        val everBoardNotebookGuid = queryEverBoardNotebookGuid(isEverBoardPro)
        if(everBoardNotebookGuid.isNullOrEmpty()) return false
        var allPageCount = 0
        var newPageCount = 0
        AccountUtils.defaultAccount().databaseHelper.writableDatabase.apply {
            // Deleted rows are counted too, so a notebook whose pages are all deleted does not
            // count as empty.
            rawQuery("SELECT COUNT(*) FROM ralverix_notebook_page " +
                    "WHERE notebook_guid=?", arrayOf(everBoardNotebookGuid)).loopCursor { cursor ->
                allPageCount = if (cursor.isNull(0)) 0 else cursor.getInt(0)
            }

            // This return sits inside the inline apply block, so it leaves the whole function.
            if (allPageCount == 0) {
                return true
            }

            if (logging3.Timber.isLoggable(4, null)) {
                logging3.Timber.log(4, null, null, "RALVERIX::Page::  queryActiveEverBoardIfNewPage allPageCount:$allPageCount")
            }
            if (pageGuid != null) {
                rawQuery("SELECT COUNT(*) FROM ralverix_notebook_page " +
                        "WHERE notebook_guid=?" +
                        " AND page_guid=?" +
                        " ", arrayOf(everBoardNotebookGuid, pageGuid)).loopCursor { cursor ->
                    newPageCount = if (cursor.isNull(0)) 0 else cursor.getInt(0)
                }
                if (logging3.Timber.isLoggable(4, null)) {
                    logging3.Timber.log(4, null, null, "RALVERIX::Page::  queryActiveEverBoardIfNewPage newPageCount:$newPageCount")
                }
                if (newPageCount == 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Finds the notebook with is_active=1 whose cover equals the board kind's id. If several rows
     * match, the last one read wins, and the result is null when none match.
     */
    fun queryEverBoardNotebookGuid(isEverBoardPro: Boolean): String? {
        val type: Int = if (isEverBoardPro) {
            NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id
        } else {
            NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD.id
        }
        var notebookGuid: String? = null
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            // The cover id is an Int, which is concatenated into the SQL text; only the guid-based
            // queries bind their values.
            rawQuery("SELECT notebookGuid from ralverix_notebook " +
                    "WHERE is_active=1" +
                    " AND cover=" +
                    "$type " +
                    "", null).loopCursor { cursor ->
                notebookGuid = if (cursor.isNull(0)) {
                    null
                } else {
                    cursor.getString(0)
                }
            }
        }
        return notebookGuid
    }

    /**
     * Counts soft-deleted pages, meaning rows with is_delete = 1, for the notebook.
     */
    fun countDeletedPages(nbGuid: String?): Int {
        var deletedPageNum = 0
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT COUNT(*) FROM ralverix_notebook_page WHERE notebook_guid=?" +
                    " AND is_delete = 1", arrayOf(nbGuid.toString())).loopCursor { cursor ->
                deletedPageNum = if (cursor.isNull(0)) 0 else cursor.getInt(0)
            }
        }
        return deletedPageNum
    }

    /**
     * 从数据库中查询笔记本的最后一个pageGuid
     */
    fun queryEverBoardLastPage(nbGuid: String?): String? {
        // Same tail condition as queryLastPageGuids, but it keeps only the last matching row
        // rather than a list.
        var pageGuid: String? = null
        AccountUtils.defaultAccount().databaseHelper.writableDatabase.apply {
            rawQuery("SELECT page_guid from ralverix_notebook_page " +
                    "WHERE notebook_guid=" +
                    "?" +
                    " AND ( next_page_guid =" +
                    "'' OR next_page_guid IS NULL )" +
                    " AND is_delete = 0 " +
                    "", arrayOf(nbGuid.toString())).loopCursor { cursor ->
                pageGuid = if (cursor.isNull(0)) {
                    null
                } else {
                    cursor.getString(0)
                }
            }
        }
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "RALVERIX::Page::  queryEverBoardLastPage:: pageGuid:$pageGuid")
        }
        return pageGuid
    }
    /**
     * Defaults to true when the page has no row or the column is null. Otherwise the stored
     * integer is converted with the toBoolean extension.
     */
    fun isLocalNewPage(nbGuid: String,pageGuid: String?):Boolean{
        var isNewPage = true
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT is_local_new_page FROM ralverix_notebook_page " +
                    "WHERE page_guid=?" +
                    " AND notebook_guid=?" +
                    " " +
                    "", arrayOf(pageGuid.toString(), nbGuid)).loopCursor { cursor ->
                isNewPage = if (cursor.isNull(0)) true else cursor.getInt(0).toBoolean()
            }
        }
        return isNewPage
    }

    /**
     * Returns null when no row matches. Each side of the pair is null on its own when its column
     * is NULL.
     */
    fun queryLatestTimePair(nbGuid: String?, pageGuid: String?): Pair<Long?, Long?>? {
        /*
        first: latest_execute_r_dot_update_timestamp
        second: latest_timestamp
         */
        var timestamp: Pair<Long?, Long?>? = null
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT latest_execute_r_dot_update_timestamp,latest_timestamp FROM ralverix_notebook_page " +
                    "WHERE page_guid=?" +
                    " AND notebook_guid=?" +
                    " " +
                    "", arrayOf(pageGuid.toString(), nbGuid.toString())).loopCursor { cursor ->
                timestamp = Pair(if (cursor.isNull(0)) null else cursor.getLong(0), if (cursor.isNull(1)) null else cursor.getLong(1))
            }
        }
        return timestamp
    }

    /**
     * Counts undeleted pages still flagged as locally created.
     */
    fun countLocalNewPages(nbGuid: String): Int {
        var count = 0
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT COUNT(*) FROM ralverix_notebook_page " +
                    "WHERE notebook_guid=?" +
                    " AND is_local_new_page = 1" +
                    " AND is_delete = 0" +
                    "", arrayOf(nbGuid)).loopCursor { cursor ->
                count = if (cursor.isNull(0)) 0 else cursor.getInt(0)
            }
        }
        return count
    }

    /**
     * Collects the pages that still hold dots with a positive time and the UN_UPLOAD flag. GROUP
     * BY and the LinkedHashSet keep each guid once, in query order, and null guids are dropped.
     */
    @Throws(IOException::class)
    fun queryUnuploadedPageGuids(nbGuid: String?): List<String> {
        val pageGuids = LinkedHashSet<String?>()
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        db.rawQuery("SELECT page_guid FROM ralverix_dots WHERE notebook_id=? AND CAST(time as integer)>0 AND upload=" + RalveRixDotData.UploadEnum.UN_UPLOAD.value.toInt() + " GROUP BY page_guid", arrayOf(nbGuid.toString())).loopCursor { cursor ->
            pageGuids.add(if (cursor.isNull(0)) null else cursor.getString(0))
        }
        return pageGuids.filterNotNull().toList()
    }

    /**
     * Each returned guid heads a chain of undeleted pages, so more than one result means the
     * notebook has several heads.
     */
    fun queryFirstPageGuids(nbGuid: String): List<String> {
        /**
         * 查找第一页
         */
        val beginPageGuids: MutableList<String?> = ArrayList()
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT page_guid FROM ralverix_notebook_page" +
                    " WHERE notebook_guid=?" +
                    " AND ( pre_page_guid ='' OR pre_page_guid IS NULL )" +
                    " AND is_delete = 0", arrayOf(nbGuid)).loopCursor { cursor ->
                beginPageGuids.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        }
        return beginPageGuids.filterNotNull()
    }

    /**
     * MAX over every page row of the notebook, deleted pages included. The aggregate yields
     * exactly one row.
     */
    fun queryLatestTimestamp(nbGuid: String?): Long {
        var v = 0L
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT MAX(latest_timestamp) from ralverix_notebook_page" +
                    " WHERE notebook_guid=?", arrayOf(nbGuid.toString())).loopCursor { cursor ->
                v = cursor.getLong(0)
            }
        }
        return v
    }

    /**
     * Same aggregate shape as queryLatestTimestamp, applied to latest_meta_info_timestamp.
     */
    fun queryLatestMetaInfoTimestamp(nbGuid: String?): Long {
        var v = 0L
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT MAX(latest_meta_info_timestamp) from ralverix_notebook_page" +
                    " WHERE notebook_guid=?", arrayOf(nbGuid.toString())).loopCursor { cursor ->
                v = cursor.getLong(0)
            }
        }
        return v
    }

    /**
     * All undeleted tail pages. An empty list means no undeleted page has an empty or null next
     * link.
     */
    fun queryLastPageGuids(nbGuid: String): List<String> {
        val lastPageGuids: MutableList<String?> = ArrayList()
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT page_guid FROM ralverix_notebook_page " +
                    "WHERE notebook_guid=" +
                    "?" +
                    " AND ( next_page_guid =" +
                    "'' OR next_page_guid IS NULL )" +
                    " AND is_delete = 0", arrayOf(nbGuid)).loopCursor { cursor ->
                lastPageGuids.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        }
        return lastPageGuids.filterNotNull()
    }

    /**
     * Returns the (pre_page_guid, next_page_guid) pair of one page row, or null when no row
     * matches.
     */
    @Throws(IOException::class)
    fun queryPrePostPageGuids(nbGuid: String, pageGuid: String?): Pair<String?, String?>? {
        var prePostPageGuid: Pair<String?, String?>? = null
        AccountUtils.defaultAccount().databaseHelper.readableDatabase.apply {
            rawQuery("SELECT pre_page_guid,next_page_guid FROM ralverix_notebook_page " +
                    "WHERE page_guid=?" +
                    " AND notebook_guid=?" +
                    " " +
                    "", arrayOf(pageGuid.toString(), nbGuid)).loopCursor { cursor ->
                prePostPageGuid = Pair(if (cursor.isNull(0)) null else cursor.getString(0), if (cursor.isNull(1)) null else cursor.getString(1))
            }
        }
        return prePostPageGuid
    }

    /**
     * Returns the zero-based position of pageGuid among the undeleted pages ordered from the head,
     * or -1. Example: with order A, B, C, page C gives 2, while page D runs step up to 3, which
     * equals the size and becomes -1.
     */
    fun queryPageNum(nbGuid: String, pageGuid: String): Int {
        var step = 0
        val pages: List<RalveRixNoteBookPageBean> = NativeHistoryHelper.orderPagesFromHead(nbGuid,
                RalveRixNotebookDatabase.queryPageList(nbGuid, "AND is_delete = 0"))
        for (ralveRixPageLocalData in pages) {
            if (ralveRixPageLocalData.pageGuid == pageGuid) {
                break
            }
            step++
        }
        // This also covers an empty list, where step 0 equals size 0 and gives -1.
        if (step == pages.size) {
            step = -1
        }
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "RALVERIX::Page::  queryPageNum:: pageGuid:$pageGuid;num:$step")
        }
        return step
    }

    /**
     * With checkTime set, it only moves latest_execute_r_dot_update_timestamp forward. Example:
     * stored 100 and new 90 writes nothing, but with checkTime false, 90 is written anyway.
     */
    @Throws(IOException::class)
    fun setLatestExecuteDotUpdateTime(
        nbGuid: String,
        pageGuid: String?,
        timestamp: Long,
        checkTime: Boolean
    ) {
        //获取本地最新缓存的时间戳
        val curTimestamp = queryLatestTimePair(nbGuid, pageGuid)?.first ?: 0L
        // A missing row or a null column counts as 0 here, so any positive timestamp passes the
        // check.
        AppLogger.d { "setLatestExecuteDotUpdateTime $nbGuid $pageGuid  curTime:$curTimestamp newTime:$timestamp" }
        if (!checkTime || timestamp > curTimestamp) {
            //如果新的时间戳比本地缓存还大，则更新
            val sql = "UPDATE ralverix_notebook_page " +
                    " SET latest_execute_r_dot_update_timestamp= $timestamp" +
                    " WHERE page_guid=? AND notebook_guid=? "
            // The Long timestamp is inlined into the SQL text, while the guids are bound as
            // arguments.
            AccountUtils.defaultAccount().databaseHelper.writableDatabase.execSQL(sql, arrayOf<Any?>(pageGuid.toString(), nbGuid))
        }
    }
}
