/*
 * Runnable that performs one of two delayed UI steps chosen by type. Type 0 fades in the assistant
 * fragment's title. Any other value focuses the target text view and opens the soft keyboard for
 * it.
 */
package com.obnevio.peltelio.ai

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

/**
 * target must be an AiAssistantFragment when type is 0 and a TextView otherwise, or the cast
 * throws ClassCastException.
 */
class DeferredAction(private val target: Any, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                (target as AiAssistantFragment).fadeInTitle()
            }

            else -> {
                // Focus is requested first so that the input method has a focused view to attach
                // to.
                val view = target as TextView
                // 强制获取输入焦点
                view.requestFocus()
                // 显示输入法
                val imm = view.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager

                imm.showSoftInput(
                    view,
                    0
                )
            }
        }
    }
}
