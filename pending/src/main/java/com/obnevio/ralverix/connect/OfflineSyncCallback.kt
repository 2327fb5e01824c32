/*
 * Passes the outcome of the offline data job to the presenter. Success triggers its main-thread
 * step and failure forwards the error, and both log and then reset the offline tag.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.bean.RalveRixDotData

class OfflineSyncCallback(val presenter: RalveRixConnectPresenter) : gn.a_2 {
    override fun a() {
        presenter.logOfflineFrom("离线线程执行完成")
        presenter.runOnMainThread()
        RalveRixDotData.resetOfflineTag()
    }

    override fun b(error: String) {
        presenter.logOfflineFrom("离线线程执行异常：$error")
        presenter.onOfflineDataFailed(error)
        RalveRixDotData.resetOfflineTag()
    }
}
