/*
 * Syncs a notebook's pages from the server incrementally in two passes, first page meta info and
 * then dot-page info, with both passes using the same "pen/getPageMetaInfo" endpoint. Each pass is
 * paged: a request asks for up to 500 pages after a timestamp and page-guid cursor, and it calls
 * itself again while the server reports more. The results pile up in the shared pageInfoCache
 * until the last page arrives. Only the meta pass writes to the database, in one transaction that
 * updates, inserts or deletes page rows and relinks local-only pages. The dot pass only reports
 * the pages back. Both passes save the last page guid per user and notebook in preferences so the
 * next sync can resume.
 */
package com.obnevio.ralverix.request

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import androidx.annotation.IntRange
import app.net.callback.ResponseHandler as Callback
import com.evernote.AppPreferences
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import com.obnevio.ralverix.bean.GetPageMetaInfoResponse
import com.obnevio.ralverix.bean.PageInfoBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.utils.ByteUtils.sendThirdPartyRequest
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import logging3.Timber as AppLogger

object RalveRixPageSync {

    /**
     * Shared by every request in this object, so only one sync should run at a time. It holds the
     * pages gathered across all paged responses of the current pass. requestPageInfos clears it,
     * and it is cleared again after the final callback or after a failure.
     */
    private var pageInfoCache: ArrayList<PageInfoBean>? = null

    /**
     * Creates the list lazily on the first append, so the cache stays null until a response has
     * been parsed.
     */
    private fun appendPageInfos(list: ArrayList<PageInfoBean>) {
        if (pageInfoCache == null) {
            pageInfoCache = ArrayList()
        }
        pageInfoCache?.addAll(list)
    }

    /**
     * 增量拉取点阵
     */
    fun fetchPageInfos(
        notebookGuid: String,
        successBlock: ((List<RalveRixPageInfoListBean.PageInfosBean>?) -> Unit),
        requestFailed: (() -> Unit)?
    ) {
        // 先拉页面元信息，成功后再拉点阵页面信息
        requestPageInfos(notebookGuid, 1,
            successBlock = {
                requestPageInfos(notebookGuid, 2, false,
                    successBlock = {
                        // 只回调未删除的页面
                        successBlock(it?.filter { page ->
                            !page.isDelete
                        })
                    },
                    requestFailed = {
                        requestFailed?.invoke()
                    })
            },
            requestFailed = {
                requestFailed?.invoke()
            })
    }

    /**
     * 请求增量拉取的所有页
     * @param diffType 1：拉取页面元信息 2：拉取点阵页面信息
     */
    fun requestPageInfos(
        notebookGuid: String,
        @IntRange(from = 1, to = 2) diffType: Int,
        refresh: Boolean = true,
        successBlock: ((List<RalveRixPageInfoListBean.PageInfosBean>?) -> Unit),
        requestFailed: (() -> Unit)? = null
    ) {
        // Clears results left by an earlier pass so that the dot pass started from fetchPageInfos
        // does not report the meta pass's pages.
        pageInfoCache?.clear()

        // For any value other than 1, the dot branch runs, not just for 2.
        if (diffType == 1) {
            val lastMetaInfoTimestamp: Long =
                NotebookPageDao.queryLatestMetaInfoTimestamp(notebookGuid)
            // 上次拉取到的页面，按用户保存
            val lastPageGuid = AppPreferences.getStringFromFile(
                "ever_pen_prefer",
                "${AccountUtils.accountManager().account.userId}_meta_$notebookGuid",
                ""
            )
            // The resume cursor comes from two stores: the timestamp from the page table and the
            // page guid from the preferences key "<userId>_meta_<notebookGuid>", which defaults to
            // "" when it is absent.
            executePerMetaDiffRequest(notebookGuid, diffType,
                lastMetaInfoTimestamp,
                lastPageGuid ?: "",
                refresh, successBlock, {
                    // Drops any partial pages collected before the failure so a retry starts from
                    // an empty cache.
                    pageInfoCache?.clear()
                    requestFailed?.invoke()
                })
        } else {
            // 点阵更新时间
            val lastTimestamp: Long = NotebookPageDao.queryLatestTimestamp(notebookGuid)
            val lastPageGuid = AppPreferences.getStringFromFile(
                "ever_pen_prefer",
                "${AccountUtils.accountManager().account.userId}_dots_$notebookGuid",
                ""
            )
            executePerDotDiffRequest(
                notebookGuid, diffType,
                lastTimestamp,
                lastPageGuid ?: "",
                refresh, successBlock, {
                    pageInfoCache?.clear()
                    requestFailed?.invoke()
                })
        }
    }

