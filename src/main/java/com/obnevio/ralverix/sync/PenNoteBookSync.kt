/*
 * Handles the HTTP response for a notebook page's pen-dot download. On success it parses the JSON
 * body in an RxJava pipeline and sorts each group's records by time. It stores page timestamps,
 * turns every dot into an uploaded RalveRixDotData and rewrites the page's offline dot store. If
 * the server timestamp is still ahead of the stored one, it requests another batch. Status goes
 * out as string-keyed RxBus events, and a supplied bitmap makes RalveRixNotePresenter run on both
 * success and failure.
 */
package com.obnevio.ralverix.sync

import android.graphics.Bitmap
import android.util.Log
import app.net.callback.ResponseHandler as Callback
import com.alibaba.fastjson.JSON
import com.obnevio.velvitra.request.FunctionConsumer as HistoryMenuConsumer
import com.obnevio.velvitra.request.FunctionConsumer
import com.obnevio.ralverix.bean.AreaVO
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookDataBean
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.presenter.RalveRixNotePresenter
import com.obnevio.ralverix.util.OfflineFileStore as DotFileManager
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.ralverix.util.PageCacheManager
import io.reactivex.internal.operators.observable.ObservableCreate
import org.json.JSONArray
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import schedulers.RxSchedulers
import io.reactivex.internal.functions.Functions as IoSchedulers
import com.obnevio.rxbus.RxBus as EventBus
import kotlin.comparisons.compareValues
import logging3.Timber as AppLogger

/**
 * @filename: PenNoteBookSync
 * @introduction: 下载笔记本数据
 */
