package com.obnevio.ralverix.connect

import app.ble.pen.PenDot

/**
 * The pen's data events as RalveRixConnectPresenter takes them: offline transfer progress and
 * start, offline and live dots, a failed connect (with the pen's error code) and the codes the
 * presenter leaves unhandled.
 */
interface RalveRixPenDataListener {

    fun onReceiveOfflineProgress(progress: Int)

    fun onReceiveOfflineDataBegin(success: Boolean)

    fun onConnectFailed(errorCode: Int)

    fun onDotCreated(dot: PenDot?)

    fun onReceiveOfflinePenDotProgress(dot: PenDot?)

    fun onUnused(errorCode: Int)
}
