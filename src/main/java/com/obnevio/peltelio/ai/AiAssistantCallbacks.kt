package com.obnevio.peltelio.ai

import com.evernote.note.composer.richtext.ce.beans.AiInsertContent
import com.obnevio.peltelio.ai.view.ComposerCallback
import com.obnevio.task.calendar.day.processor.trackEvent

class AiAssistantCallbacks(private val fragment: AiAssistantFragment) : ComposerCallback {

    /**
     * The state goes back to idle ("complete", "stop", or an error message, which comes without a
     * request id) before the status is applied; any other status means the editor is generating.
     */
    override fun onStatusChange(status: String, requestId: String?) {
        if (requestId == null || status == "complete" || status == "stop") {
            fragment.onGenerateFinished()
        } else {
            fragment.onGenerateStarted()
        }
        fragment.onGenerateStateChanged(status)
    }

    /** Continue writing: the editor generates again. */
    override fun onContinue() {
        fragment.onGenerateStarted()
    }

    override fun onWriteResult(content: String) {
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

    override fun onDismiss() {
        fragment.dismiss()
    }

    /**
     * Paywall handling is left to the fragment.
     */
    override fun onPaywall() {
        fragment.showPaywall()
    }

    override fun showPaywall() {
        fragment.showPaywall()
    }

    /** A forbidden request (403) ends the assistant; the error message is already shown. */
    override fun onForbidden() {
        fragment.dismiss()
    }

}
