/*
 * Routes messages on the given looper to the real-time activity: what 1 reloads, what 2 turns the
 * page, and anything else is ignored.
 */
package com.obnevio.ralverix.activity

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * 处理重载消息或者页面滑动的handler
 */
class RealTimeMessageHandler(
        private val activity: RalveRixContentRealTimeActivity,
        looper: Looper
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        // Exceptions are logged instead of being thrown into the looper's thread.
        runCatching {
            when (msg.what) {
                1 -> activity.handleReloadMessage(msg)
                2 -> activity.handlePageTurn(msg)
                else -> Unit
            }
        }.exceptionOrNull()?.let {
            RalveRixContentRealTimeActivity.logError(activity, "handler处理异常", it)
        }
    }
}
