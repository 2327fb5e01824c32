/*
 * Handles the server reply to a notebook dot download. On an io thread it parses the reply into
 * dot records marked as uploaded and saves them. While the stored page time lags latestTimeStamp,
 * it asks DotSyncManager for the next range, so replies chain until the page is caught up. When
 * drawViewBitmap is set, each dot is also posted over RxBus and the notebook is redrawn, and a
 * completion event then goes out. Both outcomes remove notebookKey from
 * DotSyncManager.pendingRequestKeys, and a failure also redraws and shows the message.
 */
package com.obnevio.ralverix.sync

import android.graphics.Bitmap
import com.evernote.util.ToastUtils
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixNoteBookDataBean
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.data.RalveRixDataBase
import com.obnevio.ralverix.presenter.RalveRixNotePresenter
import com.obnevio.rxbus.RxBus
import app.net.callback.ResponseHandler
import org.jetbrains.anko.info
import org.json.JSONArray
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

class NotebookSyncCallback(private val notebookGuid: String, private val accountId: Int,
                           private val latestTimeStamp: Long?, val coverIndex: Int,
                           val drawViewBitmap: Bitmap?, val notebookKey:String) : ResponseHandler() {

    override fun onSuccess(code: Int, result: String?) {
        // The whole parse and store runs inside this Observable on the io scheduler, so onSuccess
        // returns at once; any exception is logged and ends the work before the completion event
        // is posted.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->

            try {
                val ralveRixNoteBookDataBean = com.alibaba.fastjson.JSON.parseObject(result, RalveRixNoteBookDataBean::class.java)
                val ralveRixDotDataMaybe = ArrayList<RalveRixDotData>()
                ralveRixNoteBookDataBean.dots?.forEach { daredevilsBean ->
                    daredevilsBean.dots?.forEach { arrayBean ->
                        val array = JSONArray(arrayBean.dots)
                        // Each group's time is written as the page's latest time before its dots
                        // are parsed; a null time throws and abandons the rest of the reply.
                        RalveRixDataBase.updatePageLatestTime(notebookGuid, accountId,
                                arrayBean.time!!.toLong()).subscribe()
                        for (i in 0 until array.length()) {
                            // A malformed element is logged and skipped, so one bad dot does not
                            // drop the rest of its group.
                            try {
                                val str = array.get(i)
                                val ralveRixDotData = com.alibaba.fastjson.JSON.parseObject(str.toString(), RalveRixDotData::class.java)
                                ralveRixDotData.uploadEnum = RalveRixDotData.UploadEnum.UPLOADED
                                ralveRixDotDataMaybe.add(ralveRixDotData)
                            } catch (e: Exception) {
                                DotSyncManager.info { e.toString() }
                            }
                        }
                    }
                }

                // An empty or missing dots list skips both the insert and the follow-up fetch, and
                // that is what ends the chain of requests.
                if (ralveRixNoteBookDataBean.dots != null && ralveRixNoteBookDataBean.dots!!.isNotEmpty()) {
                    // The insert result, any error and completion are all discarded.
                    RalveRixDataBase.insertDots(ralveRixDotDataMaybe)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(BooleanIgnorer,
                            ThrowableIgnorer, NoOpAction, io.reactivex.internal.functions.Functions.emptyConsumer())

                    latestTimeStamp?.apply {
                        RalveRixDataBase.queryPageLatestTime(notebookGuid, accountId).subscribe(io.reactivex.functions.Consumer<Long> {
                            // Example: a stored time of 500 with latestTimeStamp 900 fetches the
                            // range 500 to 900, and a stored -1 is sent as 0.
                            if (it < latestTimeStamp || it <=0) {
                                DotSyncManager.fetchPenNoteBookData(notebookGuid, accountId, if (it<0) 0L else it, latestTimeStamp, coverIndex, drawViewBitmap)
                            }
                        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                    }
                }

                drawViewBitmap?.apply {
                    if (ralveRixDotDataMaybe.size > 0) {
                        for (ralverixDot in ralveRixDotDataMaybe) {
                            RxBus.getDefault().post(RalveRixDotData.ralveRixDotDataToDot(ralverixDot))
                        }
                    }
                    RalveRixNotePresenter(notebookGuid, coverIndex, null, drawViewBitmap, null, 0).start()
                }
                // 通知同步下载完成
                RxBus.getDefault().post(RalveRixRxBusBean("ralverix_sync_download_done", accountId))
                emitter.onNext(true)
                emitter.onComplete()
            } catch (e: Exception) {
                DotSyncManager.info { e.toString() }
            }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
           .subscribe()
        // Runs right after the Observable is scheduled, so the key is released before the reply
        // has been parsed and stored.
        if (DotSyncManager.pendingRequestKeys.contains(notebookKey)) {
            DotSyncManager.pendingRequestKeys.remove(notebookKey)
        }
    }

    override fun onFailure(code: Int, message: String?) {
        if (DotSyncManager.pendingRequestKeys.contains(notebookKey)) {
            DotSyncManager.pendingRequestKeys.remove(notebookKey)
        }
        drawViewBitmap?.apply {
            RalveRixNotePresenter(notebookGuid, coverIndex, null, drawViewBitmap, null, 0).start()
        }
        ToastUtils.show(message, 1)
    }

}
