/*
 * Renders incoming HTML into the polish activity's text view and clears it on null. It uses the
 * flag-taking parser on API 24 and later.
 */
package com.obnevio.record.ui

import android.text.Html

internal class PolishContentObserver(private val activity: PolishActivity) :
    (String?) -> Unit {
    override fun invoke(content: String?) {
        val polishText = PolishActivity.getPolishText(activity)
        if (content != null) {
            // 使用新的解析方式
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                polishText.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                polishText.text = Html.fromHtml(content)
            }
        } else {
            polishText.text = ""
        }
        // 滚动到底部
        polishText.post(ScrollToBottomRunnable(activity))
    }
}
