package com.obnevio.ralverix.sync

import android.graphics.Bitmap
import com.alibaba.fastjson.JSON
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.AreaVO
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.presenter.RalveRixNotePresenter
import com.obnevio.ralverix.request.DeleteEverBoardPages
import com.obnevio.ralverix.request.PenApi
import com.obnevio.ralverix.request.RalveRixPageSync
import com.obnevio.ralverix.request.StablePageCreator
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.ralverix.viewmodel.NotebookType
import app.net.callback.ResponseHandler as Callback
import offline.OfflineEventType
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread

/**
 * Syncs the pen notebooks with the server: one run at a time uploads the dots not yet uploaded
 * (SyncNotebookTask, then PenNoteBookUploader page by page), and pages are downloaded through
 * PenNoteBookSync. A sync asked for while a run is active waits in [pendingRequests].
 */
object RalveRixSyncManager : AnkoLogger {

    /** A sync asked for while another run was active; a null guid or page means every notebook. */
    class PendingRequest(
        val noteBookGuid: String?,
        val pageId: Int?,
        val pageGuid: String?,
        val callback: SyncListener?,
        val withEverBoardRequest: Boolean = true
    )

    val pendingRequests = ConcurrentLinkedQueue<PendingRequest>()

    /** Keys of the page downloads in flight, so the same download is not sent twice. */
    private val requestKeys = ConcurrentLinkedQueue<String>()

    @Volatile
    private var syncing = false

    /** Set when a page upload of the current run failed; the run then ends with an error state. */
    @Volatile
    private var hasError = false

    fun getLogTag(): String = loggerTag

    fun setSyncing(syncing: Boolean) {
        this.syncing = syncing
    }

    fun setHasError(hasError: Boolean) {
        this.hasError = hasError
    }

    fun releaseKey(key: String) {
        requestKeys.remove(key)
    }

    /** Syncs every notebook, refreshing the page info of EverBoard notebooks first. */
    fun restartSync() {
        startSync(null, null, null, null)
    }

    /** Syncs every notebook without asking the server for page info first. */
    fun triggerSync() {
        startSync(null, null, null, null, withEverBoardRequest = false)
    }

    @Synchronized
    fun startSync(
        noteBookGuid: String?,
        pageId: Int?,
        pageGuid: String?,
        callback: SyncListener?,
        withEverBoardRequest: Boolean = true
    ) {
        if (syncing) {
            pendingRequests.add(PendingRequest(noteBookGuid, pageId, pageGuid, callback, withEverBoardRequest))
            return
        }
        // Set before the thread starts, so a second call made right away is queued.
        syncing = true
        hasError = false
        thread { SyncNotebookTask(noteBookGuid, pageId, pageGuid, callback, withEverBoardRequest).invoke() }
    }

    /**
     * Sends the EverBoard pages deleted or created locally to the server, then uploads the dots.
     * When a step fails and [ingoreError] is false, the run ends with an error.
     */
    fun pushNoteBook(
        noteBookGuid: String,
        isEverBoard: Boolean,
        result: ArrayList<Pair<String, Pair<Int, String?>>>,
        callback: SyncListener?,
        ingoreError: Boolean = true
    ) {
        val uploadBlock: () -> Unit = {
            thread {
                findUnuploadedDots(noteBookGuid, isEverBoard, result, callback)
                uploadDotsAt(result, 0, callback)
            }
        }
        val failedBlock: () -> Unit = {
            if (ingoreError) {
                uploadBlock()
            } else {
                hasError = true
                finishRun(callback)
            }
        }
        DeleteEverBoardPages.deleteDeletedPages(noteBookGuid, {
            StablePageCreator.createStablePagesForNotebook(noteBookGuid, uploadBlock) {
                info { "RALVERIX:::Sync pushNoteBook createStablePages failed $noteBookGuid" }
                failedBlock()
            }
        }, {
            info { "RALVERIX:::Sync pushNoteBook deleteDeletedPages failed $noteBookGuid" }
            failedBlock()
        })
    }

