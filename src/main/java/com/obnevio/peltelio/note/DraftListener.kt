/*
 * Reacts to every draft-save callback the same way: each of the five SaveListener methods, success
 * or failure, calls showFreeTrialNotice and ignores the status or message.
 */
package com.obnevio.peltelio.note

import com.evernote.note.composer.draft.DraftSaver
import draft.DraftStatus

class DraftListener internal constructor(private val fragment: PelteLioFragment) : DraftSaver.SaveListener {
    override fun onNoteSaved(status: DraftStatus?) {
        fragment.showFreeTrialNotice()
    }

    override fun onComplete() {
        fragment.showFreeTrialNotice()
    }

    override fun onSaveFailed() {
        fragment.showFreeTrialNotice()
    }

    override fun onError(message: String?) {
        fragment.showFreeTrialNotice()
    }

    override fun onDone() {
        fragment.showFreeTrialNotice()
    }
}
