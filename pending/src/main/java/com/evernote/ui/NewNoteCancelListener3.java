/*
 * When the dialog this listener is attached to is cancelled, it sets the new-note fragment's
 * hideHelp flag to true.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener3 implements DialogInterface.OnCancelListener {

    final NewNoteFragment fragment;

    NewNoteCancelListener3(NewNoteFragment newnotefragment) {
        fragment = newnotefragment;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        fragment.hideHelp = true;
    }
}
