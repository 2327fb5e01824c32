/*
 * A dialog click listener that dismisses the dialog on any button; the fragment passed to the
 * constructor is not kept.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoopDismissListener implements DialogInterface.OnClickListener {
    NoopDismissListener(CeNoteFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
