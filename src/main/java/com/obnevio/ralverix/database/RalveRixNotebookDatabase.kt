/*
 * Stores the pen notebook data for the default account: notebook and page rows live in SQLite
 * tables, and pen dots are buffered in memory and handed to the offline file store as per-page
 * patch files. Live dots enter through addDotData and are written whenever a dot of type 2
 * arrives. Offline dots enter through addOfflineDot into a shared list, which insertOfflineData
 * drains on a worker thread once the ready flag is true, one group per notebook page. Page rows
 * form a doubly linked chain through pre_page_guid and next_page_guid, and the insert, delete and
 * mark-deleted paths update the neighbours in the same transaction. The counters, failure flag and
 * atomic flags are module-level state shared by every caller, and resetOfflineState clears them at
 * the end of each offline run.
 */
package com.obnevio.ralverix.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.core.database.getIntOrNull
import androidx.core.database.getLongOrNull
import androidx.core.database.getStringOrNull
import ble.PenAgent
import com.obnevio.rxbus.RxBus as EventBus
import app.callback.ProgressListener
import com.evernote.AppPrefs
import com.obnevio.ralverix.data.BaseDataBase
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.velvitra.dbhelper.DbSubscriber
import com.obnevio.everheadset.tts.TtsSource
import com.obnevio.everhub.fragment.RalveRixDataLoader as GetPenNoteBookBeanObservable
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.feedback.RalveRixFeedbackManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.ralverix.util.SyncOfflineDotDataManager
import offline.OfflineEventType
import extensions.toBoolean
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import logging3.Timber as AppLogger
import org.jetbrains.anko.AnkoLogger
import app.task.RenameNotebookObservable
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * A singleton, so every caller shares the counters, buffers and flags below. Only offlineDataList
 * and the two AtomicBoolean flags are built for use from several threads.
 */
object RalveRixNotebookDatabase : BaseDataBase(), AnkoLogger {
    /**
     * Only set, read and zeroed through the accessors and resetOfflineState. Nothing in this
     * object uses the value.
     */
    private var syncPageCount = 0
    /**
     * Raised once for each addOfflineDot call. It is logged and tracked near the end of
     * insertOfflineData, then reset to 0 by resetOfflineState.
     */
    private var receivedCount = 0 //接收成功的离线点数

    /**
     * Set to false at the start of each offline insert run and to true by that run's listener when
     * onResult fires. It is checked right after the patch write to choose the failure exit.
     */
    private var insertFailed = false //插入失败

    //暂时保存点阵数据的变量
    private var pendingDotList: ArrayList<RalveRixDotData>? = null
    /**
     * Counts dots since the last sync restart, not since the last flush. Clearing the buffer on a
     * type 2 dot leaves this count unchanged.
     */
    private var pendingDotCount = 0

    /**
     * The synchronizedList wrapper serializes the single add and clear calls made from different
     * threads.
     */
    private val offlineDataList = Collections.synchronizedList(mutableListOf<RalveRixDotData>())

    /**
     * Starts as true. The insert worker polls it every 300 ms and only goes on once it reads true.
     * Other code changes it through getReadyFlag.
     */
    private val readyFlag = AtomicBoolean(true)
    /**
     * Allows one offline insert run at a time. insertOfflineData moves it from false to true with
     * compareAndSet, and resetOfflineState clears it on both the success exit and the failure
     * exit.
     */
    private val insertingFlag = AtomicBoolean(false)

    fun setSyncPageCount(count : Int){
        syncPageCount = count
    }

    /**
     * 按页写入离线打点数据到patch文件，写入后清空离线数据列表
     */
    fun writeOfflineDataToPatch(
        strBuilder: StringBuilder,
        mProgressListener: ProgressListener?
    ) {
        // Any exception from grouping, writing or the feedback log is caught here. It is logged
        // and passed to the listener's onResult. The clear at the end is then skipped, so the list
        // keeps its dots until resetOfflineState runs.
        runCatching {
            // With an empty list this only writes a log line. No patch file is touched.
            if (offlineDataList.isNullOrEmpty()) {
                appendLog(strBuilder, "开始写入离线数据到patch文件 数据为空", null)
            } else {
                appendLog(
                    strBuilder,
                    "开始写入离线数据到patch文件 数据总量" + offlineDataList.size,
                    null
                )
                //按照页面分组
                val offlineGroupData = offlineDataList.groupBy { "${it.notebook}_${it.pageGuid.takeUnless { g -> g.isNullOrEmpty() } ?: it.page }" }
                appendLog(strBuilder, "离线数据分组:${offlineGroupData.keys.joinToString()}", null)
                if (offlineGroupData.isNotEmpty()) {
                    //按照页面写入patch文件
                    offlineGroupData.entries.forEach { dotList ->
                        val dotData = dotList.value.first()
                        appendLog(strBuilder, "======= 开始写页 ${dotList.key} 数量:${dotList.value.size} =======", null)
                        // The first dot of each group supplies the notebook, page and pageGuid for
                        // the callback and the feedback log, while writeDotsToPatch receives the
                        // whole group. The caller's listener is handed to each page's
                        // NotebookPageWriteCallback as well.
                        DotFileManager.writeDotsToPatch(dotList.value, NotebookPageWriteCallback(dotData, strBuilder, dotList, mProgressListener))
                        // Creates the feedback manager on first use with a double-checked lock on
                        // its class object, so that concurrent callers set only one instance.
                        if (RalveRixFeedbackManager.getInstance() == null) {
                            synchronized(RalveRixFeedbackManager::class.java) {
                                if (RalveRixFeedbackManager.getInstance() == null) {
                                    RalveRixFeedbackManager.setInstance(RalveRixFeedbackManager())
                                }
                            }
                        }
                        // Sends the whole accumulated log, so the log saved for a later page also
                        // holds the lines of the pages written before it.
                        RalveRixFeedbackManager.getInstance()!!.saveOfflineLog(strBuilder.toString(), dotData.notebook, dotData.page, dotData.pageGuid)
                    }
                }
                // Reached only after every group has been written without throwing.
                offlineDataList.clear()
            }
        }.onFailure { e ->
            appendLog(strBuilder, "======= 写入页失败  $e", mProgressListener)
        }
    }

