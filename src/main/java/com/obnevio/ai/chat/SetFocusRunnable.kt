package com.obnevio.ai.chat

import androidx.appcompat.widget.AppCompatEditText

/**
 * 设置焦点 Runnable
 *
 * 在主线程请求或清除输入框焦点。
 *
 * @param enabled true 表示请求焦点，false 表示清除焦点
 * @param editText 目标输入框
 */
class SetFocusRunnable(
    private val enabled: Boolean,
    private val editText: AppCompatEditText
) : Runnable {
    override fun run() {
        // true requests focus on editText and false clears it. Nothing else changes.
        if (enabled) {
            editText.requestFocus()
        } else {
            editText.clearFocus()
        }
    }
}
