package com.obnevio.ralverix.data

import com.obnevio.ralverix.callback.ConnectionCallback

/**
 * The callback of RalveRixDataBase.startOfflineThread as the connect screen writes it: the offline
 * dots were stored ([onFinish]), storing failed with a hint to show ([onFailure]), or the read is
 * to be started again ([onRetry]).
 */
abstract class OfflineCallback : ConnectionCallback {

    abstract fun onFinish()

    abstract fun onFailure(hint: String)

    abstract fun onRetry()

    override fun onConnected() = onFinish()

    override fun onError(error: String) = onFailure(error)
}
