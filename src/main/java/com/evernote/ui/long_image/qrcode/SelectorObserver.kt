package com.evernote.ui.long_image.qrcode

import androidx.lifecycle.Observer
import com.obnevio.ai.chat.PdfAiChatActivity

/**
 * Forwards a LiveData change to the handler selected by [kind]. Kind 1: the remaining free
 * request count of the PDF AI chat's view model, handed to [PdfAiChatActivity.onValidCountChanged].
 */
class SelectorObserver(private val target: Any, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            1 -> PdfAiChatActivity.onValidCountChanged(target as PdfAiChatActivity, value as Int?)
        }
    }
}
