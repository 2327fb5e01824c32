/*
 * Stores and reads pen dot, notebook and notebook-page rows in the default account's SQLite
 * database, mostly wrapped as RxJava Observables whose errors are turned into fallback values by
 * the handler objects at the end. Live dots can build up in an in-memory cache and are flushed
 * through insertDots, while dots passed to addDot go into a lock-guarded pending list that a
 * single background worker, started by startOfflineThread and kept running while stopFlag is
 * false, writes in batches every 300 ms. Once that worker stops, it shifts the negative stored
 * times of each touched page into real times, records a page row and logs each page. The notebook
 * and page tables track each page's latest timestamp, and resetPageDotsUnloadStatus uses a zero
 * timestamp to mark a page's dots for upload again.
 */
package com.obnevio.ralverix.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.callback.ConnectionCallback
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.feedback.OfflineDotManager
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.ralverix.util.DotTimeRecorder as DotRecorder
import com.obnevio.ralverix.util.PenDotMapper
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

object RalveRixDataBase : BaseDataBase(), AnkoLogger {

    /**
     * Created on first use by cacheDot and emptied each time a dot with type 2 flushes it; it is
     * not guarded by syncLock.
     */
    private var offlineDotCache: ArrayList<RalveRixDotData>? = null
    /**
     * Counts dots cached since the last reset and is reset only when it reaches 5000 on a call
     * that is not immediate.
     */
    private var cachedDotCount = 0

    /**
     * Incremented by addDot outside the lock and only written to the worker's log next to
     * offlineInsertCount.
     */
    private var offlineReceiveCount = 0

    /**
     * Grows by each batch the offline worker hands to insertDotsBatch, whether or not every row
     * was stored.
     */
    private var offlineInsertCount = 0

    /**
     * Filled by addDot and drained by the offline worker; both sides touch it only while holding
     * syncLock.
     */
    private val pendingDots = ArrayList<RalveRixDotData>()
    /**
     * Starts true, so a worker started before a caller sets this to false skips its polling loop
     * and goes straight to the final drain.
     */
    private val stopFlag = AtomicBoolean(true)
    /**
     * Set by compareAndSet in startOfflineThread so that only one worker thread runs at a time,
     * and cleared at the end of a run that succeeds.
     */
    private val offlineStarted = AtomicBoolean(false)
    /**
     * Guards pendingDots and notebookPageKeys between addDot callers and the offline worker.
     */
    private val syncLock = Any()
    /**
     * Distinct (notebook, page) pairs seen by addDot, guarded by syncLock. The offline worker
     * copies them once it finishes and removes only the pairs it processed.
     */
    private val notebookPageKeys = ArrayList<Pair<String, Int>>()

    /**
     * Returns the live flag rather than a copy, so callers start the worker's loop by setting it
     * to false and end it by setting it to true.
     */
    fun getStopFlag(): AtomicBoolean = stopFlag

    /**
     * Writes every dot as one batch and emits true. Subscribing and observing both happen on the
     * io scheduler, and any exception becomes false through CreateDotsErrorHandler.
     */
    fun insertDots(pendingPenDotDataList: List<RalveRixDotData>): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            // Opens a transaction only if none is open on this connection; the commit below then
            // ends whichever transaction is current.
            if (database.inTransaction().not()) {
                database.beginTransaction()
            }
            for (dot in pendingPenDotDataList) {
                val values = PenDotMapper.toContentValues(dot)
                // With CONFLICT_REPLACE, a dot whose key already exists replaces the stored row
                // instead of failing the batch.
                database.insertWithOnConflict("ralverix_dots", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                values.clear()
            }
            database.setTransactionSuccessful()
            database.endTransaction()
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn(CreateDotsErrorHandler::apply)
    }

    /**
     * Inserts or replaces one notebook row in a transaction on the io scheduler and emits on the
     * main thread. Any exception becomes false through SaveNoteBookErrorHandler.
     */
    fun saveNoteBook(bean: RalveRixNoteBookBean): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            if (TextUtils.isEmpty(bean.notebookGuid).not()) {
                val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
                database.beginTransaction()
                // Optional columns are put only when they hold a value. If the insert replaces an
                // existing row, SQLite deletes the old row first, so columns left out take their
                // defaults rather than keeping the old values.
                val values = ContentValues()
                if (TextUtils.isEmpty(bean.name).not()) {
                    values.put("name", bean.name)
                }
                if (TextUtils.isEmpty(bean.notebookGuid).not()) {
                    values.put("notebookGuid", bean.notebookGuid)
                }
                // Stored as the string "1" or "0"; every reader in this object rebuilds isActive
                // by comparing the column with "1".
                values.put("is_active", if (bean.isActive) "1" else "0")

                if (TextUtils.isEmpty(bean.updateTimestamp).not()) {
                    values.put("updateTimestamp", bean.updateTimestamp)
                }
                if (TextUtils.isEmpty(bean.createTimestamp).not()) {
                    values.put("createTimestamp", bean.createTimestamp)
                }
                // A cover of -1 or less counts as unset and is left out of the row.
                if (bean.cover > -1) {
                    values.put("cover", bean.cover)
                }
                //conflict设置成CONFLICT_REPLACE才好用
                database.insertWithOnConflict("ralverix_notebook", null, values, SQLiteDatabase.CONFLICT_REPLACE)

                values.clear()
                database.setTransactionSuccessful()
                database.endTransaction()

                // Saving an active notebook also makes its guid the connect presenter's tag, the
                // same side effect the notebook readers have.
                if (bean.isActive) {
                    RalveRixConnectPresenter.tag = bean.notebookGuid
                }
            }

