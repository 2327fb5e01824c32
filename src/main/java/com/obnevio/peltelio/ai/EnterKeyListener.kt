/*
 * Lets the Enter key submit the assistant request. On key release it clicks the request button.
 * Both press and release are consumed, so the editor does not handle them itself.
 */
package com.obnevio.peltelio.ai

import android.view.KeyEvent
import android.widget.TextView

class EnterKeyListener(private val fragment: AiAssistantFragment): TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Actions from IME buttons can come with no key event; these are left to default handling.
        if (event == null) return false
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                // 处理回车键事件
                fragment.binding?.requestButton?.performClick()
                return true
            }
            return true
        }
        return false
    }
}
