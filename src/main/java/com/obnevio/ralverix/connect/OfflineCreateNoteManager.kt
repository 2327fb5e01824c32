/*
 * Turns offline pen dot data saved in a file into notebook pages uploaded to the server.
 * startCreateNote reads the file into a map from notebook guid to dot records. For each notebook
 * it loads the stored pages, keeps those the dots point at, renders each to a bitmap through
 * drawDots, and posts that notebook's pages in one upload request. Outcomes go to dealWithResponse
 * through the shared counters. Once the counts reach the total, it deletes the file, rewrites it
 * with the notebooks still pending, or leaves it, then posts the final state and clears
 * isCreatingNote.
 */
package com.obnevio.ralverix.connect

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.widget.FrameLayout
import com.alibaba.fastjson.JSON
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.ui.note.nativehistory.NativeHistoryHelper as PageListHelper
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.bean.UploadMultiPagesRequest
import com.obnevio.ralverix.bean.UploadPageDataRequest
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.DrawView
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.sync.BitmapCallback
import com.obnevio.ralverix.sync.PageBitmapCallback as PageDrawViewCallback
import com.obnevio.ralverix.sync.SyncListener as UploadResultCallback
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.DotsDrawData
import com.obnevio.ralverix.util.DrawingPageHolder
import com.obnevio.ralverix.util.OfflineFileStore
import com.obnevio.ralverix.util.SyncOfflineDotDataManager
import com.obnevio.ralverix.util.renderDots
import interceptor.AppEventBusHolder
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import offline.OfflineEventType as OfflineEvent
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.io.File

object OfflineCreateNoteManager {

    /**
     * Number of notebooks in the current run whose upload finished; reset to 0 only in
     * dealWithResponse once the run is complete.
     */
    private var httpSuccessCount = 0
    /**
     * Number of notebooks in the current run that failed. A notebook is counted here at most once
     * while it renders, through the pageFailed guard, or once when its upload fails.
     */
    private var httpFailureCount = 0
    /**
     * Set to the number of notebooks read from the file at the start of each run and never reset;
     * the next run overwrites it.
     */
    private var httpAllCount = 0

    var isCreatingNote = false // 是否正在创建笔记中



