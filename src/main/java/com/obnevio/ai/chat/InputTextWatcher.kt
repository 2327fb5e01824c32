/*
 * Keeps the send button and the character counter in step with the chat input after every edit.
 * Empty trimmed text disables the button at alpha 0.3 and counts 0. Any other text enables it at
 * full alpha and counts the trimmed length. Counter updates are posted to the counter view as
 * UpdateInputCountRunnable instead of being set directly.
 */
package com.obnevio.ai.chat

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.R
import logging3.Timber as AppLog

/**
 * 输入文本监听器
 *
 * 监听输入框内容变化，实现发送按钮的状态管理和字数统计更新。
 *
 * @param activity 所属的 PdfAiChatActivity
 */
class InputTextWatcher(
    private val activity: PdfAiChatActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Trimming makes whitespace-only input such as "   " count as empty, and the count
        // excludes leading and trailing spaces.
        val text = s?.toString()?.trim()
        if (TextUtils.isEmpty(text)) {
            // 禁用发送按钮
            if (AppLog.isLoggable(Log.INFO, null)) {
                AppLog.log(Log.INFO, null, null, "EVER_AI: disableSend")
            }
            // "!= false" is true when the button is enabled or missing. apply on a missing view
            // does nothing, and an already disabled button is left untouched.
            if (activity.findViewById<AppCompatImageView>(R.id.iv_send_question)?.isEnabled != false) {
                activity.findViewById<AppCompatImageView>(R.id.iv_send_question)?.apply {
                    alpha = 0.3F
                    isEnabled = false
                }
            }
            activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.post(UpdateInputCountRunnable(activity, 0))
        } else {
            // 启用发送按钮
            if (activity.findViewById<AppCompatImageView>(R.id.iv_send_question)?.isEnabled != true) {
                if (AppLog.isLoggable(Log.INFO, null)) {
                    AppLog.log(Log.INFO, null, null, "EVER_AI: enableSend")
                }
                activity.findViewById<AppCompatImageView>(R.id.iv_send_question)?.apply {
                    alpha = 1.0F
                    isEnabled = true
                }
            }

            // 更新字数显示
            text?.let { trimmedText ->
                val count = trimmedText.length
                // For example, "  hello " posts a count of 5.
                activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.post(UpdateInputCountRunnable(activity, count))
            }
        }
    }
}
