/*
 * Uploads locally stored pen dots to the server and requests page data back, with only one upload
 * run allowed to start at a time. queueSync either starts runSync on a new thread or, while
 * syncing is set, adds a PendingSync to pendingSyncQueue. runSync builds a list of notebook/page
 * pairs, and pushPendingDots works through it one index per server reply, moving each page's dots
 * from un-uploaded to uploading, then to uploaded or back to un-uploaded. When the list ends,
 * syncing is cleared under the object lock and the next queued request is started. syncPage and
 * fetchPenNoteBookData compare stored page times with the server's and request page data, using
 * pendingRequestKeys to skip repeats, while cancelSync resets all of this shared state.
 */
package com.obnevio.ralverix.sync

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import interceptor.AppEventBusHolder as HttpRequest
import app.net.callback.ResponseHandler
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.api.PenApi
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import com.obnevio.ralverix.data.RalveRixDataBase
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.presenter.RalveRixNotePresenter
import com.obnevio.ralverix.util.PenDotMapper
import com.obnevio.ralverix.util.ProgressDialogHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlin.concurrent.thread
import java.util.concurrent.ConcurrentLinkedQueue
import org.jetbrains.anko.AnkoLogger
import org.json.JSONArray
import org.json.JSONObject

object DotSyncManager:AnkoLogger{

    // 已发出的 getPenNoteBookData 请求（笔记本guid+页码+时间戳），避免重复请求
    var pendingRequestKeys = ConcurrentLinkedQueue<String>()

    // 取消网络请求
    fun cancelSync(noteBookGuid:String){
        // Clearing the flag and the queue lets the next queueSync start a new run straight away,
        // and requests that were waiting are dropped without being run.
        syncing = false
        pendingSyncQueue.clear()
        pendingRequestKeys = ConcurrentLinkedQueue()
        // fetchPenNoteBookData sets the notebook guid as its request tag; the upload post built in
        // pushPendingDots sets no tag here.
        HttpRequest.getInstance().cancelTag(noteBookGuid)
    }

    /**
     * Resets each listed page's stored latest time to 0. syncPage only skips a fetch when the
     * stored time is above 0, so every one of these pages is fetched again on its next syncPage.
     */
    fun syncNoteBook(noteBookGuid:String){
        // 请求当前笔记本下面的所有的页面信息列表
        PenApi.fetchPageInfoList(noteBookGuid, object : ResponseHandler() {
            override fun onSuccess(statusCode: Int, body: String) {
                // Parsing and the database writes run on a new thread. Each updatePageLatestTime
                // result is subscribed to and then ignored.
                thread {
                    val mPageInfoListBean = JSON.parseObject(body, RalveRixPageInfoListBean::class.java)
                    val pageInfos = mPageInfoListBean.pageInfos
                    // A response without pageInfos changes nothing, and a failed request is
                    // ignored (empty onFailure).
                    if (pageInfos != null) {
                        for (bean in pageInfos) {
                            RalveRixDataBase.updatePageLatestTime(noteBookGuid,bean.pageNumber,0).subscribe()
                        }
                    }
                }
            }
            override fun onFailure(statusCode: Int, errMsg: String) {}
        }, noteBookGuid)
    }

    /**
     * Chooses between drawing the page from local data and asking the server for the dots it is
     * missing, based on the page's stored latest time.
     */
    fun syncPage(noteBookGuid:String,pageInfosbean:RalveRixPageInfoListBean.PageInfosBean,page:Int, mdrawViewParent: Bitmap?) {
        RalveRixDataBase.queryPageLatestTime(noteBookGuid, pageInfosbean.pageNumber)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe({
                    // Example: stored 500 and updateTime "500" take this branch. Stored 0 (after
                    // syncNoteBook), a mismatch such as 400 against "500", or a null updateTime
                    // all go to the fetch branch.
                    if (it.toString() == pageInfosbean.updateTime && it > 0) {
                        //无更新
                        mdrawViewParent?.let { data ->
                            val mPresenter = RalveRixNotePresenter(noteBookGuid, page, null, data, null, 0)
                            // With a null bitmap nothing is drawn and no request is made.
                            mPresenter.start()
                        }
                    } else {
                        // A negative stored time is sent as 0, so -1 becomes 0. updateTime is
                        // turned into a Long for serviceTimeStamp, and a null updateTime stays
                        // null.
                        val latestTimeStamp = if (it < 0L) 0L else it
                        fetchPenNoteBookData(noteBookGuid,pageInfosbean.pageNumber, latestTimeStamp, pageInfosbean.updateTime?.toLong(), page, mdrawViewParent)
                    }
                }, {}, {})
    }

