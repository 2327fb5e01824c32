/*
 * Shows the input count against a fixed limit of 200 in the counter view. At or above the limit,
 * part of the text is shown in red.
 */
package com.obnevio.ai.chat

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R

/**
 * 更新输入框字数显示 Runnable
 *
 * 在主线程更新输入字数，达到上限时将数字显示为红色。
 *
 * @param activity 所属的 PdfAiChatActivity
 * @param count 当前输入字数
 */
class UpdateInputCountRunnable(
    private val activity: PdfAiChatActivity,
    private val count: Int
) : Runnable {
    override fun run() {
        // A negative count is shown as 0 but still falls below the 200 threshold.
        val showCount = if (count < 0) 0 else count
        val resultText = activity.getString(R.string.format_count, showCount, 200)

        // At 200 or more, everything before the first '/' in the formatted text turns red. If
        // there is no '/', the plain text is shown instead.
        if (count >= 200) {
            val spanText = SpannableStringBuilder(resultText)
            val slashIndex = resultText.indexOf('/')
            if (slashIndex != -1) {
                spanText.setSpan(ForegroundColorSpan(Color.RED), 0, slashIndex, SPAN_EXCLUSIVE_EXCLUSIVE)
                activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.text = spanText
                return
            }
        }
        activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.text = resultText
    }
}
