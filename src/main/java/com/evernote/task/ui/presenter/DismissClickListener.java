/*
 * Shared stateless dialog button handler that closes whichever dialog was clicked, whatever the
 * button; it is reached through INSTANCE because the constructor is private.
 */
package com.evernote.task.ui.presenter;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
