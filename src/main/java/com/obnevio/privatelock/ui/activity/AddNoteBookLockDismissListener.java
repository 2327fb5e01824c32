/*
 * Stateless click listener, shared as one instance, that closes the dialog it is attached to
 * regardless of which button index arrives.
 */
package com.obnevio.privatelock.ui.activity;

import android.content.DialogInterface;

public final class AddNoteBookLockDismissListener implements DialogInterface.OnClickListener {
    /**
     * Single instance for all callers; the private constructor prevents creating more.
     */
    public static final AddNoteBookLockDismissListener INSTANCE = new AddNoteBookLockDismissListener();

    private AddNoteBookLockDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AddNoteBookLockActivity.Companion companion = AddNoteBookLockActivity.Companion;
        dialogInterface.dismiss();
    }
}
