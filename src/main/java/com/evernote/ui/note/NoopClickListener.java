/*
 * A dialog click listener that does nothing on click; the fragment passed to its constructor is
 * not stored.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    NoopClickListener(SingleNoteFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