    /**
     * Must be called with an activity whose decor view is a FrameLayout, because of the cast
     * below. Work for each notebook starts on an io thread, and rendering and request building run
     * on the main thread. The method returns at once, and results arrive through dealWithResponse.
     */
    @SuppressLint("CheckResult")
    fun startCreateNote(activity: Activity, fileName: String) {
        // Only one run at a time. The flag is cleared when the file holds no data or when every
        // notebook has reported back.
        if (isCreatingNote) {
            if (Logger.isLoggable(Log.DEBUG, null)){
                Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote isCreatingNote")
            }
            return
        }
        isCreatingNote = true
        // The start state is posted before the file is read, so an empty file still shows a start
        // event. It is then cleared without an end event.
        RalveRixOfflineController.viewModel.updateOfflineState(OfflineEvent.CREATE_NOTE_START)
        val decorView = activity.window.decorView as FrameLayout
        val containerOfPageDrawView = decorView.findViewWithTag<FrameLayout>("containerOfPageDrawView")
        // Clears any page views left in the tagged container by an earlier run. If no view carries
        // the tag, nothing happens.
        containerOfPageDrawView?.removeAllViews()

        // Keys are notebook guids, and values are the dot records saved for that notebook. The
        // same map is later trimmed of uploaded notebooks and written back when only some of them
        // succeed.
        val map = SyncOfflineDotDataManager.readOfflineDotDataFromFile(fileName)

        if (map.isEmpty()) {
            if (Logger.isLoggable(Log.DEBUG, null)){
                Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote map.isEmpty()")
            }
            isCreatingNote = false
            // An empty file has nothing to upload, so it is removed without any state update
            // beyond the start event.
            deleteFile(fileName)
            return
        }
        // One outcome is expected per notebook, not per page. For example, a map with 3 notebooks
        // finishes when success plus failure equals 3.
        httpAllCount = map.size
        for ((noteBookGuids, arrayOfDotData) in map) {
            if (Logger.isLoggable(Log.DEBUG, null)){
                Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote noteBookGuids = $noteBookGuids.....pageSize = ${arrayOfDotData.size}")
            }
            // Emits once per notebook, after every matching page has been rendered to a bitmap. If
            // no stored page matches the dot data, an empty list is emitted and that notebook is
            // counted as failed without an upload.
            val observable = Observable.create<Pair<RalveRixNoteBookBean, MutableList<Pair<RalveRixNoteBookPageBean, Bitmap>>>> { emitter ->
                RalveRixNotebookDatabase.getNoteBookBeanFromGuid(noteBookGuids).subscribe { bookBean ->
                    if (Logger.isLoggable(Log.DEBUG, null)){
                        Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote bookBean = $bookBean")
                    }
                    // Pages of this notebook are matched against the dot data below. Board covers
                    // match by pageGuid, and other covers match by the numeric page id.
                    val bookNoteQuery = RalveRixNotebookDatabase.queryNoteBookPageData(noteBookGuids)
                    bookNoteQuery.subscribe { allOfPages: ArrayList<RalveRixNoteBookPageBean> ->
                        val pageBeans = mutableListOf<RalveRixNoteBookPageBean>()
                        // The cover lookup and the id list are rebuilt for every stored page. With
                        // 10 pages and 200 dot records, the 200 ids are mapped 10 times.
                        for (allOfPage in allOfPages) {
                            val coverDetail =
                                CoverManager.getCoverDetail(bookBean.cover)
                            val isBoard =
                                coverDetail?.bookId == BookType.EVER_BOARD.bookId
                            val isBoardPro = !isBoard && CoverManager.getCoverDetail(
                                bookBean.cover
                            )?.bookId == BookType.EVER_BOARD_PRO.bookId
                            val pageItem = if (isBoard || isBoardPro) {
                                val arrayOfPageId =
                                    arrayOfDotData.map { dotData ->
                                        dotData.pageGuid
                                    }
                                arrayOfPageId.contains(allOfPage.pageGuid)
                            } else {
                                val arrayOfPageIds =
                                    arrayOfDotData.map { dotData ->
                                        dotData.page
                                    }
                                arrayOfPageIds.contains(allOfPage.pageId)
                            }
                            if (pageItem) {
                                pageBeans.add(allOfPage)
                            }
                        }
                        if (Logger.isLoggable(Log.DEBUG, null)){
                            Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote allOfPages = ${allOfPages.size}.....pageBeans = ${pageBeans.size}")
                        }
                        // Collects rendered pages for this notebook. Bitmaps are appended in the
                        // order their renders finish, not in page order; the upload step sorts
                        // them.
                        val mutableListOf =
                            mutableListOf<Pair<RalveRixNoteBookPageBean, Bitmap>>()
                        var pageFailed = false
                        // With no matching page, an empty list is emitted, and the subscriber
                        // counts it as a failure. The loop below then does nothing.
                        if (pageBeans.isEmpty()) {
                            emitter.onNext(Pair(bookBean, mutableListOf))
                        }
                        for (pageBean in pageBeans) {
                            if (Logger.isLoggable(Log.DEBUG, null)){
                                Logger.log(Log.DEBUG, null, null, "######## OfflineCreateNoteManager startCreateNote pageBean = $pageBean")
                            }
                            val coverDetail =
                                CoverManager.getCoverDetail(bookBean.cover)
                            val isBoard =
                                coverDetail?.bookId == BookType.EVER_BOARD.bookId
                            val isBoardPro = !isBoard && CoverManager.getCoverDetail(
                                bookBean.cover
                            )?.bookId == BookType.EVER_BOARD_PRO.bookId
                            // For board covers, the page number is the 0-based position of the
                            // page among the notebook's undeleted pages, ordered from the head. If
                            // the pages are A, B, C, page B gets 1. If the guid is missing from
                            // that list, indexOfFirst gives -1.
                            var pageId: Int = if (isBoard || isBoardPro) {
                                // 页码为该页在笔记本未删除页面中的位置
                                val pageGuid = pageBean.pageGuid!!
                                val num = PageListHelper.orderPagesFromHead(
                                    noteBookGuids,
                                    RalveRixNotebookDatabase.queryPageList(noteBookGuids, "AND is_delete = 0")
                                ).indexOfFirst { it.pageGuid == pageGuid }
                                if (Logger.isLoggable(Log.INFO, null)){
                                    Logger.log(Log.INFO, null, null, "RALVERIX::Page::  queryPageNum:: pageGuid:$pageGuid;num:$num")
                                }
                                num
                            } else {
                                pageBean.pageId
                            }

                            // pageNumber is what the upload sends as the page, and it is also the
                            // sort key. pageId is still used to look up the dots and to draw.
                            pageBean.pageNumber = pageId
                            val cover = bookBean.cover

                            val bitmapCallback: BitmapCallback = object : BitmapCallback {
                                override fun onBitmap(bitmap: Bitmap) {
                                    if (Logger.isLoggable(Log.DEBUG, null)){
                                        Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote bitmap width = ${bitmap.width},,,,height = ${bitmap.height}")
                                    }
                                    mutableListOf.add(
                                        Pair(
                                            pageBean,
                                            bitmap
                                        )
                                    )
                                    // The notebook is emitted only when every matched page has a
                                    // bitmap. If any page fails, the list never fills and this
                                    // notebook emits nothing.
                                    if (mutableListOf.size == pageBeans.size) {
                                        emitter.onNext(Pair(bookBean, mutableListOf))
                                    }
                                }

                                override fun onError(e: String) {
                                    if (Logger.isLoggable(Log.DEBUG, null)){
                                        Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager startCreateNote bitmap failed e = $e")
                                    }
                                    RalveRixOfflineController.viewModel.updateOfflineState(OfflineEvent.CREATE_NOTE_ERROR)
                                    // Several pages of one notebook may fail. The flag makes sure
                                    // the notebook adds only one failure, so the totals in
                                    // dealWithResponse stay per notebook.
                                    if (!pageFailed) {
                                        pageFailed = true
                                        httpFailureCount++
                                        dealWithResponse(fileName = fileName, init = map)
                                    }
                                }
                            }
                            // Dots are read on an io thread, and drawing happens on the main
                            // thread because drawDots creates a view.
                            RalveRixNotebookDatabase.queryCurrentNotebookPageIdData(
                                pageBean.notebookGuid,
                                pageBean.pageId,
                                pageBean.pageGuid
                            ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe { dots ->
                                    pageBean.mDotsBeanList = dots
                                    drawDots(activity, pageBean, cover, object : PageDrawViewCallback {
                                        override fun onResult(bitmap: Bitmap) {
                                            bitmapCallback.onBitmap(bitmap)
                                        }

                                        override fun onError(e: String?) {
                                            bitmapCallback.onError(e.orEmpty())
                                        }
                                    })
                                }

                        }

                    }
                }
            }
            // Each notebook's result is handled on the main thread, where its upload request is
            // built and sent.
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val noteBookBean = it.first
                    val noteBookGuid = noteBookBean.notebookGuid
                    val pageBeanList = it.second
                    // No page was rendered for this notebook, so it is counted as failed without
                    // any request being made.
                    if (pageBeanList.isEmpty()) {
                        httpFailureCount++
                        dealWithResponse(fileName = fileName, init = map)
                        return@subscribe
                    }

                    val result = object : UploadResultCallback {
                        override fun onDone() {
                            // Removing the uploaded notebook from the shared map means a partial
                            // rewrite of the file keeps only the notebooks that still need
                            // uploading.
                            map.remove(noteBookGuids)
                            httpSuccessCount++
                            dealWithResponse(fileName = fileName, init = map)

                        }

                        override fun onFail() {
                            httpFailureCount++
                            dealWithResponse(fileName = fileName, init = map)
                        }
                    }


                    // All pages of one notebook share this upload time, formatted in the device's
                    // default time zone as year down to seconds.
                    val utc = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
                    val mutableListOf = mutableListOf<UploadPageDataRequest>()
                    //页面排序
                    if (pageBeanList.size > 1) {
                        // The comparator sorts pages by pageNumber in descending order. Numbers 1,
                        // 3, 2 end up as 3, 2, 1.
                        pageBeanList.sortWith(Comparator { o1, o2 ->
                            val pageNumberFirst = o1.first.pageNumber
                            val pageNumberSecond = o2.first.pageNumber
                            return@Comparator if (pageNumberFirst > pageNumberSecond) {
                                -1
                            } else if (pageNumberFirst == pageNumberSecond) {
                                0
                            } else {
                                1
                            }
                        })
                    }
                    for (item in pageBeanList) {
                        val pageBean = item.first
                        val bitmap = item.second
                        if (Logger.isLoggable(Log.DEBUG, null)){
                            Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager httpRequestCreateNote pageId = ${pageBean.pageId} ......notebookGuid = ${noteBookGuid}")
                        }
                        val pageId = pageBean.pageNumber
                        val pageGuid = pageBean.pageGuid
                        // Each rendered bitmap is sent inline as a base64 string in the url field,
                        // not as a link to a stored file.
                        val dataUrl =
                            AppInitHelper.bitmapToBase64(bitmap)
                        val imageTimeout =
                            System.currentTimeMillis() + 60 * 1000 // 图片地址过期时长60s
                        mutableListOf.add(
                            UploadPageDataRequest(
                                noteBookId = noteBookGuid,
                                page = pageId,
                                pageGuid = pageGuid,
                                thumbnailList = listOf(),
                                url = dataUrl,
                                uploadTime = utc,
                                imageTimeout = imageTimeout
                            )
                        )
                    }
                    val reminderLabelCallback =
                        TransformStateResponseHandler(result)
                    val uploadMultiPagesRequest = UploadMultiPagesRequest(mutableListOf)
                    // Requests are tagged with the notebook guid, and a new one is sent only if
                    // none with that tag is pending. When one is pending, no callback is attached
                    // for this run.
                    val hasRequest = AppEventBusHolder.getInstance().hasRequest(noteBookGuid)
                    if (!hasRequest) {
                        AppEventBusHolder.getInstance().newRequest().apply {
                            tag(noteBookGuid)
                            // Endpoint and auth token come from the current account at send time,
                            // so they follow whichever account is active.
                            url("${AccountUtils.accountManager().account.info().serviceUrl}/third/pen/uploadMultiPages")
                            addHeader("auth", AccountUtils.accountManager().account.info().authToken)
                            body(JSON.toJSONString(uploadMultiPagesRequest))
                            execute(reminderLabelCallback)
                        }
                    }
                }

        }
    }

