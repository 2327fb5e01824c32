/*
 * Checks whether the active EverBoard notebook's synced pages form a complete linked chain, and
 * repairs the chain when they do not. check is the only entry point. It compares the stored page
 * list with the pages NativeHistoryHelper can walk from the head. On a mismatch it runs a chain of
 * asynchronous steps: delete removed pages, recreate locally new pages in tail order, then sync
 * dots, each step started from the previous step's success callback. An in-memory flag stops
 * further checks in this process, and a per-account, per-notebook failure count kept in
 * preferences caps repairs across runs.
 */
package com.obnevio.ralverix.notebook.paper.util

import android.util.Log
import com.evernote.AppPreferences
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.AccountUtils.accountManager
import com.evernote.util.AccountUtils.defaultAccount
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.request.DeleteEverBoardPages as DeletePagesExecutor
import com.obnevio.ralverix.request.DotsSyncExecutor
import com.obnevio.ralverix.request.StablePageCreator
import com.obnevio.ralverix.util.NotebookPageDao
import logging3.Timber

object EverBoardPagesLinkChecker {

    /**
     * Set after a conclusive outcome: no active notebook, an intact chain, or a repair that
     * finished or failed. It lives only in memory, so a new process checks again. It is not set
     * when the retry cap is reached, so check repeats its queries on each later call.
     */
    private var cleared = false