internal class PenNoteBookSync(
        private val noteBookGuid: String,
        private val page: Int,
        private val pageGuid: String?,
        private val tag: String,
        private val serviceTimeStamp: Long?,
        private val drawViewParentBitmap: Bitmap?,
        private val pageId: Int,
        private val areas: List<AreaVO>?
) : Callback() {

    /**
     * 释放Tag Key
     */
    private fun removeTag() {
        AppLogger.i { "getPenNoteBookData removeTag $tag" }
        // This runs at the end of onFailure and from the success pipeline's completion and error
        // handlers, so the tag is released on each outcome.
        RalveRixSyncManager.releaseKey(tag)
    }

    /**
     * 提交RxBus消息
     * @param key 订阅的key
     */
    private fun postRxBusMessage(key: String) {
        // The event carries page number, page GUID and notebook GUID so subscribers can tell which
        // page the status belongs to.
        EventBus.getDefault().post(RalveRixRxBusBean(key, page, pageGuid, noteBookGuid))
    }

    override fun onFailure(statusCode: Int, error: String?) {
        // Even after a failed request, a supplied bitmap still starts the presenter with the same
        // arguments the success path uses.
        if (drawViewParentBitmap != null) {
            RalveRixNotePresenter(
                    noteBookGuid,
                    pageId,
                    pageGuid,
                    drawViewParentBitmap,
                    areas,
                    0
            ).start()
        }
        postRxBusMessage("ralverix_sync_download_failed")
        AppLogger.i { "RALVERIX::getPenNoteBookData onFailure statusCode:$statusCode;error:$error" }
        removeTag()
    }

    /**
     * Times are compared as Longs, not strings: "20" and "3" sort as 3 then 20. compareValues puts
     * nulls first. A time that is not numeric throws, which ends onSuccess in its failure branch.
     */
    class DotTimeComparator : Comparator<RalveRixNoteBookDataBean.DotsBeanX.DotsBean> {
        override fun compare(o1: RalveRixNoteBookDataBean.DotsBeanX.DotsBean, o2: RalveRixNoteBookDataBean.DotsBeanX.DotsBean): Int {
            return compareValues(o1.time?.toLong(), o2.time?.toLong())
        }
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        // onAssembly around ObservableCreate builds the same Observable as Observable.create. The
        // body runs on an io scheduler, and the tag is released from doOnComplete or doOnError.
        ObservableFactory.onAssembly(ObservableCreate<Boolean> { emitter ->
            try {
                val notebookDataBean = JSON.parseObject(content, RalveRixNoteBookDataBean::class.java)
                val datas = ArrayList<RalveRixDotData>()
                notebookDataBean.dots?.forEach { notebookDotVoSub ->
                    notebookDotVoSub.dots = notebookDotVoSub.dots?.sortedWith(DotTimeComparator())
                    notebookDotVoSub.dots?.forEach { pageDotVoSub ->
                        val DotDataArr = JSONArray(pageDotVoSub.dots)
                        // A null time throws here and is handled by the outer catch as a failed
                        // download.
                        val currentPageTimeStamp: Long = pageDotVoSub.time!!.toLong()
                        RalveRixNotebookDatabase.insertOrUpdateNoteBookPageLatestTime(noteBookGuid, page, pageGuid, currentPageTimeStamp)
                                .subscribe()
                        if (pageGuid != null && pageDotVoSub.time != null) {
                            // The page-level update time is only set when a page GUID is known.
                            NotebookPageDao.setLatestExecuteDotUpdateTime(
                                    noteBookGuid,
                                    pageGuid,
                                    pageDotVoSub.time!!.toLong(),
                                    true
                            )
                        }
                        var i = 0
                        val len = DotDataArr.length()
                        while (i < len) {
                            // A dot that fails to parse is logged and skipped, so the rest of the
                            // batch is still kept.
                            try {
                                val dot: RalveRixDotData = JSON.parseObject(
                                        DotDataArr.get(i).toString(),
                                        RalveRixDotData::class.java
                                )
                                // Dots that came from the server are marked UPLOADED and tagged
                                // with this request's page GUID.
                                dot.uploadEnum = RalveRixDotData.UploadEnum.UPLOADED
                                dot.pageGuid = pageGuid
                                datas.add(dot)
                            } catch (e: Exception) {
                                val logTag = RalveRixSyncManager.getLogTag()
                                if (Log.isLoggable(logTag, Log.INFO)) {
                                    Log.i(logTag, e.toString())
                                }
                            }
                            ++i
                        }
                    }
                }
                // A missing or empty group list writes nothing and reports failure. When groups
                // exist but every dot failed to parse, the cache is still cleared and an empty
                // list is written.
                if (notebookDataBean.dots != null && !notebookDataBean.dots!!.isEmpty()) {
                    // The cached page is cleared before the new dots are written.
                    PageCacheManager.deletePageCache(noteBookGuid, page, pageGuid)
                    // The done or failed event here comes from the write callback's result, not
                    // from the parse.
                    DotFileManager.writeDotsInBase(noteBookGuid, page, pageGuid, datas, { saveOk: Boolean ->
                        postRxBusMessage(if (saveOk) "ralverix_sync_download_done" else "ralverix_sync_download_failed")
                    }, false)
                    AppLogger.i { "getPenNoteBookData $tag serviceTimeStamp:$serviceTimeStamp" }
                    if (serviceTimeStamp != null) {
                        val syncTimeStamp = serviceTimeStamp.toLong()
                        // The stored latest timestamp decides whether another download is needed.
                        RalveRixNotebookDatabase.queryNoteBookPageLatestTimestamp(noteBookGuid, page, pageGuid)
                                .subscribe(HistoryMenuConsumer({ latestTimeStamp -> val latestTimeStampDb = latestTimeStamp as Long
                            // For example, stored 1000 and server 1500 requests the range 1000 to
                            // 1500. A stored 0 or negative value counts as never synced, and
                            // negatives are clamped to 0 as the start.
                            if (latestTimeStampDb < syncTimeStamp || latestTimeStampDb <= 0) {
                                AppLogger.i { "getPenNoteBookData $tag serviceTimeStamp:$syncTimeStamp latestTimeStampDb:$latestTimeStampDb" }
                                //连续调用获取接口，实现读取到最新的数据
                                RalveRixSyncManager.downloadPageData(
                                        noteBookGuid,
                                        page,
                                        if (latestTimeStampDb < 0) 0L else latestTimeStampDb,
                                        syncTimeStamp,
                                        pageId,
                                        pageGuid,
                                        drawViewParentBitmap,
                                        areas
                                )
                            }
                        }, 5), FunctionConsumer({ t -> AppLogger.e(t as Throwable) { "getPenNoteBookData queryNoteBookPageLatestTimestamp failed" } }, 3), IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
                    }
                } else {
                    postRxBusMessage("ralverix_sync_download_failed")
                }
                // Each parsed dot is posted as a converted Dot before the presenter starts. This
                // happens whatever the file write reports.
                if (drawViewParentBitmap != null) {
                    if (datas.size > 0) {
                        for (dotData in datas) {
                            EventBus.getDefault().post(RalveRixDotData.ralveRixDotDataToDot(dotData))
                        }
                    }
                    RalveRixNotePresenter(
                            noteBookGuid,
                            pageId,
                            pageGuid,
                            drawViewParentBitmap,
                            areas,
                            0
                    ).start()
                }
                // The emitted true has no subscriber consumer. Completion is what triggers the tag
                // release.
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Exception) {
                // This path completes without emitting, so doOnComplete still releases the tag
                // after the failure event.
                postRxBusMessage("ralverix_sync_download_failed")
                val logTag = RalveRixSyncManager.getLogTag()
                if (Log.isLoggable(logTag, Log.INFO)) {
                    Log.i(logTag, e.toString())
                }
                emitter.onComplete()
            }
        })
                .observeOn(RxSchedulers.io())
                .subscribeOn(RxSchedulers.io())
                .doOnComplete { removeTag() }
                .doOnError(FunctionConsumer({ t -> AppLogger.e(t as Throwable) { "getPenNoteBookData doOnError" }; removeTag() }, 3))
                .subscribe()
    }
}
