/*
 * On back-key down, dismisses the given welfare dialog and returns true; every other key event,
 * including the release, is left unhandled.
 */
package com.obnevio.paywall.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import logging3.Timber as Logger

/**
 * 捕获返回按键事件。
 */
internal class MindMapWelfareKeyListener(private val dialog: MindMapWelfareDialog) : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        try {
            // A null event throws at event!!; the catch logs it and the method returns false.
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