    /**
     * Adds to [result] each page of the notebook that has dots not yet uploaded: EverBoard pages
     * by guid (page 0), other pages by page number.
     */
    fun findUnuploadedDots(
        noteBookGuid: String,
        isEverBoard: Boolean,
        result: ArrayList<Pair<String, Pair<Int, String?>>>,
        callback: SyncListener?
    ) {
        val pages: List<Pair<Int, String?>> = if (isEverBoard) {
            NotebookPageDao.queryUnuploadedPageGuids(noteBookGuid).map { 0 to it }
        } else {
            val pageIds = ArrayList<Pair<Int, String?>>()
            AccountUtils.defaultAccount().databaseHelper.readableDatabase.rawQuery(
                "SELECT page_id FROM ralverix_dots WHERE notebook_id=? AND CAST(time as integer)>0 AND upload=? GROUP BY page_id",
                arrayOf(noteBookGuid, RalveRixDotData.UploadEnum.UN_UPLOAD.value)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    pageIds.add(cursor.getInt(0) to null)
                }
            }
            pageIds
        }
        pages.forEach { page ->
            if (result.none { it.first == noteBookGuid && it.second == page }) {
                result.add(noteBookGuid to page)
            }
        }
        info { "RALVERIX:::Sync findUnuploadedDots $noteBookGuid ${pages.size} pages, callback ${callback != null}" }
    }

    /**
     * Uploads the dots of result[index]; PenNoteBookUploader continues with index + 1. Past the
     * last entry the run ends.
     */
    fun uploadDotsAt(
        result: ArrayList<Pair<String, Pair<Int, String?>>>,
        index: Int,
        callback: SyncListener?
    ) {
        if (index >= result.size) {
            finishRun(callback)
            return
        }
        val (notebookGuid, pageIdPair) = result[index]
        val dotJsonArray = JSONArray()
        for (dot in DotFileManager.readDotsToSync(notebookGuid, pageIdPair.first, pageIdPair.second)) {
            val jsonObject = JSONObject(JSON.toJSONString(dot))
            // Local bookkeeping is left out of the payload; the page guid is sent on the item.
            jsonObject.remove("uploadEnum")
            jsonObject.remove("pageGuid")
            dotJsonArray.put(jsonObject)
        }
        // A page with nothing left to send is skipped.
        if (dotJsonArray.length() == 0) {
            uploadDotsAt(result, index + 1, callback)
            return
        }
        val item = JSONObject()
        item.put("page", pageIdPair.first)
        item.put("pageGuid", pageIdPair.second)
        item.put("dots", dotJsonArray.toString())
        val items = JSONArray().put(item)
        val removeTag = notebookGuid + pageIdPair.first + pageIdPair.second + "upload"
        requestKeys.add(removeTag)
        PenApi.uploadPenNoteBookData(
            notebookGuid,
            PenBindingManager.getInstance().penMac ?: "",
            items,
            true,
            PenNoteBookUploader(notebookGuid, pageIdPair, this, result, index, callback, removeTag)
        )
    }

    /**
     * Downloads the dots of a page changed on the server since [latestTimeStamp]; PenNoteBookSync
     * saves them and asks again while the page is still behind [serviceTimeStamp].
     */
    fun downloadPageData(
        noteBookGuid: String,
        page: Int,
        latestTimeStamp: Long,
        serviceTimeStamp: Long?,
        pageId: Int,
        pageGuid: String?,
        drawViewParentBitmap: Bitmap?,
        areas: List<AreaVO>?
    ) {
        val requestKey = noteBookGuid + page + pageGuid + latestTimeStamp
        if (requestKeys.contains(requestKey)) return
        requestKeys.add(requestKey)
        info { "RALVERIX getPenNoteBookData noteBookGuid=$noteBookGuid page=$page pageGuid=$pageGuid latestTimeStamp=$latestTimeStamp serviceTimeStamp=$serviceTimeStamp" }
        PenApi.getPenNotebookData(
            noteBookGuid, page, pageGuid, latestTimeStamp,
            PenNoteBookSync(noteBookGuid, page, pageGuid, requestKey, serviceTimeStamp, drawViewParentBitmap, pageId, areas),
            noteBookGuid
        )
    }

    /**
     * Downloads the page when the server's time is newer than the stored one; otherwise a given
     * bitmap is recognised from the local dots at once.
     */
    fun syncPageInfo(
        noteBookGuid: String,
        pageInfo: RalveRixPageInfoListBean.PageInfosBean,
        pageId: Int,
        pageGuid: String?,
        drawViewParentBitmap: Bitmap?,
        areas: List<AreaVO>?
    ) {
        thread {
            val serviceTimeStamp = pageInfo.updateTime?.toLongOrNull()
            val latestTimeStamp = RalveRixNotebookDatabase.queryPageLatestTimestamp(noteBookGuid, pageInfo.pageNumber, pageGuid)
            if (latestTimeStamp > 0 && latestTimeStamp == serviceTimeStamp) {
                if (drawViewParentBitmap != null) {
                    RalveRixNotePresenter(noteBookGuid, pageId, pageGuid, drawViewParentBitmap, areas, 0).start()
                }
            } else {
                downloadPageData(
                    noteBookGuid, pageInfo.pageNumber, if (latestTimeStamp < 0) 0L else latestTimeStamp,
                    serviceTimeStamp, pageId, pageGuid, drawViewParentBitmap, areas
                )
            }
        }
    }

    fun syncPage(
        noteBookGuid: String,
        pageInfo: RalveRixPageInfoListBean.PageInfosBean,
        pageId: Int,
        pageGuid: String?,
        drawViewParentBitmap: Bitmap?,
        areas: List<AreaVO>?
    ) {
        syncPageInfo(noteBookGuid, pageInfo, pageId, pageGuid, drawViewParentBitmap, areas)
    }

    /**
     * Uploads the page's dots, then fetches the notebook's page info and downloads this page
     * from it.
     */
    fun syncPage(
        noteBookGuid: String,
        notebookType: Int,
        pageId: Int,
        pageGuid: String?,
        drawViewParentBitmap: Bitmap?,
        areas: List<AreaVO>?
    ) {
        val isEverBoard = notebookType == NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD.id ||
                notebookType == NotebookType.RALVERIX_NOTEBOON_TYPE_EVER_BOARD_PRO.id
        startSync(noteBookGuid, pageId, pageGuid, object : SyncListener {
            override fun onDone() {
                PenApi.getPageInfoList(noteBookGuid, object : Callback() {
                    override fun onSuccess(statusCode: Int, body: String?) {
                        val pageInfos = JSON.parseObject(body, RalveRixPageInfoListBean::class.java)?.pageInfos
                        pageInfos?.forEach {
                            PageMatchAction(isEverBoard, pageGuid ?: "", it, pageId, noteBookGuid, drawViewParentBitmap, areas)
                                .invoke(true)
                        }
                    }

                    override fun onFailure(statusCode: Int, message: String?) {
                        info { "RALVERIX getPageInfoList onFailure $statusCode $message" }
                    }
                }, noteBookGuid)
            }

            override fun onFail() {
            }
        })
    }

    /**
     * Syncs the page and creates a note from the bitmap once its dots are up to date.
     */
    fun createNoteBookAndSync(
        noteBookGuid: String,
        notebookType: Int,
        pageId: Int,
        pageGuid: String?,
        drawViewParentBitmap: Bitmap,
        areas: List<AreaVO>?
    ) {
        syncPage(noteBookGuid, notebookType, pageId, pageGuid, drawViewParentBitmap, areas)
    }

    /**
     * Called when a notebook is shown: fetches its page info and downloads the pages changed on
     * the server.
     */
    fun loadPageInfos(noteBookGuid: String, cover: Int) {
        val bookId = CoverManager.getCoverDetail(cover)?.bookId
        val isEverBoard = bookId == BookType.EVER_BOARD.bookId || bookId == BookType.EVER_BOARD_PRO.bookId
        if (isEverBoard) {
            RalveRixPageSync.requestPageInfos(noteBookGuid, 1, successBlock = { pageInfos ->
                pageInfos?.forEach { syncPageInfo(noteBookGuid, it, it.pageNumber, it.pageGuid, null, null) }
            })
        } else {
            PenApi.getPageInfoList(noteBookGuid, object : Callback() {
                override fun onSuccess(statusCode: Int, body: String?) {
                    JSON.parseObject(body, RalveRixPageInfoListBean::class.java)?.pageInfos?.forEach {
                        syncPageInfo(noteBookGuid, it, it.pageNumber, null, null, null)
                    }
                }

                override fun onFailure(statusCode: Int, message: String?) {
                    info { "RALVERIX loadPageInfos onFailure $statusCode $message" }
                }
            }, noteBookGuid)
        }
    }

    /** Ends the run, reports it, and starts the next queued sync. */
    private fun finishRun(callback: SyncListener?) {
        info { "RALVERIX:::Sync push end - ${System.currentTimeMillis()}" }
        RalveRixOfflineController.viewModel.updateOfflineState(
            if (hasError) OfflineEventType.SYNC_DOT_TO_SERVER_ERROR else OfflineEventType.SYNC_DOT_TO_SERVER_END
        )
        if (hasError) callback?.onFail() else callback?.onDone()
        startNextPending()
    }

    /** Clears the flag and polls under startSync's lock, so a request queued meanwhile is not stranded. */
    internal fun startNextPending() {
        val next = synchronized(this) {
            syncing = false
            pendingRequests.poll()
        }
        next?.let { startSync(it.noteBookGuid, it.pageId, it.pageGuid, it.callback, it.withEverBoardRequest) }
    }
}
