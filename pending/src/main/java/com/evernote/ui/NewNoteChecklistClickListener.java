/*
 * Handles the click that closes the checklist help dialog. It sets hideHelp, completes the
 * checkbox-highlight tutorial step if the fragment tracks one, removes dialog 3424, and leaves a
 * deferred action that sets the to-do hint text on the composer.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;
import com.evernote.help.Tutorial;
import com.obnevio.R;

class NewNoteChecklistClickListener extends HelpDialog.ClickHandler {
    final NewNoteFragment fragment;

    NewNoteChecklistClickListener(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        NewNoteFragment newNoteFragment = this.fragment;
        newNoteFragment.hideHelp = true;
        // The map may not hold this step, so a null lookup just skips completing it.
        Tutorial.TutorialStep tutorialStep = newNoteFragment.helpStateMap.get(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        if (tutorialStep != null) {
            tutorialStep.complete();
        }
        ((EvernoteFragmentActivity) this.fragment.mActivity).betterRemoveDialog(3424);
        NewNoteFragment newNoteFragment2 = this.fragment;
        // This click does not set the hint; the stored Runnable applies it only when something
        // later runs pendingChecklistAction, and it replaces any action stored before.
        newNoteFragment2.pendingChecklistAction = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                NewNoteFragment newNoteFragment3 = NewNoteChecklistClickListener.this.fragment;
                newNoteFragment3.composer.setTodoHint(((EvernoteFragmentActivity) newNoteFragment3.mActivity).getString(R.string.checklist_tutorial_text_hint));
            }
        };
    }
}
