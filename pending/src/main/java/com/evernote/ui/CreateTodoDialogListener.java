/*
 * On a click in the "create to-do list" help dialog, marks help as hidden, completes that tutorial
 * step if present and removes the dialog through the hosting activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpDialog;
import com.evernote.help.Tutorial;

class CreateTodoDialogListener extends HelpDialog.HelpDialogListener
{
    final NewNoteFragment fragment;

    CreateTodoDialogListener(NewNoteFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn)
    {
        fragment.hideHelp = true;
        // A missing step is skipped, but the dialog is still removed.
        Tutorial.TutorialStep step = fragment.helpStateMap.get(Tutorial.TutorialStepId.CREATE_TODO_LIST);
        if (step != null)
        {
            step.complete();
        }
        ((EvernoteFragmentActivity) fragment.mActivity).betterRemoveDialog(3406);
    }
}
