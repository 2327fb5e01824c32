/*
 * Dismisses the given paywall dialog when the back key goes down, returning true to consume that
 * press; other keys and the release fall through unhandled.
 */
package com.obnevio.paywall.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import logging3.Timber as Logger

/**
 * 捕获返回按键事件。
 */
internal class ABTestPayWallKeyListener(private val dialog: ABTestPayWallDialog) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        try {
            // A null event makes this throw; the catch logs it and onKey returns false.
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
