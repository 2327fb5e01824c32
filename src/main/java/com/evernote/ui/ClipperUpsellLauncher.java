/*
 * Starts ClipperUpsellDialogActivity from the note fragment, building the intent with the
 * fragment's mActivity as context and asking for no result.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.messages.ClipperUpsellDialogActivity;

class ClipperUpsellLauncher implements Runnable {
    final NewNoteFragment fragment;

    ClipperUpsellLauncher(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.startActivity(new Intent(this.fragment.mActivity, ClipperUpsellDialogActivity.class));
    }
}
