/*
 * Forwards pen connection events to the presenter: a connect calls postOfflineRetry, and an error
 * passes its message to showOfflineFailToast.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.callback.ConnectionCallback

/**
 * 笔连接回调，转发给 presenter。
 */
class PresenterCallback internal constructor(
    private val presenter: RalveRixConnectPresenter
) : ConnectionCallback {
    override fun onConnected() {
        presenter.postOfflineRetry()
    }

    override fun onError(error: String) {
        presenter.showOfflineFailToast(error)
    }
}