    // 清除"上传中"的点阵数据标记为"未上传"
    fun resetUploadingDots() {
        // Returns without touching the database when no account is logged in.
        val accountManager = AccountUtils.accountManager()
        if (!accountManager.isLoggedIn()) {
            return
        }
        // Rows left in the uploading state, for example by a run that stopped between marking and
        // finishing a page, go back to un-uploaded. pushPendingDots only claims rows in the
        // un-uploaded state.
        thread {
            val startTime = System.currentTimeMillis()
            val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
            var isExist = false
            // count(*) returns exactly one row, so the loop reads it once. isExist is true only
            // when the count is above 0.
            val uploadingCursor = database.rawQuery("SELECT count(*) FROM ralverix_dots " + "WHERE upload=" + RalveRixDotData.UploadEnum.UPLOADING.value, null)
            if (uploadingCursor != null) {
                while (uploadingCursor.moveToNext()) {
                    isExist = uploadingCursor.getInt(0) > 0
                    break
                }
                uploadingCursor.close()
            }
            if (isExist) {
                // Skipped when the count is 0, so no write is made when nothing is stuck.
                database.execSQL("UPDATE ralverix_dots " + "SET upload=" + RalveRixDotData.UploadEnum.UN_UPLOAD.value + " " + "WHERE upload=" + RalveRixDotData.UploadEnum.UPLOADING.value)
            }
            // The log records how long the count and reset took in milliseconds.
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "RALVERIX:::本地数据库中上传状态为上传中的点阵信息，将其置为未上传，耗时: ${System.currentTimeMillis() - startTime}")
            }
        }
    }

    /**
     * Shows a blocking progress dialog and queues an upload of this page's dots. When the upload
     * finishes, it fetches the notebook's page list and hands it to PageSyncCallback along with
     * the page and bitmap.
     */
    fun submitPageSync(noteBookGuid:String,page:Int,drawViewParentBitmap: Bitmap) {
        // An empty guid returns before the dialog is shown.
        if (TextUtils.isEmpty(noteBookGuid) || TextUtils.isEmpty(page.toString())) {
            return
        }
        ProgressDialogHelper.showUncancelableProgressDialog()
        queueSync(noteBookGuid, page, object : SyncListener {
            override fun onDone() {
                // onDone is called from runSync or pushPendingDots on a background thread. It runs
                // once the page's batch has been handled, whether the server accepted the batch or
                // not.
                PenApi.fetchPageInfoList(noteBookGuid, PageSyncCallback(noteBookGuid,page,drawViewParentBitmap), noteBookGuid)
            }

            // A failed upload run fetches nothing, so the dialog shown above is closed here.
            override fun onFail() {
                ProgressDialogHelper.dismissUncancelableProgressDialog()
            }
        })
    }

    /**
     * 手动同步（同步某个页面的点阵）
     */
    fun queueSync(noteBookGuid: String?,page:Int?,callback: SyncListener?) {
        // The lock makes checking and setting syncing a single step, so two callers cannot both
        // start a run; the later one is queued. A null guid or page makes runSync gather every
        // notebook's pending pages.
        synchronized(this) {
            val isSync = syncing
            if (isSync) {
                pendingSyncQueue.add(PendingSync(noteBookGuid,page,callback))
            } else {
                syncing = true
                thread { runSync(noteBookGuid,page,callback) }
            }
        }
    }

    /**
     * Holds requests that arrived while a run was active; each finished run takes one from the
     * head.
     */
    private val pendingSyncQueue = ConcurrentLinkedQueue<PendingSync>()
    /**
     * Volatile because several threads read and write it. queueSync and the end of a run change it
     * under the object lock, while cancelSync writes it without the lock.
     */
    @Volatile private var syncing = false

    /**
     * 执行同步
     */
    private fun runSync(noteBookGuid: String? = null,page:Int? = null,callback: SyncListener? = null) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "RALVERIX:::Sync start - ${System.currentTimeMillis()}")
        }
        // On Android, readableDatabase normally returns the same writable database unless it
        // cannot be opened for writing, so pushPendingDots also uses it for its UPDATE statements.
        val database = AccountUtils.defaultAccount().databaseHelper.readableDatabase
        val tasks = arrayListOf<Pair<String,Int>>()
        if (noteBookGuid==null||page==null) {
            val noteBookGuidList = arrayListOf<String>()
            // Collects every notebook guid first and closes the cursor, then queries each
            // notebook's pages separately.
            val noteBookCursor = database.rawQuery("SELECT notebookGuid FROM ralverix_notebook", null)
            if (noteBookCursor.moveToFirst()) {
                while (!noteBookCursor.isAfterLast) {
                    noteBookGuidList += noteBookCursor.getString(noteBookCursor.getColumnIndex("notebookGuid"))
                    noteBookCursor.moveToNext()
                }
            }
            noteBookCursor.close()
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "RALVERIX:::Sync 笔记本guid查询完成，共" + noteBookGuidList.size + "个 - ${System.currentTimeMillis()}")
            }
            noteBookGuidList.forEach {
                // Selects the distinct pages of one notebook that have dots with a positive
                // integer time and upload=0. For example, dots on pages 3, 3 and 5 give the tasks
                // (guid,3) and (guid,5).
                val pageCursor = database.rawQuery(StringBuilder().append("SELECT ").append("page_id").append(' ').append("FROM ").append("ralverix_dots").append(' ').append("WHERE ").append("notebook_id").append(
                        "=? ").append("AND CAST(").append("time").append(" as integer)>0 ").append(
                        "AND ").append("upload").append("=0 ").append("GROUP BY ").append("page_id").toString(), arrayOf(it))

                if (pageCursor.moveToFirst()) {
                    while (!pageCursor.isAfterLast) {
                        tasks += it to pageCursor.getInt(pageCursor.getColumnIndex("page_id"))
                        pageCursor.moveToNext()
                    }
                }
                pageCursor.close()
            }

        } else {
            tasks.add(noteBookGuid to page)
        }

        // With nothing to upload, the callback is told it is done and the next queued request is
        // taken.
        if (tasks.isEmpty()) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "RALVERIX:::Sync push end result是空 - ${System.currentTimeMillis()}")
            }
            callback?.onDone()
            // syncing is cleared only when the queue is empty. Otherwise it stays set while the
            // next request runs on this same thread, after a one-second pause, through a recursive
            // call.
            val nextRequest = synchronized(this) { pendingSyncQueue.poll().also { if (it == null) syncing = false } }
            if (nextRequest != null) {
                Thread.sleep(1000)
                runSync(nextRequest.noteBookGuid,nextRequest.page,nextRequest.callback)
            }
        } else {
            // index 0 starts the page-by-page chain.
            pushPendingDots(database, tasks, 0, callback)
        }
    }

    /**
     * 通过httpclient提交点阵数据
     */
    private fun pushPendingDots(database: SQLiteDatabase, list: ArrayList<Pair<String,Int>>, index: Int?, callback: SyncListener?) {
        // A null index or one past the end finishes the run. Otherwise list[index] is uploaded,
        // and the method calls itself with index+1, either directly or from the response callback.
        // Each page is therefore sent only after the previous page's reply.
        if (index == null || index >= list.size) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "RALVERIX:::Sync push end - ${System.currentTimeMillis()}")
            }
            callback?.onDone()
            val nextRequest = synchronized(this) {
                // syncing is cleared before polling. queueSync then either starts the polled
                // request on a new thread or queues it again if another run started in between.
                syncing = false
                pendingSyncQueue.poll()
            }
            if (nextRequest != null) {
                queueSync(nextRequest.noteBookGuid, nextRequest.page, nextRequest.callback)
            }
        } else {
            val pair = list[index]
            val notebookId = pair.first
            val pageId = pair.second

            // The page's un-uploaded dots are marked as uploading first. The select below then
            // reads exactly the batch being sent, and dots written during the request stay
            // un-uploaded for a later run. pageId is an Int and is inlined, while the guid is
            // bound.
            database.execSQL("UPDATE ralverix_dots " +
                    "SET upload=" + RalveRixDotData.UploadEnum.UPLOADING.value + " " +
                    "WHERE notebook_id=? " +
                    "AND page_id=$pageId " +
                    "AND time>0 " +
                    "AND upload=" + RalveRixDotData.UploadEnum.UN_UPLOAD.value, arrayOf<Any>(notebookId))

            // Dots are read in time order and turned into beans by PenDotMapper.
            val data = database.rawQuery("SELECT * FROM ralverix_dots " +
                    "WHERE notebook_id=? " +
                    "AND page_id=$pageId " +
                    "AND time>0 " +
                    "AND upload=" + RalveRixDotData.UploadEnum.UPLOADING.value + " " +
                    "ORDER BY time", arrayOf(notebookId))
            val dotList = arrayListOf<RalveRixDotData>()
            if (data.moveToFirst()) {
                while (!data.isAfterLast) {

                    dotList += PenDotMapper.fromCursor(data)
                    data.moveToNext()
                }
            }
            data.close()
            val commitArray = JSONArray()
            for (dotData in dotList) {
                // Each bean is serialized with fastjson and re-parsed into org.json so that the
                // upload field can be removed before sending.
                val dotJSONObject = JSONObject(JSON.toJSONString(dotData))
                dotJSONObject.remove("upload")
                commitArray.put(dotJSONObject)
            }

            // An empty batch, for example when another run already claimed these dots, moves on to
            // the next task without a request.
            if (commitArray.length() <= 0) {
                pushPendingDots(database, list, index + 1, callback)
                return
            }

            // The upload body holds one item carrying the page number and that page's dots as a
            // JSON string, not as a nested array.
            val items = JSONArray()
            val item = JSONObject()
            item.put("page", pageId)
            item.put("dots", commitArray.toString())
            items.put(item)

            val macAddress = PenBindingManager.getInstance().penMac
            val responseHandler = object : ResponseHandler() {
                override fun onSuccess(statusCode: Int, body: String) {
                    // The reply is handled on an io thread inside Single.create, which never emits
                    // and only serves to run the block. The batch is marked uploaded only when
                    // commonResponse.code is 0. An unparseable body becomes an empty object and
                    // fails that check, which leaves the dots in the uploading state until
                    // resetUploadingDots puts them back.
                    Single.create<Any> {
                        val responseData = try {
                            JSONObject(body)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            JSONObject()
                        }
                        val commonResponse = responseData.optJSONObject("commonResponse")
                        if (commonResponse?.optInt("code") == 0) {
                            if (Log.isLoggable(loggerTag, Log.INFO)) {
                                Log.i(loggerTag, "RALVERIX:::上传完成 notebookid-$notebookId - pageid-$pageId")
                            }
                            database.execSQL("UPDATE ralverix_dots " +
                                    "SET upload=" + RalveRixDotData.UploadEnum.UPLOADED.value + " " +
                                    "WHERE notebook_id=? " +
                                    "AND page_id=$pageId " +
                                    "AND time>0 " +
                                    "AND upload=" + RalveRixDotData.UploadEnum.UPLOADING.value, arrayOf<Any>(notebookId))

                            // 修改笔记本列表
                            try {
                                // The response's updateTime is stored for each distinct pageNumber
                                // in pageInfo. For example, pages "3", "3", "4" update 3 and 4
                                // once each. A missing pageInfo or a non-numeric updateTime
                                // throws, which is caught with no page times changed, though the
                                // dots stay marked uploaded.
                                val pageInfo = responseData.optJSONArray("pageInfo")
                                val latestTime = responseData.optString("updateTime")
                                val latestTimeLong = latestTime.toLong()
                                val pageNumbers = ArrayList<Int>()
                                for (i in 0 until pageInfo.length()) {
                                    val p = pageInfo.getJSONObject(i)
                                    val pageNumber = Integer.parseInt(p.optString("pageNumber"))
                                    if (!pageNumbers.contains(pageNumber)) {
                                        pageNumbers.add(pageNumber)
                                    }
                                }
                                pageNumbers.forEach {
                                    RalveRixDataBase.updatePageLatestTime(notebookId, it, latestTimeLong).subscribe()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The chain continues to the next page whatever the response code.
                        pushPendingDots(database, list, index + 1, callback)
                    }.subscribeOn(Schedulers.io()).subscribe()
                }

                override fun onFailure(statusCode: Int, errMsg: String) {
                    Single.create<Any> {
                        // Returns the batch to un-uploaded so a later run resends it, then
                        // continues, so one failed page does not stop the remaining ones.
                        database.execSQL("UPDATE ralverix_dots " + "SET upload=" + RalveRixDotData.UploadEnum.UN_UPLOAD.value + " " + "WHERE notebook_id=? " + "AND page_id=$pageId " + "AND time>0 " + "AND upload=" + RalveRixDotData.UploadEnum.UPLOADING.value, arrayOf<Any>(notebookId))
                        pushPendingDots(database, list, index + 1, callback)
                    }.subscribeOn(Schedulers.io()).subscribe()
                }
            }

            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                // When offline, the failure path runs at once on this thread with code 404, and no
                // request is made.
                responseHandler.onFailure(404, "")

            } else {
                val requestParam = JSONObject()
                requestParam.put("notebookGuid", notebookId)
                requestParam.put("penId", macAddress)
                requestParam.put("dots", items)
                requestParam.put("viewSizeWidth", 176)
                requestParam.put("viewSizeHeight", 250)
                HttpRequest.getInstance().post().apply {
                    // If reading the account's host throws, the host is empty and the URL is just
                    // the path.
                    url(StringBuilder().append(if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {""} else {
                        try {
                            AccountUtils.defaultAccount().info().serviceHost
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    }).append("/third/pen/").append("uploadNotebookDataAndTransform").toString())
                    addHeader("auth", if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {""} else {
                        try {
                            AccountUtils.defaultAccount().info().authToken
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    })
                    body(requestParam.toString())
                }.execute(responseHandler)
            }
        }
    }

    fun fetchPenNoteBookData(noteBookGuid: String, pageNumber: Int, latestTimeStamp: Long, serviceTimeStamp: Long?, pageId: Int, bitmap: Bitmap?) {
        // For example, guid "nb", page 2 and timestamp 0 give the key "nb20". A second call with
        // the same key sends nothing while the key remains in pendingRequestKeys.
        val requestKey = noteBookGuid+pageNumber+latestTimeStamp
        if (!pendingRequestKeys.contains(requestKey)) {
            pendingRequestKeys.add(requestKey)
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "RALVERIX getPenNoteBookData noteBookGuid=$noteBookGuid and page=$pageNumber and latestTimeStamp=$latestTimeStamp and serviceTimeStamp=$serviceTimeStamp")
            }
            // The key is passed to NotebookSyncCallback together with the server timestamp, page
            // id and bitmap.
            val responseHandler = NotebookSyncCallback(noteBookGuid,pageNumber,serviceTimeStamp,pageId, bitmap, requestKey)
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                // When offline, the callback's failure path runs directly with 404 and no request
                // is sent.
                responseHandler.onFailure(404, "")
            } else {
                val requestParam = JSONObject().apply {
                    put("notebookGuid", noteBookGuid)
                    put("page", pageNumber)
                    put("latestTimeStamp", latestTimeStamp)
                }
                HttpRequest.getInstance().post().apply {
                    // Tagging with the guid is what lets cancelSync cancel this request.
                    tag = noteBookGuid
                    url(StringBuilder().append(if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {""} else {
                        try {
                            AccountUtils.defaultAccount().info().serviceHost
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    }).append("/third/pen/getPenNoteBookData").toString())
                    addHeader("auth", if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {""} else {
                        try {
                            AccountUtils.defaultAccount().info().authToken
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                    })
                    body(requestParam.toString())
                }.execute(responseHandler)
            }
        }
    }


    /**
     * Holds the arguments of a queued sync request. A null guid or page means all notebooks'
     * pending pages are synced.
     */
    private class PendingSync(val noteBookGuid: String? = null,val page:Int? = null, val callback: SyncListener? = null)

}
