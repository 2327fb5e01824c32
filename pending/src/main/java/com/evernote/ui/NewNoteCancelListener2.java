/*
 * When a dialog is cancelled, sets the fragment's hideHelp flag, the same flag the tutorial dialog
 * click listeners set.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener2 implements DialogInterface.OnCancelListener
{
    final NewNoteFragment fragment;

    NewNoteCancelListener2(NewNoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        fragment.hideHelp = true;
    }
}