    /**
     * 添加点阵数据，等待写入patch文件
     */
    fun addDotData(
        dotData: RalveRixDotData,
        isStopWrite: Boolean = false
    ) {
        // The buffer is created on the first dot and reused after that. A flush clears it rather
        // than replacing it.
        if (pendingDotList == null) {
            pendingDotList = ArrayList()
        }
        pendingDotList!!.add(dotData)
        pendingDotCount++
        if (pendingDotCount >= 5000 && !isStopWrite) {
            // Once 5000 dots have been counted, sync restarts and the count returns to 0. When
            // isStopWrite is true the restart is skipped and the count keeps growing, so the next
            // call without isStopWrite triggers it.
            RalveRixSyncManager.restartSync()
            pendingDotCount = 0
        }
        // A dot with type 2 flushes the whole buffer, including this dot, to the patch file and
        // then touches the page's timestamp row.
        if (dotData.type == 2) {
            // 按页写入
            val dotList = ArrayList<RalveRixDotData>()
            // The copy gives writeDotsInPatch its own list, so later adds to the shared buffer
            // cannot change what is being written.
            dotList.addAll(pendingDotList!!)
            pendingDotList!!.clear()
            DotFileManager.writeDotsInPatch(dotList, null)
            // Passes 0L as the timestamp. The bare subscribe() relies on onErrorReturn in that
            // method to turn errors into false, and the work runs on the io scheduler.
            insertOrUpdateNoteBookPageLatestTime(
                dotData.notebook,
                dotData.page,
                dotData.pageGuid,
                0L
            ).subscribe()
        }
    }

    /**
     * Each message goes to three places: the builder with a trailing newline, the logger with a
     * prefix, and the listener's onResult when a listener is given. In insertOfflineData, that
     * onResult call is what marks the run as failed.
     */
    private fun appendLog(strBuilder: StringBuilder, content: String, progressListener: ProgressListener? = null) {
        val text = "$content\n"
        strBuilder.append(text)
        AppLogger.i { "【离线数据】$content" }
        progressListener?.onResult(content)
    }

    /**
     * 查询指定笔记本某一页的点阵数据
     */
    @JvmStatic
    fun queryCurrentNotebookPageIdData(notebookGuid: String, pageId: Int, pageGuid: String?) : Observable<ArrayList<RalveRixDotData>>{
        // readPageDots receives the emitter and is responsible for emitting the page's dots. Any
        // error is logged and replaced by an empty list, so subscribers never receive onError. No
        // scheduler is set, so the work runs on the subscribing thread.
        return Observable.create<ArrayList<RalveRixDotData>> { emitter ->
            DotFileManager.readPageDots(pageId, pageGuid, notebookGuid, emitter)
        }.doOnError {
            AppLogger.e(it) { "queryCurrentNotebookPageIdDataObservable $notebookGuid $pageGuid $pageId doOnError" }
        }.doOnTerminate {
            AppLogger.i { "queryCurrentNotebookPageIdDataObservable $notebookGuid $pageGuid $pageId doOnTerminate" }
        }.onErrorReturn {
            AppLogger.e(it) { "queryCurrentNotebookPageIdDataObservable $notebookGuid $pageGuid $pageId onErrorReturn" }
            arrayListOf<RalveRixDotData>()
        }
    }

    fun queryPageIdData(notebookGuid: String, pageId: Int, pageGuid: String?, isSorted : Boolean = false): Observable<ArrayList<RalveRixDotData>> {
        // isSorted is passed through to QueryDotsSubscriber. Errors become an empty list with no
        // logging.
        return Observable.create(QueryDotsSubscriber(pageId, pageGuid, isSorted, notebookGuid) as ObservableOnSubscribe<ArrayList<RalveRixDotData>>)
            .doOnError {
            }
            .onErrorReturn {
                ArrayList<RalveRixDotData>()
            }
    }

