package com.evernote.ui.note.nativehistory

import com.evernote.util.FileUtils2
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import logging3.Timber as AppLog

class NativeHistoryRunnable(
    private val target: Any,
    private val kind: Int
) : Runnable {
    /**
     * With kind 0, the draft is released before onSuccess is called. Any other kind treats the
     * target as an CalraZoViewModel. A target that does not match its kind throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val callback = target as NativeHistoryManager.ResultCallback
                NativeHistoryFragmentTracker.releaseDraft()
                callback.onSuccess()
            }
            else -> {
                val viewModel = target as CalraZoViewModel
                viewModel.sendSimpleCommand(88)
                if (AppLog.isLoggable(5, null)) {
                    AppLog.log(5, null, null, "[EVER_PIN] -  delete all file execute")
                }
            }
        }
    }
}
