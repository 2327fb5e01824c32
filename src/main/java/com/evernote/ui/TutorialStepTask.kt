package com.evernote.ui

import com.evernote.help.Tutorial

/**
 * Tutorial step of a note type picked from the skittles in the first-launch flow: the pick's
 * tutorial is tracked as started when the step runs and as cancelled when the user turns it
 * down; once finished the step leaves the fragment's help map under [mapKey].
 */
internal class TutorialStepTask(
    private val fragment: NoteListFragment,
    stepId: Tutorial.TutorialStepId,
    private val mapKey: Tutorial.TutorialStepId
) : Tutorial.TutorialStep(stepId) {

    override fun start() {
        NoteListFragment.handleSkittleClick(fragment, stepId, true)
        super.start()
    }

    override fun onDeclined() {
        super.onDeclined()
        NoteListFragment.handleSkittleClick(fragment, stepId, false)
    }

    override fun onStepFinished() {
        super.onStepFinished()
        fragment.helpStateMap.remove(mapKey)
    }
}
