/*
 * Tutorial step that, when shown, posts ShowDialogRunnable to the fragment's UI handler so its
 * dialog id appears 400 ms later.
 */
package com.evernote.ui

import com.evernote.help.Tutorial

internal class ShowDialogStep(val fragment: NoteListFragment, stepId: Tutorial.TutorialStepId, val id: Int) : Tutorial.TutorialStep(stepId) {
    override fun show() {
        fragment.uiHandler.postDelayed(ShowDialogRunnable(this), DIALOG_DELAY_MS)
    }

    companion object {

        private val DIALOG_DELAY_MS: Long = 400
    }
}
