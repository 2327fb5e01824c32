/*
 * Completes the given Rx emitter when the popup window is dismissed, ending that stream.
 */
package com.evernote.ui.helper

import android.widget.PopupWindow
import io.reactivex.ObservableEmitter

class DismissEmitterListener(private val emitter: ObservableEmitter<*>) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        emitter.onComplete()
    }
}