    /**
     * The file sits in the offline directory and is deleted only when the path is an existing
     * regular file. A missing file or a directory is left alone.
     */
    private fun deleteFile(fileName: String) {
        val path: String = OfflineFileStore.offlineDir + "/" + fileName
        val file = File(path)
        if (file.isFile && file.exists()) {
            file.delete()
        }
    }

    /**
     * Called once for each notebook outcome. init is the shared map, already stripped of the
     * notebooks that succeeded.
     */
    private fun dealWithResponse(fileName: String, init: HashMap<String, ArrayList<RalveRixDotData>>) {
        if (Logger.isLoggable(Log.DEBUG, null)){
            Logger.log(Log.DEBUG, null, null, "OfflineCreateNoteManager dealWithResponse filePath = $fileName ,,,httpSuccessCount = $httpSuccessCount ,,,,httpFailureCount = $httpFailureCount ,,,,httpAllCount = $httpAllCount")
        }
        // The run ends when every notebook has reported. Until then, only a progress event is
        // posted.
        if (httpFailureCount + httpSuccessCount == httpAllCount) {//请求全部完成
            isCreatingNote = false
            if (httpAllCount == httpSuccessCount) {//全部请求页面都成功了
                deleteFile(fileName)
                RalveRixOfflineController.viewModel
                    .updateOfflineState(OfflineEvent.CREATE_NOTE_END)
            }else if(httpAllCount == httpFailureCount){
                RalveRixOfflineController.viewModel
                    .updateOfflineState(OfflineEvent.CREATE_NOTE_ERROR)
            } else { //部分页面请求成功了
                // The file is overwritten with only the notebooks still in the map. For example,
                // if 2 of 3 succeed, the rewritten file holds just the remaining one.
                val jsonString = Gson().toJson(init)
                OfflineFileStore.createOfflineFile(fileName, jsonString)
                RalveRixOfflineController.viewModel
                    .updateOfflineState(OfflineEvent.CREATE_NOTE_ERROR)
            }
            // The success and failure counters are cleared so the next run starts from zero.
            // httpAllCount is set again when that run begins.
            httpSuccessCount = 0
            httpFailureCount = 0
        } else {
            // Progress is scaled to 0–50 from the finished share. For example, 1 of 4 notebooks
            // done gives 50 × 1 / 4 = 12.5, which toInt truncates to 12. Reaching all 4 goes to
            // the completion branch instead.
            val percent = httpFailureCount + httpSuccessCount
            RalveRixOfflineController.viewModel.postState(
                OfflineEvent.CREATE_NOTE_PROGRESS,
                (50f*percent/ httpAllCount).toInt()
            )
        }
    }

    /**
     * Renders one page's dots onto a new DrawView for the given cover. The bitmap is delivered
     * through callback.onResult, and setup failures through callback.onError.
     */
    fun drawDots(
        activity: Activity,
        pageBean: RalveRixNoteBookPageBean,
        cover: Int,
        callback: PageDrawViewCallback
    ) {
        try {
            // The view is created from the activity but never added to a layout here; it is used
            // only to produce the bitmap.
            val view = DrawView(activity)
            view.resetScreen(cover, ConvertMode.REAL_TIME_OR_PLAY)
            val dotsData = DotsDrawData()
            dotsData.dotsList = pageBean.mDotsBeanList
            dotsData.notebookGuid = pageBean.notebookGuid
            dotsData.pageGuid = pageBean.pageGuid
            dotsData.pageId = pageBean.pageId
            // The drawing page holder is pointed at this page before rendering starts.
            DrawingPageHolder.setPage(pageBean.notebookGuid, pageBean.pageId, pageBean.pageGuid)
            view.renderDots(dotsData, { bitmap -> callback.onResult(bitmap) })
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[EVER_PIN] - OfflineCreateNoteManager drawDots e = $e")
            }
            callback.onError(e.message)
        }
    }
}
