/*
 * Ends an offline sync run. onStarted deletes the current sync task's offline note data, and both
 * callbacks reset the offline tag and post a CloseDialogEvent: true after onStarted, false after
 * onResult reports an error.
 */
package com.obnevio.ralverix.offlinesync

import logging3.Timber as AppLogger
import com.obnevio.rxbus.RxBus as EventBus
import app.callback.ProgressListener
import com.obnevio.ralverix.bean.CloseDialogEvent
import com.obnevio.ralverix.bean.RalveRixDotData

/**
 * 离线数据同步监听器
 *
 */
internal class OfflineSyncListener : ProgressListener {

    override fun onStarted() {
        AppLogger.d { "【离线数据】【首页】离线线程执行完成" }
        val ralveRixOfflineController = RalveRixOfflineController
        ralveRixOfflineController.deleteNoteOfflineData(
            RalveRixOfflineController.getSyncTask(),
            "【首页】离线线程执行完成"
        )
        RalveRixDotData.resetOfflineTag()
        EventBus.getDefault().post(CloseDialogEvent(true))
    }

    override fun onResult(error: String) {
        AppLogger.d { "【离线数据】【首页】离线线程执行异常：$error" }
        RalveRixDotData.resetOfflineTag()
        EventBus.getDefault().post(CloseDialogEvent(false))
    }
}
