package com.obnevio.record.ui

import android.view.View

class ScrollToBottomRunnable(private val activity: PolishActivity) : Runnable {
    override fun run() {
        // This scrolls the content view to its end.
        PolishActivity.getContentScroll(activity).fullScroll(View.FOCUS_DOWN)
    }
}