    /**
     * 删除页前把它的前后页互相连接起来
     */
    private fun updateLinkedPages(
        notebookGuid: String,
        pageGuid: String,
        values: ContentValues,
        db: SQLiteDatabase
    ) {
        // Returns the previous and next guids of the page being removed. For a chain A, B, C with
        // B removed, A.next becomes C and C.pre becomes A. The removed page's own link columns are
        // not changed here.
        val prePage = NotebookPageDao.queryPrePostPageGuids(notebookGuid, pageGuid)
        val prePageGuid = prePage?.first
        val nextPageGuid = prePage?.second
        val hasPrePageGuid = prePageGuid != null
        val hasNextPageGuid = nextPageGuid != null
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::Page::  updateLinkedPage pageGuid::$pageGuid ;prePageGuid::$prePageGuid ;nextPageGuid::$nextPageGuid ")
        }
        // Both neighbours exist, so they are linked to each other. values is cleared before each
        // fill because the caller's ContentValues is reused for every update.
        if (hasPrePageGuid && hasNextPageGuid) {
            values.clear()
            values.put("next_page_guid", nextPageGuid)
            updatePageRow(db, values, notebookGuid, prePageGuid)
            values.clear()
            values.put("pre_page_guid", prePageGuid)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "RALVERIX::Page:: update prepage:$prePageGuid  nextpage:$nextPageGuid  ")
            }
            updatePageRow(db, values, notebookGuid, nextPageGuid)
        } else if (hasPrePageGuid && !hasNextPageGuid) {
            values.clear()
            values.putNull("next_page_guid")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "RALVERIX::Page:: update pre page's : $prePageGuid  next page null  ")
            }
            updatePageRow(db, values, notebookGuid, prePageGuid)
        } else if (!hasPrePageGuid && hasNextPageGuid) {
            values.clear()
            values.putNull("pre_page_guid")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "RALVERIX::Page:: update next page's $nextPageGuid pre page null  ")
            }
            updatePageRow(db, values, notebookGuid, nextPageGuid)
        } else if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::Page:: pageGuid::$pageGuid is only page  ")
        }
    }

    private fun updatePageRow(
        db: SQLiteDatabase,
        values: ContentValues,
        notebookGuid: String?,
        pageGuid: String?
    ) {
        // Matches one page by both guid and notebook. The argument array follows the order of the
        // placeholders: page guid first, then notebook guid.
        db.update(
            "ralverix_notebook_page",
            values,
            "page_guid=? AND notebook_guid=? ",
            arrayOf(pageGuid, notebookGuid)
        )
    }

    fun isInsertFailed(): Boolean {
        return insertFailed
    }

    fun getSyncPageCount(): Int {
        return syncPageCount
    }

    fun getReceivedCount(): Int {
        return receivedCount
    }

    fun appendLogWithCallback(logStr: StringBuilder, content: String, mProgressListener: ProgressListener?) {
        appendLog(logStr, content, mProgressListener)
    }

    /**
     * Called on both exits of the insert worker. Clearing insertingFlag here is what allows the
     * next insertOfflineData call to start a run.
     */
    fun resetOfflineState() {
        receivedCount = 0
        syncPageCount = 0
        offlineDataList.clear()
        insertingFlag.set(false)
    }

    fun setInsertFailed(insertFailed: Boolean) {
        this.insertFailed = insertFailed
    }

    /**
     * 修改某个笔记本的名称
     */
    fun renameNoteBook(noteBookGuid: String, newNoteBookName: String): Observable<Boolean> {
        // The rename itself is done by RenameNotebookObservable. This wrapper only adds the
        // logging of a failure.
        return Observable.create(RenameNotebookObservable(newNoteBookName, noteBookGuid) as ObservableOnSubscribe<Boolean>)
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::changeNoteBookName::修改笔记本的名称，失败::$it")
                }
                null
            }
    }


    fun addOfflineDot(dotData: RalveRixDotData) {
        // Counts every dot received, including dots that a failed run later discards.
        receivedCount++
        offlineDataList.add(dotData)
    }

    /**
     * Relinking the neighbours (only when needUpdate is true), deleting the row and removing the
     * page file happen in that order inside one transaction. With needUpdate false, the neighbours
     * keep their links to the removed guid.
     */
    fun deleteLocalPage(nbGuid: String, pageGuid: String, needUpdate: Boolean) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        val values = ContentValues()
        if (needUpdate) {
            updateLinkedPages(
                nbGuid,
                pageGuid, values, db
            )
        }
        db.delete(
            "ralverix_notebook_page",
            "page_guid=? AND notebook_guid=? ",
            arrayOf(pageGuid, nbGuid)
        )
        // The file removal is not part of the SQLite transaction.
        DotFileManager.deletePageFile(nbGuid, pageGuid)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::CRUD::  deleteLoalPage：$nbGuid ;pageGuid:$pageGuid")
        }
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * 删除某个笔记本
     */
    fun deleteNoteBook(penId: Int, noteBookGuid: String): Observable<Boolean> {
        // Deletion is done by NoteBookUpdateSubscriber with the pen id. Errors are logged here.
        return Observable.create(NoteBookUpdateSubscriber(noteBookGuid, penId))
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::deleteNoteBook::删除笔记本，失败::$it")
                }
                null
            }
    }

    /**
     * 查询笔记本列表
     */
    fun queryNoteBooks(sql: String): ArrayList<RalveRixNoteBookBean> {
        // Runs the caller's full SQL, so its result columns must include notebookGuid, name,
        // cover, createTimestamp, updateTimestamp, is_active and is_local_new_book, named exactly
        // like that.
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        db.beginTransaction()
        val cursor = db.rawQuery(sql, null)
        val notebookList: ArrayList<RalveRixNoteBookBean> = ArrayList()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // A row whose read throws is logged and skipped. The finally block still moves the
                // cursor, so the loop cannot get stuck on that row.
                try {
                    val data = RalveRixNoteBookBean()
                    data.notebookGuid = cursor.getStringOrNull(cursor.getColumnIndex("notebookGuid")) ?: ""
                    data.name = cursor.getString(cursor.getColumnIndex("name"))
                    data.cover = cursor.getInt(cursor.getColumnIndex("cover"))
                    data.createTimestamp = cursor.getString(cursor.getColumnIndex("createTimestamp"))
                    data.updateTimestamp = cursor.getString(cursor.getColumnIndex("updateTimestamp"))
                    val needDisplay =
                        cursor.getString(cursor.getColumnIndex("is_active")) == "1"
                    data.isActive = needDisplay
                    // A null is_local_new_book is read as false.
                    data.isNewLocalBook = cursor.getIntOrNull(cursor.getColumnIndex("is_local_new_book"))?.toBoolean() ?: false
                    // Rows with an empty guid are dropped. A kept row that is active is also
                    // registered with NotebookBindingManager under its cover, so this query has a
                    // binding side effect.
                    if (!TextUtils.isEmpty(data.notebookGuid)) {
                        notebookList.add(data)
                        if (data.isActive) {
                            NotebookBindingManager.addBindNoteBook(data.cover, data.notebookGuid)
                        }
                    }
                } catch (e: Exception) {
                    Logger.log(4, null, e, null)
                } finally {
                    cursor.moveToNext()
                }
            }
        }
        cursor.close()
        db.setTransactionSuccessful()
        db.endTransaction()
        return notebookList
    }

    /**
     * 根据GUID获取笔记本
     */
    fun getNoteBookBeanFromGuid(noteBookGuid: String): Observable<RalveRixNoteBookBean> {
        // The 0 argument is passed to the loader unchanged. Errors are logged.
        return Observable.create(GetPenNoteBookBeanObservable(noteBookGuid, 0) as ObservableOnSubscribe<RalveRixNoteBookBean>)
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::getPenNoteBookBeanFromGuid::获取当前绑定的本GUID，失败::$it")
                }
                null
            }
    }

    /**
     * 查询所有笔记本
     */
    val allNoteBooks: Observable<ArrayList<RalveRixNoteBookBean>>
        get() = Observable.create(NoteBookListSubscriber as ObservableOnSubscribe<ArrayList<RalveRixNoteBookBean>>)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(ArrayList())

    /**
     * 添加页
     */
    fun insertPage(noteBookGuid: String, pageId: String, pageGuid: String, isLocalNew: Boolean, latestTimeStamp : Long?) {
        // An empty guid is ignored and nothing is written.
        if (pageGuid.isEmpty()) return
        // The last page is looked up before the transaction opens. The new page is appended after
        // it: for a last page P and a new page N, N.pre becomes P and P.next becomes N. With no
        // pages, preGuid is null and no neighbour is updated.
        val preGuid: String? = NotebookPageDao.queryEverBoardLastPage(noteBookGuid)
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        val values = ContentValues()
        values.put("notebook_guid", noteBookGuid)
        values.put("page_id", pageId)
        values.put("page_guid", pageGuid)
        values.put("pre_page_guid", preGuid)
        // A new page starts with latest_timestamp 0. Its rotation comes from the rotation
        // preference rather than from a parameter.
        values.put("latest_timestamp", 0L)
        values.put("latest_meta_info_timestamp", latestTimeStamp)
        values.put("latest_execute_r_dot_update_timestamp", 0L)
        values.put("is_local_new_page", isLocalNew)
        values.put("is_delete", 0)
        values.put("rotation_type", AppPrefs.penEverBoardRotation.value)
        db.insert(
            "ralverix_notebook_page",
            null,
            values
        )
        if (preGuid != null) {
            values.clear()
            values.put("next_page_guid", pageGuid)
            db.update(
                "ralverix_notebook_page",
                values,
                "page_guid=? AND notebook_guid=? ",
                arrayOf(preGuid, noteBookGuid)
            )
        }
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Inserts a row with the given links and does not update any neighbour, so the caller must
     * keep the chain consistent. page_id is always 0 and is_local_new_page is always false.
     */
    fun insertPageRow(
        notebookGuid: String?,
        pageGuid: String,
        preGuid: String?,
        nextGuid: String?,
        latestTimeStamp: Long?,
        rotationType: Int
    ) {
        if (pageGuid.isEmpty()) return
        val pageId = 0
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        val values = ContentValues()
        values.put("notebook_guid", notebookGuid)
        values.put("page_id", pageId)
        values.put("page_guid", pageGuid)
        values.put("pre_page_guid", preGuid)
        values.put("next_page_guid", nextGuid)
        values.put("latest_timestamp", 0L)
        values.put("latest_meta_info_timestamp", latestTimeStamp)
        values.put("latest_execute_r_dot_update_timestamp", 0L)
        values.put("is_local_new_page", false)
        // pageId is 0 here, so the row is stored as not deleted.
        values.put("is_delete", pageId)
        values.put("rotation_type", rotationType)
        db.insert(
            "ralverix_notebook_page",
            null,
            values
        )

        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * 插入或者更新笔记本页面的最新时间戳
     */
    fun insertOrUpdateNoteBookPageLatestTime(noteBookGuid: String, pageId: Int, pageGuid: String?, latestTimeStamp: Long): Observable<Boolean> {
        // The save runs on the io scheduler and its result is delivered on the main thread. Any
        // error becomes false.
        return Observable.create(NoteBookSaveSubscriber(noteBookGuid, pageId, pageGuid, latestTimeStamp))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::insertOrUpdateNoteBookPageLatestTime::更新笔记本点阵时间戳失败::$it")
                }
                false
            }
    }

    /**
     * 异步执行查询
     */
    fun <T> asyncQuery(queryBlock: () -> T): Observable<T> {
        // The block is run by QueryBlockSubscriber. Errors are logged.
        return Observable.create(QueryBlockSubscriber(queryBlock) as ObservableOnSubscribe<T>)
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::AsyncDbQuery失败::$it")
                }
                null
            }
    }

    fun getReadyFlag(): AtomicBoolean {
        return readyFlag
    }

    fun getInsertingFlag(): AtomicBoolean {
        return insertingFlag
    }

    /**
     * 查询笔记本命中的页数
     */
    fun queryNoteBookPageLatestTime(noteBookGuid: String): Observable<String> {
        // Builds the observable from DbSubscriber with the arguments noteBookGuid and 1, and it
        // emits a String.
        return Observable.create(DbSubscriber(noteBookGuid, 1) as ObservableOnSubscribe<String>)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::queryNoteBookPageLatestTime::查询笔记本命中的页数失败::$it")
                }
                null
            }
    }

    /**
     * 查询笔记本是否是本地创建的，以及笔记本名称
     */
    fun queryNoteBookLocalNewAndName(notebookGuid: String?): Pair<Boolean, String> {
        // Starts from (false, ""). Each row overwrites the result, so the last row wins.
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        var result = Pair(false, "")
        // A null guid becomes the text "null" through toString(), so only a row stored with that
        // exact text can match.
        val cursor = db.rawQuery(
            "SELECT is_local_new_book,name FROM ralverix_notebook WHERE notebookGuid=?",
            arrayOf(notebookGuid.toString())
        )
        // 逐行读取是否本地新建和名称
        val cursorReaderLambda: (Cursor) -> Unit = { cur ->
            val isLocalNewInt = cur.getIntOrNull(0)
            val name = cur.getStringOrNull(1)
            result = Pair(isLocalNewInt?.toBoolean() ?: false, name ?: "")
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // A row that fails to read is logged and skipped, and the previous result is kept.
                runCatching { cursorReaderLambda(cursor) }.onFailure {
                    if (Logger.isLoggable(5, null)) {
                        Logger.log(5, null, it, "RALVERIX::loopCursor failure")
                    }
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return result
    }

    /**
     * 查询笔记本的页数据
     */
    fun queryNoteBookPageData(noteBookGuid: String): Observable<ArrayList<RalveRixNoteBookPageBean>> {
        // The page list comes from TtsSource with the arguments noteBookGuid and 1. Errors give an
        // empty list.
        return Observable.create(TtsSource(noteBookGuid, 1) as ObservableOnSubscribe<ArrayList<RalveRixNoteBookPageBean>>)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::queryNoteBookPageData::查询当前笔记本的页数的数据失败::$it")
                }
                ArrayList()
            }
    }

    /**
     * 查询笔记本命中的页数
     */
    fun queryNoteBookPageCount(noteBookGuid: String): Observable<Int> {
        // The count comes from QuerySubscriber with the arguments noteBookGuid and 0. Errors are
        // logged.
        return Observable.create(QuerySubscriber(noteBookGuid, 0) as ObservableOnSubscribe<Int>)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::queryNoteBookPageLatestTime::查询笔记本命中的页数失败::$it")
                }
                null
            }
    }

    /**
     * 查询笔记本页的点阵时间戳
     */
    fun queryNoteBookPageLatestTimestamp(
        noteBookGuid: String, penId: Int, pageGuid: String?
    ): Observable<Long> {
        // Errors are logged and turned into -1L.
        return Observable.create(NoteBookQuerySubscriber(noteBookGuid, penId, pageGuid) as ObservableOnSubscribe<Long>)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::queryNoteBookPageLatestTime::查询笔记本点阵时间戳失败::$it")
                }
                -1L
            }
    }

    /**
     * sql is appended right after the notebook filter, so it must start with whitespace, for
     * example " AND is_delete=0" or " ORDER BY page_id".
     */
    fun queryPageList(noteBookGuid: String, sql: String?): ArrayList<RalveRixNoteBookPageBean> {
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        val cursor =
            db.rawQuery("SELECT * from ralverix_notebook_page WHERE notebook_guid=?" + sql, arrayOf(noteBookGuid))
        val pageBeans: ArrayList<RalveRixNoteBookPageBean> = ArrayList()
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val pageBean = RalveRixNoteBookPageBean()
                val notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"))
                pageBean.notebookGuid = notebookGuid
                val pageId = cursor.getInt(cursor.getColumnIndex("page_id"))
                pageBean.pageId = pageId
                val timeStamp =
                    cursor.getLong(cursor.getColumnIndex("latest_timestamp"))
                pageBean.latestTimeStamp = timeStamp
                val latestMetaInfoTime =
                    cursor.getColumnIndex("latest_meta_info_timestamp")
                pageBean.latestMetaInfoTime =
                    cursor.getLongOrNull(latestMetaInfoTime) ?: 0L
                val latestServerTime =
                    cursor.getColumnIndex("latest_execute_r_dot_update_timestamp")
                pageBean.latestServerDotUpdateTime =
                    cursor.getLongOrNull(latestServerTime) ?: 0L
                val pageGuid = cursor.getColumnIndex("page_guid")
                pageBean.pageGuid = cursor.getStringOrNull(pageGuid)
                val prePageGuid = cursor.getColumnIndex("pre_page_guid")
                pageBean.prePageGuid = cursor.getStringOrNull(prePageGuid)
                val nextPageGuid = cursor.getColumnIndex("next_page_guid")
                pageBean.nextPageGuid = cursor.getStringOrNull(nextPageGuid)
                val isDeleted = cursor.getColumnIndex("is_delete")
                pageBean.isDelete =
                    cursor.getIntOrNull(isDeleted)?.toBoolean() ?: false
                val isLocalNewPage = cursor.getColumnIndex("is_local_new_page")
                pageBean.isLocalNewPage =
                    cursor.getIntOrNull(isLocalNewPage)?.toBoolean() ?: false
                val rotationType = cursor.getInt(cursor.getColumnIndex("rotation_type"))
                pageBean.degreeRotation = rotationType
                var isExist = false
                // A row with no guid of its own (a null guid, or a guid equal to its page id)
                // merges into any earlier bean with the same page id, which keeps the larger
                // latest timestamp. For example, (page 3, guid null, 100) followed by (page 3,
                // guid "3", 200) gives one bean with 200. Rows that have a real guid are always
                // added.
                for (pageListBean in pageBeans) {
                    //没有pageGuid或pageGuid就是页码时，按页码去重并保留较新的时间戳
                    if ((pageBean.pageGuid == null || pageBean.pageGuid == pageBean.pageId.toString()) && pageBean.pageId == pageListBean.pageId) {
                        isExist = true
                        if (pageBean.latestTimeStamp > pageListBean.latestTimeStamp) {
                            pageListBean.latestTimeStamp = pageBean.latestTimeStamp
                        }
                    }
                }
                if (!isExist) {
                    pageBeans.add(pageBean)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return pageBeans
    }

    fun queryRotationType(nbGuid: String, pageGuid: String): Int {
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        val cursor = db.rawQuery(
            "SELECT * from ralverix_notebook_page WHERE notebook_guid=? AND page_guid=? ",
            arrayOf(nbGuid, pageGuid)
        )
        // Gives 0 when no row matches. The loop reads only the first matching row and then breaks.
        var rotationType = 0
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                rotationType = cursor.getInt(cursor.getColumnIndex("rotation_type"))
                break
            }
        }
        cursor.close()
        return rotationType

    }

    fun queryRotationTypeByKey(
        notebookGuid: String?, pageGuid: String, isGuid: Boolean
    ): Int {
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        // isGuid picks the column. When isGuid is false, the pageGuid argument must hold the page
        // number as text.
        val cursor = db.rawQuery(
            "SELECT * from ralverix_notebook_page WHERE notebook_guid=? AND " + (if (isGuid) "page_guid" else "page_id") + "=? ",
            arrayOf(notebookGuid.toString(), pageGuid)
        )
        var rotationType = 0
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                rotationType = cursor.getInt(cursor.getColumnIndex("rotation_type"))
                break
            }
        }
        cursor.close()
        return rotationType

    }

    fun resetPageDotsUnloadStatus(): Observable<Boolean> {
        // PendingPageDotUpdater does the work. Errors become false, and the work is subscribed on
        // the io scheduler.
        return Observable.create(PendingPageDotUpdater)
            .onErrorReturn {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "RALVERIX::resetPageDotsUnloadStatus::查询笔记本页表中的时间戳是0参数失败::$it")
                }
                false
            }
            .subscribeOn(Schedulers.io())
    }

    fun insertOfflineData(mProgressListener: ProgressListener?) {
        val strBuilder = StringBuilder()
        // A call made while another run is active returns at once without logging. Each run gets
        // its own log builder.
        if (insertingFlag.compareAndSet(false, true)) {
            appendLog(strBuilder, "============== 离线数据插入开始 ==============", null)
            // The packet total reported by the pen agent is logged before the wait for the receive
            // to finish.
            val agent = PenAgent.getInstance(Evernote.getInstance())
            appendLog(strBuilder, "笔中离线数据 offlineNum:${agent.totalPackets}", null)
            thread {
                setInsertFailed(false)
                // Waits with no timeout. The worker stays here until the ready flag reads true.
                while (!getReadyFlag().get()) {
                    Thread.sleep(3_00L) // 等待离线数据接收完毕
                }
                appendLog(
                    strBuilder,
                    "离线数据接收完毕:offlineReceiveSuccessCount:${getReceivedCount()} 开始写入数据",
                    null
                )

                // This listener's onResult marks the run as failed. writeOfflineDataToPatch calls
                // it when it catches an exception, and it is also handed to each page's write
                // callback.
                writeOfflineDataToPatch(strBuilder, object : ProgressListener {
                    override fun onStarted() {
                        appendLog(strBuilder, "离线数据写入patch文件成功", null)
                    }

                    override fun onResult(error: String) {
                        appendLog(strBuilder, "离线数据插入失败，reason:$error", null)
                        setInsertFailed(true)
                    }
                })
                // On failure the worker resets its state and exits. The caller's listener gets no
                // call and no event is posted.
                if (isInsertFailed()) {
                    appendLog(strBuilder, "离线数据插入失败，退出离线数据逻辑！", null)
                    resetOfflineState()
                    return@thread
                }
                // The caller's onStarted is used as the success signal.
                mProgressListener?.onStarted()
                appendLog(strBuilder, "============== 离线数据插入完成 ==============", null)
                // The tracked count is read before resetOfflineState zeroes it at the end.
                Tracker.trackEvent("yx_pen", "offline", "data", getReceivedCount().toString())
                EventBus.getDefault().post(RalveRixRxBusBean("ralverix_sync_download_done", 0))
                // The dot data is dumped to a file only when offline-at-home is enabled and the
                // pen was connected by hand. The file name is the local time as year-month-day
                // hour:minute:second followed by ".json".
                if (RalveRixOfflineController.isHomeOfflineEnabled && RalveRixOfflineController.hasManuallyConnectedRalveRix()) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()) + ".json"
                    if (SyncOfflineDotDataManager.writeOfflineDotDataToFile(format)) {
                        // The file name is stored only when no cache file name is recorded yet, so
                        // an earlier name is kept.
                        if (RalveRixOfflineController.cacheInfo.fileName.isEmpty()) {
                            RalveRixOfflineController.saveCacheInfo("SYNC_OFFLINE_DATA_END", format)
                        }
                        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_END)
                    } else {
                        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_ERROR)
                    }
                }
                // Runs last, which clears the counters, the list and the inserting flag so the
                // next run can start.
                resetOfflineState()
            }
        }
    }

    /**
     * 删除笔记本及其页和点阵数据
     */
    fun deleteNoteBookData(noteBookGuid: String, penId: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::syncDeleteNoteBook::删除笔记本，noteBookGuid::$noteBookGuid")
        }
        // If any step throws, the transaction ends without success and the three table deletes
        // roll back. The binding and file steps are outside SQLite and are not undone.
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        try {
            db.delete("ralverix_notebook", "notebookGuid=?", arrayOf(noteBookGuid))
            db.delete("ralverix_notebook_page", "notebook_guid=?", arrayOf(noteBookGuid))
            db.delete("ralverix_dots", "notebook_id=?", arrayOf(noteBookGuid))

            NotebookBindingManager.clearBindNoteBookOnDelete(penId, noteBookGuid)
            DotFileManager.deleteNoteFile(noteBookGuid)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * 插入或更新页表格中的 latest_timestamp 的时间戳
     */
    fun updateOrInsertPageLatestTime(
        noteBookGuid: String,
        pageId: Int,
        pageGuid: String?,
        latestTimeStamp: Long,
        rotationType: Int = -1
    ) {
        // An empty notebook guid makes the whole call a no-op.
        if (!TextUtils.isEmpty(noteBookGuid)) {
            val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            // The row key is chosen this way: a non-empty guid that differs from the page number
            // selects page_guid, and anything else selects page_id. For example, page 5 with guid
            // "5" or null uses page_id=5, while page 5 with guid "x9" uses page_guid=x9.
            val cursor = db.rawQuery(
                "SELECT * from ralverix_notebook_page WHERE notebook_guid=? AND "
                        + if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) {
                    "page_guid=?"
                } else {
                    "page_id=?"
                },
                arrayOf(noteBookGuid, if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) pageGuid else pageId.toString())
            )
            // Holds the highest latest_timestamp among the matching rows. It stays -1 when no row
            // matches.
            var maxVersionTimestamp: Long = -1
            val moveToFirst = cursor.moveToFirst()
            if (moveToFirst) {
                while (!cursor.isAfterLast) {
                    val version =
                        cursor.getLong(cursor.getColumnIndex("latest_timestamp"))
                    if (version > maxVersionTimestamp) {
                        maxVersionTimestamp = version
                    }
                    cursor.moveToNext()
                }
            }
            cursor.close()
            // Only a strictly newer timestamp is written. For example, a stored 1000 with an
            // incoming 900 changes no timestamp.
            if (latestTimeStamp > maxVersionTimestamp) {
                db.beginTransaction()
                if (maxVersionTimestamp == -1L) {
                    // With no existing row, a row is inserted only under the page_id key. A real
                    // guid with no row opens and commits an empty transaction.
                    if (pageGuid.isNullOrEmpty() || pageId.toString() == pageGuid) {
                        //插入数据，只指定pageId
                        val values = ContentValues()
                        values.put("notebook_guid", noteBookGuid)
                        values.put("page_id", pageId)
                        values.put("latest_timestamp", latestTimeStamp)
                        // -1 means the rotation is left unchanged. A new row then gets no
                        // rotation_type value from this call.
                        if (rotationType != -1) {
                            values.put("rotation_type", rotationType)
                        }
                        db.insert("ralverix_notebook_page", null, values)
                        AppLogger.i { "insert LATEST_TIMESTAMP $noteBookGuid $pageGuid $pageId time:$latestTimeStamp" }
                    }
                } else {
                    //更新数据，按pageGuid或pageId定位
                    val values = ContentValues()
                    if (rotationType != -1) {
                        values.put("rotation_type", rotationType)
                    }
                    values.put("latest_timestamp", latestTimeStamp)
                    // Every row matching the key is updated to the new timestamp.
                    db.update(
                        "ralverix_notebook_page",
                        values,
                        "notebook_guid =? AND " + (if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) "page_guid" else "page_id") + "=?",
                        arrayOf(noteBookGuid, if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) pageGuid else pageId.toString())
                    )
                    AppLogger.i { "update LATEST_TIMESTAMP $noteBookGuid $pageGuid $pageId time:$latestTimeStamp" }
                }
                db.setTransactionSuccessful()
                db.endTransaction()
            } else if (maxVersionTimestamp != -1L && rotationType != -1) {
                db.beginTransaction()
                val values = ContentValues()
                values.put("rotation_type", rotationType)
                db.update(
                    "ralverix_notebook_page",
                    values,
                    "notebook_guid =? AND " + (if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) "page_guid" else "page_id") + "=?",
                    arrayOf(noteBookGuid, if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) pageGuid else pageId.toString())
                )
                db.setTransactionSuccessful()
                db.endTransaction()
            }
        }
    }

    /**
     * 查询页的最新点阵时间戳，没有记录返回-1，笔记本GUID为空的记录返回Long.MAX_VALUE
     */
    fun queryPageLatestTimestamp(noteBookGuid: String?, pageId: Int, pageGuid: String?): Long {
        val db = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        // The key is chosen as in updateOrInsertPageLatestTime. A null notebook guid is sent as
        // the text "null".
        val cursor = db.rawQuery(
            "SELECT * from ralverix_notebook_page WHERE notebook_guid=? AND "
                    + if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) {
                "page_guid=?"
            } else {
                "page_id=?"
            },
            arrayOf(noteBookGuid.toString(), if (pageGuid.isNullOrEmpty().not() && pageId.toString() != pageGuid) pageGuid else pageId.toString())
        )
        var maxVersionTimestamp: Long = -1
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val version = cursor.getLong(cursor.getColumnIndex("latest_timestamp"))
                if (version > maxVersionTimestamp) {
                    maxVersionTimestamp = version
                }
                // A row whose notebook_guid is empty forces Long.MAX_VALUE, and nothing later can
                // lower it. Because of the filter, this happens only when noteBookGuid is itself
                // empty.
                if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("notebook_guid")))) {
                    maxVersionTimestamp = Long.MAX_VALUE
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return maxVersionTimestamp
    }

    /**
     * 更新笔记本的激活状态
     */
    fun setNoteBookActive(noteBookGuid: String, isBind: Boolean) {
        // A single update with no transaction. Only binding (isBind true) refreshes
        // updateTimestamp, which is stored as a text count of milliseconds.
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val values = ContentValues()
        values.put("is_active", isBind)
        if (isBind) {
            values.put("updateTimestamp", System.currentTimeMillis().toString())
        }
        val whereClause = "notebookGuid=? "
        val where = arrayOf(noteBookGuid)
        db.update("ralverix_notebook", values, whereClause, where)
    }

    /**
     * 更新笔记本封面
     */
    fun updateNoteBookCover(noteBookGuid: String, cover: Int) {
        // Changes only the cover column. The binding map is refreshed only by the next
        // queryNoteBooks run.
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val values = ContentValues()
        values.put("cover", cover)
        val whereClause = "notebookGuid=? "
        val where = arrayOf(noteBookGuid)
        db.update("ralverix_notebook", values, whereClause, where)
    }

    /**
     * 更新笔记本是否为本地新建
     */
    fun updateNoteBookLocalNew(noteBookGuid: String, isNewLocalBook: Boolean) {
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val values = ContentValues()
        values.put("is_local_new_book", isNewLocalBook)
        val whereClause = "notebookGuid=? "
        val where = arrayOf(noteBookGuid)
        db.update("ralverix_notebook", values, whereClause, where)
    }

    /**
     * 标记本地page为已删除
     */
    fun markPageDeleted(nbGuid: String, pageGuid: String) {
        // A soft delete: the neighbours are relinked first, then the row is kept with is_delete
        // set to 1. The row's own pre and next links keep their old values.
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        val values = ContentValues()
        updateLinkedPages(
            nbGuid, pageGuid, values, db
        )
        // updateLinkedPages leaves link values in the shared ContentValues, so it must be cleared
        // before is_delete is set.
        values.clear()
        values.put("is_delete", 1)
        updatePageRow(
            db, values, nbGuid, pageGuid
        )
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::CRUD:: updateLocalPageDeleted ：$nbGuid ;pageGuid:$pageGuid")
        }
        db.setTransactionSuccessful()
        db.endTransaction()

    }

    /**
     * 更新页旋转角度
     */
    fun updatePageRotation(notebookGuid: String?, pageGuid: String, rotation: Int) {
        // Changes rotation_type on the one page matched by its guid and notebook.
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        db.beginTransaction()
        val values = ContentValues()
        values.clear()
        values.put("rotation_type", rotation)
        updatePageRow(
            db, values, notebookGuid, pageGuid
        )
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "RALVERIX::CRUD:: updateAngleLoalPage ：$notebookGuid ;pageGuid:$pageGuid")
        }
        db.setTransactionSuccessful()
        db.endTransaction()

    }
}
