package com.obnevio.peltelio.ai

import com.evernote.note.composer.richtext.ce.beans.AiInsertContent
import com.obnevio.peltelio.ai.view.ComposerCallback
import com.obnevio.task.calendar.day.processor.trackEvent

class AiAssistantCallbacks(private val fragment: AiAssistantFragment) : ComposerCallback {

    override fun onGenerating() {
        fragment.showGeneratingState()
    }

    /**
     * The state goes back to idle before the content and status are applied.
     */
    override fun onResult(status: String, content: String?) {
        fragment.showIdleState()
        fragment.setContent(content)
        fragment.onStreamStatus(status)
    }

    override fun onInsert(content: String?) {
        // The inserted text is paired with the trimmed prompt. The event is tracked before the
        // panel closes.
        fragment.viewModel.notifyInsertAiContentToCe(
            AiInsertContent(
                content,
                fragment.binding?.inputView?.text?.trim().toString()
            )
        )
        trackEvent("result_panel", "insert")
        fragment.dismiss()
    }

    override fun onClose() {
        fragment.dismiss()
    }

    /**
     * Paywall handling is left to the fragment.
     */
    override fun onPaywallRequested() {
        fragment.onPaywallRequested()
    }

}