            // Reached with an empty guid as well, so the caller gets true even though nothing was
            // written.
            emitter.onNext(true)
            emitter.onComplete()
        })
            .onErrorReturn(SaveNoteBookErrorHandler::apply)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Buffers a live dot in memory. A dot of type 2 writes the whole buffer, including that dot,
     * to the database and makes sure its page has a row in the page table.
     */
    fun cacheDot(dot: RalveRixDotData, immediate: Boolean = false) {
        if (offlineDotCache == null) {
            offlineDotCache = ArrayList()
        }
        offlineDotCache!!.add(dot)
        cachedDotCount++

        if (cachedDotCount >= 5000) {
            // At 5000 or more cached dots, a non-immediate call restarts sync and resets the
            // counter; an immediate call leaves the counter at or above 5000, so the next
            // non-immediate call triggers the restart.
            if (!immediate) {
                RalveRixSyncManager.restartSync()
                cachedDotCount = 0
            }
        }

        if (dot.type == 2) {
            val dotList = ArrayList<RalveRixDotData>()
            // Copies the buffer before clearing it because insertDots runs later on an io thread
            // and must not see the list being cleared or refilled.
            dotList.addAll(offlineDotCache!!)
            offlineDotCache!!.clear()

            // Both Observables are subscribed without observers, so their results are ignored; a
            // failed insert only shows up as the logged false from the error handler.
            insertDots(dotList).subscribe()
            // A timestamp of 0 inserts a page row only when none exists yet. For example, a page
            // whose stored maximum is 1200 stays unchanged, while a new page gets a row with 0.
            updatePageLatestTime(dot.notebook, dot.page, 0L).subscribe()
        }
    }

    /**
     * Starts the offline worker thread unless one is already running, in which case the call does
     * nothing and the callback is never invoked. The callback gets onError if an insert or time
     * update fails, otherwise onConnected after every touched page is processed.
     */
    fun startOfflineThread(callback: ConnectionCallback) {
        val log = StringBuilder()
        if (offlineStarted.compareAndSet(false, true)) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX:::isStartOfflineThread $offlineStarted")
            }
            // Every step of the run is appended to the shared log builder, which is saved per page
            // at the end.
            thread {
                var circleOut = false
                val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
                //循环提交
                val offlineDotCallback = object : ConnectionCallback {
                    override fun onConnected() {

                    }

                    // Any failed row or exception in insertDotsBatch lands here; the flag ends the
                    // polling loop after the current sleep.
                    override fun onError(reason: String) {
                        log.append("RALVERIX:::离线数据 插入失败，reason:$reason\n")
                        circleOut = true
                    }
                }
                // Polls every 300 ms while stopFlag is false, moving whatever addDot has queued
                // into the database under syncLock so that no dot is added mid-batch.
                while (!stopFlag.get()) {
                    synchronized(syncLock) {
                        log.append("RALVERIX:::处理离线数据 在同步锁里数量:${pendingDots.size}\n")
                        if (pendingDots.isNotEmpty()) {
                            // insertDotsBatch clears the list it is given, so it receives a copy
                            // and pendingDots is cleared here after the counts are logged.
                            val catchList = ArrayList<RalveRixDotData>()
                            catchList.addAll(pendingDots)
                            //用于未接受完成时，剩余数据的插入
                            if (catchList.isNotEmpty()) {
                                log.append("RALVERIX:::处理离线数据 catchList剩余点插入个数:${catchList.size}\n")
                                insertDotsBatch(database, catchList, offlineDotCallback)
                            }
                            offlineInsertCount += pendingDots.size
                            log.append("RALVERIX:::处理离线数据 插入成功，个数:${pendingDots.size}\n")
                            pendingDots.clear()
                            log.append("RALVERIX:::处理离线数据 清除内存缓存，当前个数:${pendingDots.size}\n")
                        }
                    }
                    // The sleep runs outside the lock so addDot can keep queuing dots; circleOut
                    // is checked only afterwards, so a failure still costs one 300 ms wait.
                    Thread.sleep(300)
                    log.append("RALVERIX:::startOfflineDotDataInsertThread continue\n")
                    if (circleOut) {
                        break
                    }
                }
                //防止在接受到notebook最后一个点
                synchronized(syncLock) {
                    // Drains dots queued after the last poll, including when stopFlag was already
                    // true at start. pendingDots is passed directly because insertDotsBatch clears
                    // it.
                    if (pendingDots.isNotEmpty()) {
                        val remainingCount = pendingDots.size
                        insertDotsBatch(database, pendingDots, offlineDotCallback)
                        log.append("RALVERIX:::离线数据接受完成 剩余数据量${remainingCount}一次插入\n")
                        offlineInsertCount += remainingCount
                    }
                }
                // After a failed insert, the worker reports the error and returns before any page
                // time is rebased or logged.
                if (circleOut) {
                    log.append("RALVERIX:::离线数据 插入失败，退出离线数据逻辑！\n")
                    callback.onError("离线数据 插入失败，退出离线数据逻辑！")
                    info { "RALVERIX:::离线数据 插入失败，退出离线数据逻辑" }
                    return@thread
                }
                log.append("RALVERIX:::offlineReceiveSuccessCount=$offlineReceiveCount and offlineInsertSuccessCount=$offlineInsertCount\n")
                // Copies the page keys under the lock so addDot can keep adding keys while the
                // slow per-page work below runs without the lock.
                val pageKeys = synchronized(syncLock) { ArrayList(notebookPageKeys) }
                for (i in pageKeys.indices) {
                    val notebookId = pageKeys[i].first
                    val pageId = pageKeys[i].second
                    // Timestamp 0 only creates the page row when it is missing and leaves an
                    // existing timestamp alone.
                    updateNotebookPageTime(notebookId, pageId, 0L)
                    log.append("RALVERIX:::startOfflineDotDataInsertThread 插入页码 $pageId\n")

                    // Finds the most negative stored time on this page. The notebook id is bound
                    // as a parameter, while the integer page id is placed into the SQL text.
                    val sql = "SELECT min(CAST(time as integer)) FROM ralverix_dots WHERE notebook_id=? AND page_id=$pageId AND CAST(time as integer)<0"
                    log.append("RALVERIX:::查询页码 =$pageId 的最小时间戳SQL:::$sql\n")
                    val cursor = database.rawQuery(sql, arrayOf(notebookId))
                    // When no dot on the page has a negative time, min() yields NULL, so minTime
                    // ends as 0 and the rebase below is skipped.
                    var minTime = 0L
                    cursor?.apply {
                        while (moveToNext()) {
                            try {
                                minTime = getLong(0)
                            } catch (e: Exception) {
                                log.append("RALVERIX:::离线数据最小时间戳查询失败:::$e \n")
                            }
                        }
                    }
                    cursor.close()
                    // Maps each negative time t to realStartTime - t. For example, with
                    // lastDotTime 1000 and stored times -50 and -10, realStartTime is 951, and the
                    // rows become 1001 and 961, so the most negative time lands at lastDotTime +
                    // 1.
                    if (minTime != 0L) {
                        //快速离线的处理数据情况 写入数据库中
                        val realStartTime: Long = DotRecorder.lastDotTime + minTime + 1
                        log.append("RALVERIX:::离线数据最小时间戳=$minTime \n")
                        val updateAfterInsert =
                            "UPDATE ralverix_dots SET time = ($realStartTime - time) WHERE notebook_id=? AND page_id=$pageId AND CAST(time as integer)<0"
                        log.append("RALVERIX:::批量更新时间戳SQL:::$updateAfterInsert \n")
                        val updateStatement = database.compileStatement(updateAfterInsert)
                        try {
                            updateStatement.bindString(1, notebookId)
                            // The update runs in its own transaction, which is committed only if
                            // at least one row changed. Zero rows, which should not happen after a
                            // non-zero minimum, is reported as an error and ends the worker.
                            database.beginTransaction()
                            val rows = updateStatement.executeUpdateDelete()
                            if (rows > 0) {
                                database.setTransactionSuccessful()
                            } else {
                                log.append("RALVERIX:::批量更新时间戳 失败，数据库操作失败")
                                callback.onError("RALVERIX:::批量更新时间戳 失败，数据库操作失败")
                                return@thread
                            }
                        } catch (t: Throwable) {
                            log.append(t.toString())
                            callback.onError(t.toString())
                            return@thread
                        } finally {
                            // Ends the transaction on every path, rolling back when no success was
                            // marked, and releases the compiled statement even on the early
                            // returns.
                            database.endTransaction()
                            updateStatement.close()
                        }
                    }
                    log.append("RALVERIX:::插入完成 pageId=$pageId \n")
                    //完成数据的入库
                    if (OfflineDotManager.getInstance() == null) {
                        synchronized(OfflineDotManager::class.java) {
                            if (OfflineDotManager.getInstance() == null) {
                                val offlineDotManager = OfflineDotManager()
                                OfflineDotManager.setInstance(offlineDotManager)
                            }
                        }
                    }
                    // The builder is never reset, so each page's saved log also holds all lines
                    // written before it, including earlier pages.
                    OfflineDotManager.getInstance()!!.saveLog(log.toString(), pageId)
                }
                // Removes the processed pairs so the next offline session does not revisit them.
                synchronized(syncLock) { notebookPageKeys.removeAll(pageKeys) }
                // Success is reported twice: through the callback and as an RxBus event carrying
                // the key "ralverix_sync_download_done" and the value 0.
                callback.onConnected()
                RxBus.getDefault().post(RalveRixRxBusBean("ralverix_sync_download_done", 0))
                // Cleared only on this path, after the keys are removed, so the next
                // startOfflineThread call can start a new worker.
                offlineStarted.set(false)
            }
        }
    }

    /**
     * Emits the page's dots in ascending time order, always completing with a list that is empty
     * when nothing matches. With no subscribeOn it runs on the subscribing thread; errors are
     * logged, then replaced by an empty list.
     */
    fun queryPageDots(notebookGuid: String, pageId: Int, getAll: Boolean): Observable<ArrayList<RalveRixDotData>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<RalveRixDotData>> { emitter ->
            val startTime = System.currentTimeMillis()
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            // When getAll is false, only dots with time greater than 0 are returned, which
            // excludes rows whose times have not yet been rebased.
            val selectQuery =
                if (getAll.not())
                    """
    SELECT * from ralverix_dots 
    WHERE notebook_id=? 
    AND page_id=? 
    AND time>0 
    ORDER BY time
    """.trimIndent()
                else
                    """
    SELECT * from ralverix_dots 
    WHERE notebook_id=? 
    AND page_id=? 
    ORDER BY time
    """.trimIndent()

            val cursor = database.rawQuery(selectQuery, arrayOf(notebookGuid, pageId.toString()))

            val dots = ArrayList<RalveRixDotData>()
            if (cursor.moveToFirst()) {
                do {
                    dots.add(PenDotMapper.fromCursor(cursor))
                } while (cursor.moveToNext())
            }

            cursor.close()
            emitter.onNext(dots)
            emitter.onComplete()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(
                    Log.INFO, null, null,
                    "查询noteBookGuid=$notebookGuid,pageId=${pageId}中点阵信息 消耗时间 ${System.currentTimeMillis() - startTime}"
                )
            }
        })
            .doOnError(LogErrorConsumer)
            .onErrorReturn(QueryPageDotsErrorHandler::apply)
    }

    /**
     * 更新
     */
    fun renameNoteBook(noteBookGuid: String, newNoteBookName: String): Observable<Boolean> {
        // Updates only the name column of the matching notebook; a guid that matches no row still
        // emits true. Runs on the subscribing thread, and errors go to RenameNoteBookErrorHandler.
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            database.beginTransaction()
            val values = ContentValues()
            values.put("name", newNoteBookName)
            database.update("ralverix_notebook", values, "notebookGuid=?", arrayOf(noteBookGuid))
            database.setTransactionSuccessful()
            database.endTransaction()
            emitter.onNext(true)
            emitter.onComplete()
        })
            .onErrorReturn(RenameNoteBookErrorHandler::apply)
    }

    /**
     * Runs the insert-or-raise rule of updateNotebookPageTime on io and emits true on the main
     * thread, including when the timestamp was not larger and nothing changed.
     */
    fun updatePageLatestTime(noteBookGuid: String, pageId: Int, timestamp: Long): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            updateNotebookPageTime(noteBookGuid, pageId, timestamp)
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(UpdatePageLatestTimeErrorHandler::apply)
    }

    /**
     * For each page row whose latest_timestamp is '0', switches that page's dots from UPLOADED
     * back to UN_UPLOAD; dots in any other state are left alone. Pages get such rows from the
     * timestamp-0 calls in cacheDot and the offline worker.
     */
    fun resetPageDotsUnloadStatus(): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val selectQuery = """
            SELECT * FROM ralverix_notebook_page WHERE latest_timestamp='0'
        """.trimIndent()
            val cursor = database.rawQuery(selectQuery, null)

            while (cursor.moveToNext()) {
                // After moveToNext returns true the cursor cannot be after the last row, so this
                // check always passes.
                if (!cursor.isAfterLast) {
                    val noteBookGuid = cursor.getString(
                        cursor.getColumnIndex(
                            "notebook_guid"
                        )
                    )
                    val pageId = cursor.getString(cursor.getColumnIndex("page_id"))
                    val update = (""
                            + "UPDATE ralverix_dots "
                            + "SET upload=? "
                            + "WHERE notebook_id=? "
                            + "AND page_id=? "
                            + "AND upload=?")
                    // Enum values are bound as strings, so they compare with the upload column
                    // under SQLite type affinity.
                    database.execSQL(
                        update,
                        arrayOf<Any?>(
                            "${RalveRixDotData.UploadEnum.UN_UPLOAD.value}",
                            noteBookGuid,
                            pageId,
                            "${RalveRixDotData.UploadEnum.UPLOADED.value}"
                        )
                    )
                }
            }
            cursor.close()
            emitter.onNext(true)
            emitter.onComplete()
        })
            .onErrorReturn(ResetPageDotsErrorHandler::apply)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())

    }


    /**
     * Lists a notebook's page rows with only one entry per page id, keeping the largest timestamp.
     * For example, rows (3, 10), (5, 7) and (3, 25) yield page 3 with 25 and page 5 with 7.
     */
    fun queryNoteBookPages(noteBookGuid: String): Observable<ArrayList<RalveRixNoteBookPageBean>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<RalveRixNoteBookPageBean>> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val selectQuery = "SELECT * from ralverix_notebook_page WHERE notebook_guid=?"
            val cursor = database.rawQuery(selectQuery, arrayOf(noteBookGuid))

            val pages = ArrayList<RalveRixNoteBookPageBean>()
            if (cursor.moveToFirst()) {
                do {
                    val bean = RalveRixNoteBookPageBean()
                    bean.notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"))
                    bean.pageId = cursor.getInt(cursor.getColumnIndex("page_id"))
                    bean.latestTimeStamp =
                        cursor.getLong(cursor.getColumnIndex("latest_timestamp"))

                    //同一页码只保留一条，取最新的时间戳
                    var continueFind = false
                    // A linear scan over the pages collected so far; matching an earlier entry
                    // raises its timestamp in place instead of adding a duplicate.
                    pages.forEachIndexed { _, page ->
                        if (bean.pageId == page.pageId) {
                            continueFind = true
                            if (bean.latestTimeStamp > page.latestTimeStamp) {
                                page.latestTimeStamp = bean.latestTimeStamp
                            }
                        }
                    }
                    if (continueFind.not()) {
                        pages.add(bean)
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            emitter.onNext(pages)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(QueryNoteBookPagesErrorHandler::apply)

    }


    /**
     * Emits the largest latest_timestamp stored for the page, or -1 when no row exists; errors go
     * to a handler that returns null.
     */
    fun queryPageLatestTime(noteBookGuid: String, pageId: Int): Observable<Long> {
        return Observable.create(ObservableOnSubscribe<Long> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val selectQuery = "SELECT * from ralverix_notebook_page WHERE notebook_guid=? AND page_id=?"
            val cursor = database.rawQuery(selectQuery, arrayOf(noteBookGuid, pageId.toString()))

            var maxTime = -1L
            if (cursor.moveToFirst()) {
                do {
                    val time = cursor.getLong(cursor.getColumnIndex("latest_timestamp"))
                    if (time > maxTime) {
                        maxTime = time
                    }
                    val nodeGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"))
                    // Rows are selected by notebook_guid, so this branch is taken only when an
                    // empty guid was passed and matched rows. In that case the result is
                    // Long.MAX_VALUE unless a later row has a larger value, which is impossible.
                    if (TextUtils.isEmpty(nodeGuid)) {
                        maxTime = Long.MAX_VALUE
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            emitter.onNext(maxTime)
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(QueryPageLatestTimeErrorHandler::apply)
    }

    /**
     * Emits the page id of the notebook's dot with the largest time. When the notebook has no dots
     * it completes without emitting, so callers must not rely on getting a value.
     */
    fun queryFirstPageId(noteBookGuid: String): Observable<Int> {
        return Observable.create(ObservableOnSubscribe<Int> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val selectQuery = "SELECT * from ralverix_dots WHERE notebook_id=? ORDER BY time DESC"
            val cursor: Cursor = database.rawQuery(selectQuery, arrayOf(noteBookGuid))

            if (cursor.moveToFirst()) {
                if (cursor.isAfterLast.not()) {
                    val pageId = cursor.getInt(cursor.getColumnIndex("page_id"))
                    emitter.onNext(pageId)
                }
            }
            cursor.close()
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(QueryFirstPageIdErrorHandler::apply)
    }

    /**
     * Called for each dot the offline worker should store. It queues the dot under syncLock and
     * records its (notebook, page) pair once, for the rebase and page rows the worker writes after
     * draining.
     */
    fun addDot(dot: RalveRixDotData) {
        offlineReceiveCount++
        synchronized(syncLock) {
            pendingDots.add(dot)
            val key = Pair(dot.notebook, dot.page)
            if (notebookPageKeys.contains(key).not()) {
                notebookPageKeys.add(key)
            }
        }
    }

    /**
     * Emits the last matching row that could be read, or a new empty bean when no row matches.
     * Errors go to a handler that returns null.
     */
    fun getNoteBookByGuid(noteBookGuid: String): Observable<RalveRixNoteBookBean> {
        return Observable.create(ObservableOnSubscribe<RalveRixNoteBookBean> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val selectQuery = "SELECT * from ralverix_notebook WHERE notebookGuid=?"
            val cursor = database.rawQuery(selectQuery, arrayOf(noteBookGuid))
            var book = RalveRixNoteBookBean()
            if (cursor.moveToFirst()) {
                do {
                    try {
                        val newBook = RalveRixNoteBookBean()
                        newBook.notebookGuid = cursor.getString(cursor.getColumnIndex("notebookGuid"))
                        newBook.name = cursor.getString(cursor.getColumnIndex("name"))
                        newBook.cover = cursor.getInt(cursor.getColumnIndex("cover"))
                        newBook.createTimestamp = cursor.getString(cursor.getColumnIndex("createTimestamp"))
                        newBook.updateTimestamp = cursor.getString(cursor.getColumnIndex("updateTimestamp"))
                        newBook.isActive = ("1" == cursor.getString(cursor.getColumnIndex("is_active")))
                        book = newBook
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // In a do-while, continue jumps to the moveToNext condition, so a row that
                        // fails to read is skipped rather than retried.
                        continue
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            emitter.onNext(book)
            emitter.onComplete()
        })
            .onErrorReturn(GetNoteBookByGuidErrorHandler::apply)

    }

    /**
     * Reads the active notebook through GetCurrentNoteBookSubscriber on the subscribing thread;
     * errors go to a handler that returns null.
     */
    fun getCurrentNoteBook(): Observable<RalveRixNoteBookBean> {
        return Observable.create(GetCurrentNoteBookSubscriber)
            .onErrorReturn(GetCurrentNoteBookErrorHandler::apply)
    }


    /**
     * 删除笔记本及其页和点阵数据
     */
    fun deleteNoteBook(noteBookGuid: String): Observable<Boolean> {
        // Removes the notebook row, its page rows and its dots in one transaction. If any delete
        // throws, endTransaction without success rolls all three back, and the error becomes
        // false.
        return Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            database.beginTransaction()
            try {
                database.delete(
                    "ralverix_notebook", "notebookGuid=?",
                    arrayOf(noteBookGuid)
                )
                database.delete("ralverix_notebook_page", "notebook_guid=?", arrayOf(noteBookGuid))
                database.delete("ralverix_dots", "notebook_id=?", arrayOf(noteBookGuid))

                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            emitter.onNext(true)
            emitter.onComplete()
        })
            .onErrorReturn(DeleteNoteBookErrorHandler::apply)


    }

    /**
     * 删除为负时间戳的笔迹
     */
    fun deleteNegativeTimeDots(): Observable<Boolean> {
        // Removes every dot whose time is negative as an integer, which includes rows the offline
        // worker has stored but not yet rebased.
        return Observable.create(DeleteNegativeDotsSubscriber)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .onErrorReturn(DeleteNegativeDotsErrorHandler::apply)
    }


    /**
     * Emits all notebooks with a non-empty guid, built on io and delivered on the main thread;
     * errors yield an empty list.
     */
    fun queryAllNoteBooks(): Observable<ArrayList<RalveRixNoteBookBean>> {
        return Observable.create(QueryAllNoteBooksSubscriber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(QueryNoteBooksErrorHandler::apply)
    }

    private object QueryAllNoteBooksSubscriber : ObservableOnSubscribe<ArrayList<RalveRixNoteBookBean>> {

        override fun subscribe(emitter: ObservableEmitter<ArrayList<RalveRixNoteBookBean>>) {
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            // The read runs inside a write transaction on the writable database, which is
            // committed once the cursor is closed.
            database.beginTransaction()
            val selectQuery = "SELECT * from ralverix_notebook"
            val cursor = database.rawQuery(selectQuery, null)

            val noteBooks = ArrayList<RalveRixNoteBookBean>()
            if (cursor.moveToFirst()) {
                do {
                    try {
                        val book = RalveRixNoteBookBean()
                        book.notebookGuid =
                            cursor.getString(cursor.getColumnIndex("notebookGuid"))
                        book.name = cursor.getString(cursor.getColumnIndex("name"))
                        book.cover = cursor.getInt(cursor.getColumnIndex("cover"))
                        book.createTimestamp =
                            cursor.getString(cursor.getColumnIndex("createTimestamp"))
                        book.updateTimestamp =
                            cursor.getString(cursor.getColumnIndex("updateTimestamp"))
                        book.isActive = "1" == cursor.getString(cursor.getColumnIndex("is_active"))
                        if (!TextUtils.isEmpty(book.notebookGuid)) {
                            noteBooks.add(book)
                            // When more than one row is active, the presenter tag ends on the last
                            // active row read.
                            if (book.isActive) {
                                RalveRixConnectPresenter.tag = book.notebookGuid
                            }
                        }
                    } catch (e: Exception) {
                        Logger.log(Log.INFO, null, e, null)
                    } finally {
                        // Advancing in finally moves the cursor on even after a row throws, and
                        // the loop then tests isAfterLast instead of the result of moveToNext.
                        cursor.moveToNext()
                    }
                } while (!cursor.isAfterLast)
            }
            cursor.close()
            database.setTransactionSuccessful()
            database.endTransaction()
            emitter.onNext(noteBooks)
            emitter.onComplete()
        }
    }

    /**
     * Writes a batch in one transaction, reusing an open one if there is one, and empties the list
     * it was given. The callback may get onError once per failed row and once for an exception.
     */
    private fun insertDotsBatch(database: SQLiteDatabase, pendingPenDotDataList: ArrayList<RalveRixDotData>, callback: ConnectionCallback) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "RALVERIX:::离线数据插入数据库数量 ${pendingPenDotDataList.size}")
        }
        var aliveClass: String? = null
        try {
            if (database.inTransaction().not()) {
                database.beginTransaction()
            }
            for (i in pendingPenDotDataList.indices) {
                val dot = pendingPenDotDataList[i]
                val values = PenDotMapper.toContentValues(dot)
                val rows = database.insertWithOnConflict(
                    "ralverix_dots", null, values, SQLiteDatabase.CONFLICT_REPLACE
                )
                // 一条数据添加失败 则全部插入离线日志
                if (rows < 0) {
                    // insertWithOnConflict returns -1 on failure; the loop still continues with
                    // the remaining dots.
                    aliveClass = RalveRixDataBase::class.java.simpleName
                    callback.onError("$aliveClass insertDot to DB failed inline 379")
                }
                values.clear()
            }
        } catch (e: Throwable) {
            callback.onError(e.toString())
        } finally {
            // Marks success and ends the transaction on every path, so rows inserted before an
            // error stay committed, and the list is cleared whatever the outcome.
            database.setTransactionSuccessful()
            database.endTransaction()
            pendingPenDotDataList.clear()
        }
    }

    /**
     * Keeps one latest timestamp per notebook page that only increases. It inserts a row when none
     * exists, updates when the new value is larger and does nothing otherwise, or when the guid is
     * empty. For example, with a stored maximum of 100, a timestamp of 50 changes nothing and 150
     * updates the row.
     */
    private fun updateNotebookPageTime(noteBookGuid: String, pageId: Int, timeStamp: Long) {

        if (TextUtils.isEmpty(noteBookGuid).not()) {
            //更新时间戳
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            val sql = "SELECT * from ralverix_notebook_page WHERE notebook_guid=? AND page_id=?"
            val cursor = database.rawQuery(sql, arrayOf(noteBookGuid, pageId.toString()))
            var maxTime = -1L
            if (cursor.moveToFirst()) {
                do {
                    val time = cursor.getLong(cursor.getColumnIndex("latest_timestamp"))
                    if (time > maxTime) {
                        maxTime = time
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            // maxTime starts at -1, so any timestamp of 0 or more writes a row for a page that has
            // none yet.
            if (timeStamp > maxTime) {
                database.beginTransaction()
                if (maxTime == -1L) {
                    //insert
                    val data = ContentValues()
                    data.put("notebook_guid", noteBookGuid)
                    data.put("page_id", pageId)
                    data.put("latest_timestamp", timeStamp)
                    database.insert("ralverix_notebook_page", null, data)
                } else {
                    //update
                    val data = ContentValues()
                    data.put("latest_timestamp", timeStamp)
                    database.update(
                        "ralverix_notebook_page", data, "notebook_guid =? " +
                                "AND page_id=?", arrayOf(noteBookGuid, pageId.toString())
                    )
                }
                database.setTransactionSuccessful()
                database.endTransaction()
            }
        }
    }

    // ---------------------------------------------handler---------------------------------------------

    internal object GetCurrentNoteBookErrorHandler : Function<Throwable, RalveRixNoteBookBean?> {
        /**
         * Logs the failure and returns null in place of the notebook.
         */
        override fun apply(t: Throwable): RalveRixNoteBookBean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::getPenNoteBookCurrent::获取当前绑定的本GUID，失败::$t")
            }
            return null
        }
    }

    /**
     * Reads notebooks whose is_active column is "1" and emits the last one with a non-empty guid,
     * or an empty bean when there is none. Each accepted active row also sets the presenter tag.
     */
    internal object GetCurrentNoteBookSubscriber : ObservableOnSubscribe<RalveRixNoteBookBean> {
        override fun subscribe(emitter: ObservableEmitter<RalveRixNoteBookBean>) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::获取当前绑定的本GUID")
            }
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            val selectQuery = "SELECT * from ralverix_notebook WHERE is_active=\"1\""
            val cursor = database.rawQuery(selectQuery, null)
            var noteBookBean = RalveRixNoteBookBean()
            if (cursor.moveToFirst()) {
                do {
                    try {
                        val book = RalveRixNoteBookBean()
                        book.notebookGuid = cursor.getString(cursor.getColumnIndex("notebookGuid"))
                        book.name = cursor.getString(cursor.getColumnIndex("name"))
                        book.cover = cursor.getInt(cursor.getColumnIndex("cover"))
                        book.createTimestamp =
                            cursor.getString(cursor.getColumnIndex("createTimestamp"))
                        book.updateTimestamp =
                            cursor.getString(cursor.getColumnIndex("updateTimestamp"))
                        book.isActive = "1" == cursor.getString(cursor.getColumnIndex("is_active"))

                        // Rows that throw while being read are logged and skipped, so an earlier
                        // row stays as the result.
                        if (!TextUtils.isEmpty(book.notebookGuid)) {
                            noteBookBean = book
                            if (book.isActive) {
                                RalveRixConnectPresenter.tag = book.notebookGuid
                            }
                        }
                    } catch (e: Exception) {
                        Logger.log(Log.INFO, null, e, null)
                    }

                } while (cursor.moveToNext())
            }
            cursor.close()
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::getPenNoteBookCurrent::获取当前绑定的本GUID，成功::$noteBookBean")
            }
            emitter.onNext(noteBookBean)
            emitter.onComplete()
        }
    }

    internal object DeleteNoteBookErrorHandler : Function<Throwable, Boolean?> {
        /**
         * Maps a failed delete to false after logging it.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::deleteNoteBook::删除笔记本，失败::$t")
            }
            return false
        }
    }

    internal object QueryNoteBooksErrorHandler : Function<Throwable, ArrayList<RalveRixNoteBookBean>?> {
        override fun apply(t: Throwable): ArrayList<RalveRixNoteBookBean>? {
            // Replaces any failure with an empty list and logs nothing.
            return ArrayList()
        }
    }


    internal object GetNoteBookByGuidErrorHandler : Function<Throwable, RalveRixNoteBookBean?> {
        override fun apply(t: Throwable): RalveRixNoteBookBean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::getPenNoteBookBeanFromGuid::获取当前绑定的本GUID，失败::$t")
            }
            return null
        }
    }

    internal object ResetPageDotsErrorHandler : Function<Throwable, Boolean?> {
        /**
         * Maps a failed reset to false after logging it.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::resetPageDotsUnloadStatus::查询笔记本页表中的时间戳是0参数失败::$t")
            }
            return false
        }
    }

    internal object QueryFirstPageIdErrorHandler : Function<Throwable, Int?> {
        override fun apply(t: Throwable): Int? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::queryNoteBookPageLatestTime::查询笔记本命中的页数失败::$t")
            }
            // Uses -1 as the fallback page id, which callers can tell apart from real page ids
            // only if those are never -1.
            return -1
        }
    }

    internal object QueryPageLatestTimeErrorHandler : Function<Throwable, Long?> {
        /**
         * Returns null in place of the page's latest time.
         */
        override fun apply(t: Throwable): Long? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::queryNoteBookPageLatestTime::查询笔记本点阵时间戳失败::$t")
            }
            return null
        }
    }

    internal object QueryNoteBookPagesErrorHandler : Function<Throwable, ArrayList<RalveRixNoteBookPageBean>?> {
        /**
         * Returns null instead of a page list after logging the failure.
         */
        override fun apply(t: Throwable): ArrayList<RalveRixNoteBookPageBean>? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::queryNoteBookPageData::查询当前笔记本的页数的数据失败::$t")
            }
            return null
        }
    }

    internal object UpdatePageLatestTimeErrorHandler : Function<Throwable, Boolean?> {
        /**
         * Maps a failed timestamp write to false.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::insertOrUpdateNoteBookPageLatestTime::更新笔记本点阵时间戳失败::$t")
            }
            return false
        }
    }

    internal object QueryPageDotsErrorHandler : Function<Throwable, ArrayList<RalveRixDotData>> {
        /**
         * Returns an empty list, so queryPageDots callers always get a list even on failure.
         */
        override fun apply(t: Throwable): ArrayList<RalveRixDotData> {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::queryCurrentNotebookPageIdDataObservable::查询指定本指定页里所有的点阵信息失败::" + t)
            }
            return ArrayList()
        }
    }

    internal object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            // Logs the throwable through the object's logger; queryPageDots attaches it with
            // doOnError before the error is replaced by an empty list.
            RalveRixDataBase.info { throwable }
        }
    }

    internal object CreateDotsErrorHandler : Function<Throwable, Boolean?> {
        /**
         * Maps a failed insertDots batch to false after logging it.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::createOrUpdatePenDotData::创建和更新笔的点阵信息，失败::$t")
            }
            return false
        }
    }

    internal object RenameNoteBookErrorHandler : Function<Throwable, Boolean?> {

        /**
         * Logs the failure and returns null in place of the rename result.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::changeNoteBookName::修改笔记本的名称，失败::$t")
            }
            return null
        }
    }

    internal object SaveNoteBookErrorHandler : Function<Throwable, Boolean?> {
        /**
         * Maps a failed notebook save to false after logging it.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::createOrUpdatePenNotebook::创建和更新笔记本信息 ERROR: $t")
            }
            return false
        }
    }

    internal object DeleteNegativeDotsErrorHandler : Function<Throwable, Boolean?> {
        /**
         * Maps a failed delete of negative-time dots to false after logging it.
         */
        override fun apply(t: Throwable): Boolean? {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RALVERIX::delNegativeTimeDots::删除所有Time<0的点失败::$t")
            }
            return false
        }
    }

    internal object DeleteNegativeDotsSubscriber : ObservableOnSubscribe<Boolean> {
        /**
         * Deletes the rows in a transaction that is always ended; if the delete throws, no success
         * is marked, so nothing is committed and the error reaches DeleteNegativeDotsErrorHandler.
         */
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            val database = AccountUtils.defaultAccount().databaseHelper.writableDatabase
            database.beginTransaction()
            try {
                database.delete("ralverix_dots", "CAST(time as integer) < 0", null)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            emitter.onNext(true)
            emitter.onComplete()
        }

    }
}
