package com.evernote.ui.helper

import android.widget.PopupWindow
import fs.u_2

class DismissEmitterListener(private val emitter: u_2<*>) : PopupWindow.OnDismissListener {

    /**
     * Completes the emitter whenever the popup closes, however it was dismissed.
     */
    override fun onDismiss() {
        emitter.onComplete()
    }
}