    /**
     * Fetches one batch of dot-page info and keeps going until the server says there are no more.
     * It does no database writes, and the final successBlock gets every page in pageInfoCache,
     * deleted ones included.
     */
    private fun executePerDotDiffRequest(
        notebookGuid: String,
        diffType: Int,
        lastSync: Long,
        lastPageGuid: String,
        refresh: Boolean,
        successBlock: ((List<RalveRixPageInfoListBean.PageInfosBean>?) -> Unit),
        requestFailed: (() -> Unit)
    ) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                Log.INFO, null, null,
                "RALVERIX::Page::  executePerDotDiffRequest:: notebookGuid:$notebookGuid;lastSync:$lastSync"
            )
        }
        val callback: Callback = object : Callback() {
            override fun onFailure(i: Int, s: String?) {
                if (AppLogger.isLoggable(Log.WARN, null)) {
                    AppLogger.log(
                        Log.WARN, null, null,
                        "[SCAN_PEN] - RALVERIX::Page::  executePerDotDiffRequest:: notebookGuid:$notebookGuid;lastSync:$lastSync onFailure"
                    )
                }
                requestFailed()
            }

            // When the body is null, neither successBlock nor requestFailed is called.
            override fun onSuccess(i: Int, s: String?) {
                if (null != s) {
                    try {
                        val resp: GetPageMetaInfoResponse =
                            Gson().fromJson(s, GetPageMetaInfoResponse::class.java)
                        // Appends before the checks below, so if last() throws because hasNext is
                        // set on an empty list, the catch reports a failure and requestPageInfos'
                        // wrapper clears the cache.
                        appendPageInfos(resp.pageInfos)

                        // Saves the guid of the newest page received to the "_dots_" preference
                        // key after each batch, so an interrupted sync still moves the saved
                        // cursor forward.
                        if (!resp.pageInfos.isEmpty()) {
                            val lastPageGuid = resp.pageInfos.last().meta.pageGuid
                            lastPageGuid?.also {
                                AppPreferences.writeStringToFile(
                                    "ever_pen_prefer",
                                    "${AccountUtils.accountManager().account.userId}_dots_$notebookGuid",
                                    it
                                )
                            }
                        }

                        // The next cursor is the last page's dotUpdateTime plus its guid. Pairing
                        // the two lets the server tell apart pages that share a timestamp at the
                        // batch boundary.
                        if (resp.hasNext) {
                            executePerDotDiffRequest(
                                notebookGuid,
                                diffType,
                                resp.pageInfos.last().dotUpdateTime,
                                resp.pageInfos.last().meta.pageGuid,
                                refresh,
                                successBlock,
                                requestFailed
                            )
                        } else {
                            // 没有下一页，结束请求
                            successBlock(convertPageInfos())
                            // Cleared only after successBlock has returned, since convertPageInfos
                            // reads the cache.
                            pageInfoCache?.clear()
                        }
                    } catch (e: Throwable) {
                        // 解析或回调出错时按失败处理
                        requestFailed()
                    }
                }
            }
        }
        // Asks for batches of up to 500 pages and passes the caller's refresh flag on unchanged.
        val provider = PageListBodyProvider(notebookGuid, diffType, 500, lastSync, lastPageGuid, refresh)
        sendThirdPartyRequest("pen/getPageMetaInfo", provider, callback)
    }

    /**
     * The meta counterpart of executePerDotDiffRequest. It pages with operaUpdateTime as the
     * cursor and, after the last batch, hands the whole cache to updateDiffDataByResult to write
     * to the database before anything is reported.
     */
    private fun executePerMetaDiffRequest(
        notebookGuid: String,
        diffType: Int,
        lastSync: Long,
        lastPageGuid: String,
        refresh: Boolean,
        successBlock: ((List<RalveRixPageInfoListBean.PageInfosBean>?) -> Unit),
        requestFailed: (() -> Unit)
    ) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                Log.INFO, null, null,
                "RALVERIX::Page::  executePerMetaDiffRequest:: notebookGuid:$notebookGuid;lastSync:$lastSync"
            )
        }
        val callback: Callback = object : Callback() {
            override fun onFailure(i: Int, s: String?) {
                // Calls the private one-argument overload below, so network failures, null bodies
                // and parse errors all log and report through the same path.
                onFailure(null)
            }

            override fun onSuccess(i: Int, s: String?) {
                try {
                    if (null != s) {
                        val resp: GetPageMetaInfoResponse =
                            Gson().fromJson(s, GetPageMetaInfoResponse::class.java)
                        appendPageInfos(resp.pageInfos)

                        if (!resp.pageInfos.isEmpty()) {
                            val lastPageGuid = resp.pageInfos.last().meta.pageGuid
                            lastPageGuid?.also {
                                AppPreferences.writeStringToFile(
                                    "ever_pen_prefer",
                                    "${AccountUtils.accountManager().account.userId}_meta_$notebookGuid",
                                    it
                                )
                            }
                        }

                        if (resp.hasNext) {
                            executePerMetaDiffRequest(
                                notebookGuid,
                                diffType,
                                resp.pageInfos.last().operaUpdateTime,
                                resp.pageInfos.last().meta.pageGuid,
                                refresh,
                                successBlock,
                                requestFailed
                            )
                        } else {
                            // 更新笔迹页面相关信息； 更新点阵（包括重新请求更新点阵、删除）
                            updateDiffDataByResult(
                                notebookGuid = notebookGuid,
                                successBlock = successBlock,
                                requestFailed = requestFailed
                            )
                        }
                    } else {
                        // A null body counts as a failure here, unlike in the dot request.
                        onFailure(null)
                    }
                } catch (e: Throwable) {
                    onFailure(e)
                }
            }

            private fun onFailure(e: Throwable?) {
                if (AppLogger.isLoggable(Log.WARN, null)) {
                    AppLogger.log(
                        Log.WARN, null, e,
                        "[SCAN_PEN] - RALVERIX::Page::  executePerRequest:: notebookGuid:$notebookGuid;lastSync:$lastSync onFailure"
                    )
                }
                requestFailed()
            }
        }
        // The first sync has lastSync 0, which gives false. After that, any stored timestamp gives
        // true. This value, not the refresh argument, goes into the body.
        val isDiffUpdate = (lastSync != 0L)
        // The diff type is fixed at 1 here, whatever diffType was passed in.
        val provider =
            PageListBodyProvider(
                notebookGuid,
                1,
                500,
                lastSync,
                lastPageGuid,
                isDiffUpdate
            )
        sendThirdPartyRequest("pen/getPageMetaInfo", provider, callback)
    }

    /**
     * 根据服务端diff result更新diff数据
     */
    private fun updateDiffDataByResult(
        notebookGuid: String,
        successBlock: ((List<RalveRixPageInfoListBean.PageInfosBean>?) -> Unit),
        requestFailed: (() -> Unit)
    ) {
        val db: SQLiteDatabase = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        // Starts a transaction only when none is open on this connection. The commit below runs
        // whenever a transaction is open.
        if (!db.inTransaction()) {
            db.beginTransaction()
        }
        try {
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(Log.INFO, null, null, "RALVERIX::CRUD::  updatePagesMetaInfoDiffDataByResult $pageInfoCache ")
            }

            // One ContentValues object is reused for every page and cleared each time, so no
            // column carries over from the page before.
            val cv = ContentValues()
            // 本地新增且未删除的页面
            val localPages =
                NativeHistoryHelper.orderPagesFromTail(
                    notebookGuid,
                    RalveRixNotebookDatabase.queryPageList(notebookGuid, "AND is_local_new_page = 1 AND is_delete = 0")
                )

            pageInfoCache?.forEach {
                val p = it.meta
                cv.clear()
                cv.put("pre_page_guid", p.prePageGuid)
                cv.put("next_page_guid", p.nextPageGuid)
                cv.put("latest_meta_info_timestamp", it.operaUpdateTime)
                // Writes the server's links and meta timestamp first. The number of rows changed
                // shows whether the page already exists locally, which picks one of the four
                // branches below.
                val updatedRows = db.update(
                    "ralverix_notebook_page", cv,
                    "page_guid=? AND notebook_guid=? ",
                    arrayOf(p.pageGuid, notebookGuid)
                )
                // There is no local row. A deleted server page leaves only its uploaded dots to
                // remove, and a live one gets inserted.
                if (updatedRows <= 0) {
                    if (p.isDelete) {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(
                                Log.INFO, null, null,
                                "RALVERIX::CRUD:: 本地没有的有效页 " +
                                        "远端已删除 删除点阵 $p"
                            )
                        }
                        // 删除该页已上传的点阵
                        AccountUtils.defaultAccount().databaseHelper.writableDatabase.execSQL(
                            "DELETE FROM ralverix_dots WHERE page_guid=? AND notebook_id=? " +
                                    "AND upload=${RalveRixDotData.UploadEnum.UPLOADED.value}",
                            arrayOf<Any?>(p.pageGuid, notebookGuid)
                        )
                    } else {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(
                                Log.INFO, null, null,
                                "RALVERIX::CRUD:: 本地没有的有效页 " +
                                        "插入数据库 $p"
                            )
                        }
                        // The new row takes the server's links, operaUpdateTime as its timestamp,
                        // and its rotation.
                        RalveRixNotebookDatabase.insertPageRow(
                            notebookGuid,
                            p.pageGuid, p.prePageGuid, p.nextPageGuid, it.operaUpdateTime, it.degreeRotation
                        )
                    }
                } else { // 本地有记录
                    if (p.isDelete) {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(
                                Log.INFO, null, null,
                                "RALVERIX::CRUD:: server已删除,并且本地有数据 删除本地数据" +
                                        p
                            )
                        }
                        // The last argument is false here. Its effect depends on deleteLocalPage.
                        RalveRixNotebookDatabase.deleteLocalPage(notebookGuid, p.pageGuid, false)
                        // 删除该页已上传的点阵
                        AccountUtils.defaultAccount().databaseHelper.writableDatabase.execSQL(
                            "DELETE FROM ralverix_dots WHERE page_guid=? AND notebook_id=? " +
                                    "AND upload=${RalveRixDotData.UploadEnum.UPLOADED.value}",
                            arrayOf<Any?>(p.pageGuid, notebookGuid)
                        )
                    } else {
                        if (AppLogger.isLoggable(Log.INFO, null)) {
                            AppLogger.log(Log.INFO, null, null, "RALVERIX::CRUD:: 远端未删除【不要覆盖本地删除状态】" + p)
                        }
                        // The update above already wrote links and the timestamp, so only rotation
                        // is left. Per the log text, the local delete state is left alone.
                        RalveRixNotebookDatabase.updatePageRotation(
                            notebookGuid,
                            p.pageGuid,
                            it.degreeRotation
                        )
                    }
                }
            }

            // 本地新增的页面关系链需要按照线上页面重新建立关系链
            if (localPages.size > 0) {
                // Whatever orderPagesFromTail returns first is taken as the head of the local
                // chain. It gets attached after the server chain's tail.
                relinkLocalPages(
                    db,
                    notebookGuid,
                    localPages.first()
                )
            }

            // Commits before successBlock runs. An exception thrown by the callback still reaches
            // the catch and calls requestFailed, but the data stays committed.
            if (db.inTransaction()) {
                db.setTransactionSuccessful()
                db.endTransaction()
            }
            successBlock(convertPageInfos())
            pageInfoCache?.clear()
        } catch (e: Throwable) {
            // Ending without setTransactionSuccessful rolls back every update, insert and delete
            // made in the loop and in relinkLocalPages.
            if (db.inTransaction()) {
                db.endTransaction()
            }
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(
                    Log.WARN, null, e,
                    "[SCAN_PEN] - RALVERIX::Page::  updateDiffDataByResult:: notebookGuid:$notebookGuid"
                )
            }
            requestFailed()
        }
    }

    /**
     * Returns null when nothing was ever appended. Otherwise it maps each cached page to the
     * callback bean. For example, a dotUpdateTime of 1700 becomes the updateTime string "1700",
     * and pageNumber is always 0. The meta pass reports dotUpdateTime as well.
     */
    private fun convertPageInfos(): List<RalveRixPageInfoListBean.PageInfosBean>? {
        return pageInfoCache?.run {
            val pageInfoList = ArrayList<RalveRixPageInfoListBean.PageInfosBean>()
            forEach {
                val pageInfosBean = RalveRixPageInfoListBean.PageInfosBean().apply {
                    pageNumber = 0
                    updateTime = it.dotUpdateTime.toString()
                    isDelete = it.meta.isDelete
                    pageGuid = it.meta.pageGuid
                    prePageGuid = it.meta.prePageGuid
                    nextPageGuid = it.meta.nextPageGuid
                    degreeRotation = it.degreeRotation
                }
                pageInfoList.add(pageInfosBean)
            }
            pageInfoList
        }
    }

    /**
     * Joins the local-only chain to the end of the server chain in both directions. For example,
     * with server tail "B" and local head "L1", B's next_page_guid becomes "L1" and L1's
     * pre_page_guid becomes "B". It runs inside the caller's transaction and sees the links the
     * caller just wrote.
     */
    private fun relinkLocalPages(
        db: SQLiteDatabase,
        notebookGuid: String,
        headPageInAllLocalPages: RalveRixNoteBookPageBean
    ) {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(
                Log.INFO, null, null,
                "RALVERIX::Page:: updateDiffDataByResult localPages head linked to delete page or updated page, need relinked  "
            )
        }
        // 获取服务端页面的最后一页，本地pre page指向服务端最后一个page
        var tailPageInAllServerPages: String? = null
        // A server tail is a non-local page whose next link is empty or NULL. Both cases are
        // checked because rows may hold either.
        val sql =
            "SELECT page_guid from ralverix_notebook_page" +
                    " WHERE notebook_guid=?" +
                    " AND (next_page_guid ='' " +
                    " OR next_page_guid IS NULL)" +
                    " AND is_local_new_page=0  "
        val c: Cursor = db.rawQuery(sql, arrayOf(notebookGuid))
        if (c.moveToFirst()) {
            // Scans every row, so when more than one page matches, the guid from the last row read
            // wins. A row that fails to read is logged and skipped.
            while (!c.isAfterLast) {
                try {
                    tailPageInAllServerPages = if (c.isNull(0)) null else c.getString(0)
                } catch (e: Throwable) {
                    if (AppLogger.isLoggable(Log.WARN, null)) {
                        AppLogger.log(Log.WARN, null, e, "RALVERIX::loopCursor failure")
                    }
                }
                c.moveToNext()
            }
        }
        c.close()
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "RALVERIX::Page:: updateDiffDataByResult $sql  ")
        }

        // When there is no server tail (an empty or fully circular server chain), nothing is
        // relinked.
        tailPageInAllServerPages?.also {
            val tailServerPageNewPreBecauseLocalHeadNew =
                "UPDATE ralverix_notebook_page SET " +
                        "next_page_guid=? " +
                        "WHERE page_guid=? " +
                        "AND notebook_guid=? "
            // Sets the forward link first: the server tail's next now points at the local head.
            db.execSQL(
                tailServerPageNewPreBecauseLocalHeadNew,
                arrayOf<Any?>(headPageInAllLocalPages.pageGuid, it, notebookGuid)
            )
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "RALVERIX::CRUD:: 本地有未同步的新页 而且远端有删除有更新 tailPageGuidInAllServerPages $tailServerPageNewPreBecauseLocalHeadNew"
                )
            }
            val headPreNewBecauseLocalTailNew =
                "UPDATE ralverix_notebook_page SET " +
                        "pre_page_guid=? " +
                        "WHERE page_guid=? " +
                        "AND notebook_guid=? "
            if (AppLogger.isLoggable(Log.INFO, null)) {
                AppLogger.log(
                    Log.INFO, null, null,
                    "RALVERIX::CRUD:: 本地有未同步的新页 而且远端有删除有更新 headPageInAllLocalPages $headPreNewBecauseLocalTailNew"
                )
            }
            // Sets the back link: the local head's pre now points at the server tail, which closes
            // the two-way link.
            db.execSQL(
                headPreNewBecauseLocalTailNew,
                arrayOf<Any?>(it, headPageInAllLocalPages.pageGuid, notebookGuid)
            )
        }
    }
}
