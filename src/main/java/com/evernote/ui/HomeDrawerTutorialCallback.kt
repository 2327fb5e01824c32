package com.evernote.ui

import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial

/**
 * Tutorial step of the home drawer that shows the dialog [dialogId] once the step comes up.
 */
internal class HomeDrawerTutorialCallback(
    private val fragment: HomeDrawerFragment,
    id: Tutorial.TutorialStepId?,
    result: String?,
    bool: String?,
    private val resultCode: Tutorial.TutorialStepId?,
    private val dialogId: Int,
) : Tutorial.TutorialCallback(id, result, bool) {
    override fun onTutorialDone() {
        super.onTutorialDone()
        // Forget this step's help state and the saved checklist guid, so the flow won't pick it up
        // again.
        fragment.helpStateMap.remove(resultCode)
        AppPreferences.removeKeys("SAVED_TUTORIAL_CHECKLIST_GUID")
    }

    override fun onMaskVisibilityChanged(visible: Boolean) {
        fragment.setMaskVisibility(visible)
    }

    override fun onStepShown() {
        // Finish right away when no checklist note guid was saved
        if (resultCode == Tutorial.TutorialStepId.CHECKLIST_STEP_4_SUCCESS_DIALOG &&
            AppPreferences.getStringValue("SAVED_TUTORIAL_CHECKLIST_GUID", null) == null
        ) {
            // Ends the step without showing the dialog or tracking the page view.
            onTutorialDone()
            return
        }
        // Posted, so tracking and the dialog run after this callback has returned.
        fragment.mHandler.post {
            Tracker.trackPageView("/onboardingSync")
            fragment.betterShowDialog(dialogId)
        }
    }
}
