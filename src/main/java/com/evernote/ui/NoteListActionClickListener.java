/*
 * Click handler that dismisses the note list's action mode callback holder when one is set, and
 * does nothing otherwise.
 */
package com.evernote.ui;

import android.view.View;

class NoteListActionClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListActionClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.fragment.actionModeCallbackHolder != null) {
            this.fragment.actionModeCallbackHolder.dismiss();
        }
    }
}
