/*
 * On a click in the "create list for tomorrow" help dialog, marks help as hidden, shows the mask,
 * completes the tutorial step if it exists and removes the dialog.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;
import com.evernote.help.Tutorial;

class CreateListTomorrowDialogListener extends HelpDialog.HelpDialogListener
{
    final NewNoteFragment fragment;

    CreateListTomorrowDialogListener(NewNoteFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn)
    {
        fragment.hideHelp = true;
        // The step can be absent from helpStateMap, which is why the null check comes before
        // complete().
        Tutorial.TutorialStep step = fragment.helpStateMap.get(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW);
        fragment.setMaskVisibility(true);
        if (step != null)
        {
            step.complete();
        }
        fragment.betterRemoveDialog(3405);
    }
}
