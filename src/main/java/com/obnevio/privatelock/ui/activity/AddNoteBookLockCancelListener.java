/*
 * Stateless click listener with a single shared instance; whichever button is pressed, it
 * dismisses the dialog that reported the click.
 */
package com.obnevio.privatelock.ui.activity;

import android.content.DialogInterface;

public final class AddNoteBookLockCancelListener implements DialogInterface.OnClickListener {
    /**
     * Reused for every dialog; the private constructor prevents other instances.
     */
    public static final AddNoteBookLockCancelListener INSTANCE = new AddNoteBookLockCancelListener();

    private AddNoteBookLockCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddNoteBookLockActivity.Companion companion = AddNoteBookLockActivity.Companion;
        dialogInterface.dismiss();
    }
}