    /**
     * Every repair step uses this as its failure handler. It raises the stored try count by one
     * under the same account-scoped key getTryCount reads, so after three failures (0→1→2→3) later
     * runs stop at the MAX_TRY_TIMES check.
     */
    private fun onFailed(nbGuid: String) {
        val tryCount = getTryCount(nbGuid)
        val backedPrefsKey = "EverBoardPagesLinkChecker_$nbGuid"
        AppPreferences.writeIntToFile(
            "ever_pen_prefer", "${accountManager().account.id}_$backedPrefsKey", tryCount + 1
        )
        cleared = true
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.logWithoutTag(Log.INFO, null, null, "$TAG  tryClearDbData onFailed:: $nbGuid")
        }
    }

    /**
     * Final step, reached only after the dot sync succeeds. It removes all of this notebook's
     * local page rows but only the dots whose upload column equals the UPLOADED value, so dots not
     * yet uploaded are kept. The notebook guid is bound as a parameter, while the UPLOADED value
     * is written into the SQL text.
     */
    private fun deletePages(nbGuid: String) {
        cleared = true
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.logWithoutTag(Log.INFO, null, null, "$TAG  deletePages nbGuid:$nbGuid")
        }
        // 删除notebook page数据
        defaultAccount().databaseHelper.writableDatabase
            .execSQL("DELETE FROM ralverix_notebook_page WHERE notebook_guid=? ", arrayOf(nbGuid))
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.logWithoutTag(Log.INFO, null, null, "$TAG  deleteDots nbGuid:$nbGuid")
        }
        // 删除dots
        defaultAccount().databaseHelper.writableDatabase
            .execSQL(
                "DELETE FROM ralverix_dots WHERE notebook_id=? " +
                        "AND  upload='${RalveRixDotData.UploadEnum.UPLOADED.value.toInt()}' ",
                arrayOf(nbGuid)
            )
    }

    /**
     * Reads the failure count from the ever_pen_prefer file under a key prefixed with the current
     * account id, so each account and notebook pair counts separately. An absent entry reads as 0.
     */
    private fun getTryCount(nbGuid: String): Int {
        val backedPrefsKey = "EverBoardPagesLinkChecker_$nbGuid"
        return AppPreferences.getIntFromFile(
            "ever_pen_prefer",
            "${accountManager().account.id}_$backedPrefsKey",
            0
        )
    }

    /**
     * The queries run synchronously up to the call to deleteDeletedPages, and the rest happens in
     * callbacks, so check can return before the repair finishes.
     */
    fun check() {
        if (cleared) {
            return
        }
        val activeNotebookGuid = NotebookPageDao.queryEverBoardNotebookGuid(true)
        if (activeNotebookGuid.isNullOrEmpty()) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.logWithoutTag(Log.INFO, null, null, "$TAG no active EverBoard")
            }
            cleared = true
            return
        }
        // Only live pages that already have a page guid are counted, so pages without a guid
        // cannot cause a mismatch.
        val pages = RalveRixNotebookDatabase.queryPageList(
            activeNotebookGuid,
            "AND is_delete = 0 AND ( page_guid !='' AND page_guid IS NOT NULL ) "
        )
        val achievePages = NativeHistoryHelper.orderPagesFromHead(
            activeNotebookGuid,
            pages
        )
        // orderPagesFromHead returns only the pages reachable along the chain, so a shorter result
        // means a broken or detached link. For example, 10 stored pages but only 7 ordered
        // triggers the repair.
        if (achievePages.size == pages.size) {
            cleared = true
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.logWithoutTag(Log.INFO, null, null, "$TAG link pages is normal")
            }
        } else {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.logWithoutTag(Log.INFO, null, null, "$TAG link pages is not normal")
            }
            val tryCount = getTryCount(activeNotebookGuid)
            // At the cap of 3 the check gives up without touching the database.
            if (tryCount >= MAX_TRY_TIMES) {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.logWithoutTag(Log.INFO, null, null, "$TAG  tryClearDbData arrived MAX_TRY_TIMES ")
                }
                return
            }
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.logWithoutTag(Log.INFO, null, null, "$TAG  tryClearDbData:: $activeNotebookGuid")
            }
            DeletePagesExecutor.deleteDeletedPages(activeNotebookGuid,
                {
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.logWithoutTag(
                            Log.INFO,
                            null,
                            null,
                            "$TAG  tryClearDbData deleteEverBoardPages success"
                        )
                    }
                    // Recreation is limited to pages that were created locally, are still live and
                    // have a guid.
                    val needCreatePages = RalveRixNotebookDatabase.queryPageList(
                        activeNotebookGuid,
                        "AND is_local_new_page = 1 AND is_delete = 0 " +
                                "AND ( page_guid !='' AND page_guid IS NOT NULL ) "
                    )
                    var orderPages = NativeHistoryHelper.orderPagesFromTail(
                        activeNotebookGuid,
                        needCreatePages
                    ).toMutableList()
                    // Pages the tail walk missed are appended after the ordered ones, in query
                    // order, so none is left out. For example, 5 queried and 3 ordered puts the
                    // other 2 last.
                    if (needCreatePages.size != orderPages.size) {//order 结果可能不是完整的,即有部分的 pages 还是游离的,仅有 pageGuid
                        val result = mutableListOf<RalveRixNoteBookPageBean>()
                        needCreatePages.forEach {
                            if (!orderPages.contains(it)) {
                                result.add(it)
                            }
                        }
                        orderPages.addAll(result)
                    }
                    // The notebook guid is passed as the last argument. Only a successful batch
                    // leads to the dot sync, and only a successful sync leads to deletePages.
                    StablePageCreator.prepareBatches(
                        orderPages,
                        {
                            if (Timber.isLoggable(Log.INFO, null)) {
                                Timber.logWithoutTag(
                                    Log.INFO,
                                    null,
                                    null,
                                    "$TAG  tryClearDbData createStablePages success"
                                )
                            }
                            //sync dots
                            DotsSyncExecutor.syncDots(
                                activeNotebookGuid,
                                {
                                    if (Timber.isLoggable(Log.INFO, null)) {
                                        Timber.logWithoutTag(
                                            Log.INFO,
                                            null,
                                            null,
                                            "$TAG  tryClearDbData syncDots success"
                                        )
                                    }
                                    deletePages(activeNotebookGuid)
                                },
                                {
                                    onFailed(activeNotebookGuid)
                                }
                            )
                        },
                        {
                            onFailed(activeNotebookGuid)
                        },
                        activeNotebookGuid
                    )
                },
                {
                    onFailed(activeNotebookGuid)
                }
            )
        }
    }

    /**
     * Number of failed repairs, counted across process runs, after which check stops trying for
     * that notebook.
     */
    private const val MAX_TRY_TIMES = 3

    private const val TAG = "RALVERIX::EverBoardPagesLinkChecker::"
}
