/*
 * Dismisses the given mind-map paywall dialog on back-key down and consumes that press; other keys
 * and the key release return false.
 */
package com.obnevio.paywall.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import logging3.Timber as Logger

/**
 * 捕获返回按键事件。
 */
internal class MindMapPayWallKeyListener(private val dialog: MindMapPayWallDialog) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        try {
            // If event is null this throws, the error is logged below, and false is returned.
            if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
                dialog.dismissAllowingStateLoss()
                return true
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "key back event error!")
            }
        }
        return false
    }
}
