/*
 * Dialog listener that ignores both the fragment and every click.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    NoOpDialogClickListener(SingleNoteFragment singleNoteFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
