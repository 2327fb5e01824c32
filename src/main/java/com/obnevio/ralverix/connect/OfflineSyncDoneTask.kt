/*
 * Finishes an offline data sync for the presenter. It clears offline data, tells the notebook
 * listener the connection is up, and closes and drops the progress dialog. It then restarts sync
 * and posts an offline-data event on RxBus.
 */
package com.obnevio.ralverix.connect

import android.util.Log
import com.obnevio.ralverix.bean.RalveRixRxBusOfflineDataBean
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.rxbus.RxBus

/**
 * 离线数据同步完成后执行的任务（持发起方 presenter 引用）。
 */
internal class OfflineSyncDoneTask(
    private val presenter: RalveRixConnectPresenter
) : Runnable {
    override fun run() {
        if (Log.isLoggable(presenter.loggerTag, Log.INFO)) {
            Log.i(presenter.loggerTag, "RALVERIX:::onReceiveOfflineProgress数据同步完成")
        }
        presenter.clearOfflineData()
        presenter.notebookListener?.onConnectionChanged(true)
        val dialog = presenter.progressDialog
        if (dialog != null) {
            dialog.finishSync(true)
            // Nulling the field keeps a later run from finishing the same dialog twice.
            presenter.progressDialog = null
        }
        RalveRixSyncManager.restartSync()
        RxBus.getDefault().post(RalveRixRxBusOfflineDataBean())
    }
}
