/*
 * Dismisses any action mode holder and then shows the toolbar's overflow menu; the menu opens
 * whether or not a holder was present.
 */
package com.evernote.ui;

import android.view.View;

class NoteListOverflowClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListOverflowClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.fragment.actionModeCallbackHolder != null) {
            this.fragment.actionModeCallbackHolder.dismiss();
        }
        this.fragment.toolbar2.showOverflowMenu();
    }
}
