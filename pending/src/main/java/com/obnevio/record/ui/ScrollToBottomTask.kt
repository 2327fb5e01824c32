/*
 * Scrolls the activity's scroll view fully down, doing nothing when that view is null.
 */
package com.obnevio.record.ui

import android.view.View

/**
 * 滚动到底部任务
 */
class ScrollToBottomTask(private val activity: RecordingActivity) : Runnable {
    override fun run() {
        activity.scrollView?.fullScroll(View.FOCUS_DOWN)
    }
}
