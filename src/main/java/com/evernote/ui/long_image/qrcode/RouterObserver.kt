package com.evernote.ui.long_image.qrcode

import androidx.lifecycle.Observer
import app.status2.ResultCode
import com.obnevio.ai.chat.PdfAiChatActivity

/**
 * Forwards a LiveData change to the handler selected by [kind]. Kind 1: the error state of the
 * PDF AI chat's view model, handed to [PdfAiChatActivity.onResultState].
 */
class RouterObserver(private val target: Any, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            1 -> PdfAiChatActivity.onResultState(target as PdfAiChatActivity, value as ResultCode)
        }
    }
}
