package com.evernote.ui.expungeuser.activity

import androidx.lifecycle.Observer
import com.obnevio.ai.chat.PdfAiChatActivity

/**
 * Forwards a LiveData change to the handler selected by [kind]. Kind 3: the parse-done state of
 * the PDF AI chat's view model, handed to [PdfAiChatActivity.onParseDone].
 */
class MultiSourceObserver(private val target: Any, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            3 -> PdfAiChatActivity.onParseDone(target as PdfAiChatActivity, value as Boolean?)
        }
    }
}
