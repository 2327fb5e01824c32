/*
 * Renders transcript text as HTML into the activity's transcript view, or clears the view on null.
 * It then posts a scroll-to-bottom task, so the scroll runs after this update.
 */
package com.obnevio.record.ui

import android.os.Build
import android.text.Html

/**
 * 更新转写文本内容到UI
 */
private class TranscriptTextUpdater(
    val activity: RecordingActivity
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        activity.transcriptText?.let { textView ->
            if (text != null) {
                // API 24 and up take an explicit legacy mode flag; older versions use the
                // one-argument form.
                textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(text)
                }
            } else {
                textView.text = ""
            }
            // 滚动到底部
            textView.post(ScrollToBottomTask(activity))
        }
    }
}
