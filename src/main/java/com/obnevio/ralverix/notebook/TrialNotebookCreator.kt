/*
 * Creates a sample notebook for the logged-in account at most once per guard cycle.
 * startCreateOnce sets the trialCreating flag and runs autoCreateTrialNotebook through an
 * asynchronous database query. That method reads the covers of active notebooks and, if none is a
 * sample cover, inserts one notebook row and twelve page rows in a single transaction, writing
 * sample pen dots for every page. Failure paths clear the flag so a later call can retry, and
 * resetCheckFlag clears it from outside.
 */
package com.obnevio.ralverix.notebook

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.WorkerThread
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.HandlerUtil
import com.midera.tqlpencomm.bean.PenDot as Dot
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.resolveCoverType
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.NotebookBindingManager
import logging3.Timber as LogProxy
import logging3.Timber as AppLogger
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 体验本创建相关逻辑
 */
object TrialNotebookCreator {

    /**
     * 是否创建体验本标识
     */
    private val trialCreating = AtomicBoolean(false)

    /**
     * 自动创建体验本
     */
    fun autoCreateTrialNotebook() {
        val currentAccount = AccountUtils.accountManager()
        if (!currentAccount.isLoggedIn()) {
            return
        }
        val covers: ArrayList<Int> = ArrayList(BookType.values().size)
        // 查询当前用户已激活智能本封面
        val cursor = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            .rawQuery("SELECT cover FROM ralverix_notebook WHERE is_active=1 ", null)
        val collectCover: (Cursor) -> Unit = CoverCollector(covers)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // A row that fails to read is logged at level 5 and skipped, so one bad row
                // neither stops the scan nor skips cursor.close().
                runCatching {
                    collectCover(cursor)
                }.exceptionOrNull()?.let {
                    if (LogProxy.isLoggable(5, null)) {
                        LogProxy.log(5, null, it, "RALVERIX::loopCursor failure")
                    }
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        AppLogger.i { "【创建体验本】已绑定智能本封面集合:${covers.joinToString()}" }
        // 已有体验本封面
        val hasActive = covers.any { CoverManager.isSampleCover(it) }
        // Returning here, or at the login check, leaves trialCreating set, so startCreateOnce
        // ignores further calls until resetCheckFlag.
        if (hasActive) {
            AppLogger.i { "【创建体验本】当前用户已有绑定状态体验本" }
            return
        }
        AppLogger.i { "【创建体验本】开始自动创建体验本" }
        val sqLiteDB = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        sqLiteDB.beginTransaction()
        try {
            Evernote.randomUuid().also {
                // A failed notebook insert returns early. The finally block still ends the
                // transaction, and because setTransactionSuccessful was not called, nothing is
                // committed.
                insertNotebook(sqLiteDB, it).run {
                    if (this == false) {
                        trialCreating.set(false)
                        return
                    }
                }
                insertPages(sqLiteDB, it).run {
                    // Only when all twelve pages insert is the transaction marked successful; any
                    // shortfall rolls back the notebook row along with the pages.
                    when (this == false) {
                        true -> trialCreating.set(false)
                        false -> {
                            sqLiteDB.setTransactionSuccessful()
                            // After the commit, PenLibraryInitializer.INSTANCE is posted to the
                            // main handler with a 3000 ms delay, and sync restarts.
                            HandlerUtil.getMainHandler().postDelayed(PenLibraryInitializer.INSTANCE, 3000)
                            AppLogger.i { "【创建体验本】创建本和页成功" }
                            RalveRixSyncManager.restartSync()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            trialCreating.set(false)
            AppLogger.e(e) { "【创建体验本】自动创建体验本异常" }
        } finally {
            sqLiteDB.endTransaction()
        }
    }


    /**
     * 开始保证体验本创建一次
     */
    @JvmStatic
    @Synchronized
    fun startCreateOnce() {
        // The check and set both run under @Synchronized, so two concurrent callers cannot both
        // start a query.
        if (trialCreating.get()) {
            return
        }
        trialCreating.set(true)
        RalveRixNotebookDatabase.asyncQuery(CreateTrialNotebookAction).subscribe()
    }


    /**
     * 创建体验本页上笔迹
     */
    @WorkerThread
    @Synchronized
    private fun insertSamplePageDots(notebookGUID: String, pageNum: Int) {
        // Each page gets three dots with ids 1, 2 and 3, forming one down, move and up stroke on
        // that page of the sample book.
        val dots = mutableListOf<Dot>()
        dots.apply {
            add(buildSampleDot(1, pageNum, Dot.DotType.PEN_DOWN))
            add(buildSampleDot(2, pageNum, Dot.DotType.PEN_MOVE))
            add(buildSampleDot(3, pageNum, Dot.DotType.PEN_UP))
        }
        val ralveRixDots = mutableListOf<RalveRixDotData>()
        dots.forEach { p ->
            val ep = RalveRixDotData.dotToRalveRixDot(p, false)
            // The dot's notebook and style come from matchNoteBookForDot, not from notebookGUID,
            // which is used only in the log line.
            val pair: Pair<String, Int> =
                NotebookBindingManager.matchNoteBookForDot(p)
            ep.notebook = pair.first
            ep.style = pair.second.toString()
            ep.uploadEnum = RalveRixDotData.UploadEnum.UN_UPLOAD
            ralveRixDots.add(ep)
        }
        DotFileManager.writeDotsInPatch(ralveRixDots, null)
        AppLogger.i { "【创建体验本】创建${notebookGUID}第${pageNum}页点阵" }
    }

    private fun buildSampleDot(id: Int, pageNum: Int, dotType: Dot.DotType): Dot {
        // Every sample dot uses the sample book id, the given page and the current time; the
        // remaining arguments are fixed constants.
        return Dot(
            id, 0, 45, BookType.SAMPLE.bookId, pageNum,
            System.currentTimeMillis(), 0, 0, 0, 0, 150, 150, dotType
        )
    }


    /**
     * 创建体验本预置页
     */
    @WorkerThread
    @Synchronized
    fun insertPages(db: SQLiteDatabase, noteBookGuid: String): Boolean {
        AppLogger.i { "【创建体验本】创建体验本预置页" }
        val cv = ContentValues()
        var successCount = 0
        // Pages are numbered 0 through 11, and cv is cleared on each pass so one ContentValues
        // object is reused.
        for (i in 0 until 12) {
            var result = true
            cv.also {
                it.clear()
                it.put("notebook_guid", noteBookGuid)
                it.put("page_id", i)
                it.put("latest_timestamp", 0L)
                // insert returns -1 on failure. That marks the page as failed but does not stop
                // the loop, and dots are still written for that page.
                if (db.insert("ralverix_notebook_page", null, cv) < 0) {
                    result = false
                }
            }
            //创建页上笔迹
            insertSamplePageDots(noteBookGuid, i)
            if (result) {
                successCount++
            }
            AppLogger.i { "【创建体验本】创建${noteBookGuid}第${i}页成功=$result;成功创建页数:$successCount" }
        }
        // Returns true only when all 12 inserts succeeded; 11 successes, for example, gives false.
        return successCount == 12
    }

    @WorkerThread
    @Synchronized
    fun insertNotebook(db: SQLiteDatabase, noteBookGuid: String): Boolean {
        val timestamp = System.currentTimeMillis()
        val cv = ContentValues()
        val sampleType = BookType.SAMPLE
        val coverId: Int = sampleType.resolveCoverType()
        val finalName = NotebookNameNumbering.generateAvailableName(coverId)
        cv.put("name", finalName)
        cv.put("notebookGuid", noteBookGuid)
        cv.put("is_active", 1)
        cv.put("updateTimestamp", timestamp)
        cv.put("createTimestamp", timestamp)
        cv.put("is_local_new_book", 1)
        cv.put("cover", coverId)
        // CONFLICT_REPLACE overwrites a conflicting existing row instead of failing; a result of
        // -1 means the insert failed.
        val insertFlag = db.insertWithOnConflict(
            "ralverix_notebook", null, cv, SQLiteDatabase.CONFLICT_REPLACE
        ) >= 0

        // The binding is recorded only when the row was written.
        if (insertFlag) {
            NotebookBindingManager.addBindNoteBook(
                sampleType.resolveCoverType(),
                noteBookGuid
            )
        }
        AppLogger.i { "【创建体验本】 创建 $finalName===$noteBookGuid 成功=$insertFlag" }
        return insertFlag
    }


    /**
     * 重置创建标识
     */
    fun resetCheckFlag() {
        AppLogger.i { "【创建体验本】重置是否检查标识" }
        // Clearing the flag lets the next startCreateOnce run the check again.
        trialCreating.set(false)
    }
}
