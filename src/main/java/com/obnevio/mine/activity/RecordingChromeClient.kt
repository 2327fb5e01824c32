/*
 * Passes WebView events to the recording review screen: load progress drives the progress bar, and
 * non-empty page titles are handed to the activity.
 */
package com.obnevio.mine.activity

import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

class RecordingChromeClient(
    private val progressBar: ProgressBar,
    private val activity: RecordingReviewActivity
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // At 100 the bar is hidden. Any lower value shows it and sets the progress, so a new load
        // makes it visible again.
        if (newProgress >= 100) {
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = newProgress
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Empty or null titles are skipped, which makes the non-null assertion below hold.
        if (!TextUtils.isEmpty(title)) {
            RecordingReviewActivity.applyTitleFromJs(activity, title!!)
        }
    }
}
