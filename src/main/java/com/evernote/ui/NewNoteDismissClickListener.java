/*
 * Shared dialog click listener that dismisses the dialog, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import logging2.Logger2;

public final class NewNoteDismissClickListener implements DialogInterface.OnClickListener
{
    public static final NewNoteDismissClickListener INSTANCE = new NewNoteDismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        Logger2 logger = NewNoteFragment.LOG;
        // Dismissal is the only effect; the logger reference does not affect the result.
        dialogInterface.dismiss();
    }

    private NewNoteDismissClickListener()
    {
    }
}
