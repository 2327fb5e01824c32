package com.evernote.ui;

import android.app.Dialog;
import android.view.View;

/**
 * The note feeds guide (dialog 2137) is one picture: a tap anywhere on it closes it.
 */
class NoteFeedsDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    NoteFeedsDialogClickListener(NoteListFragment noteListFragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
