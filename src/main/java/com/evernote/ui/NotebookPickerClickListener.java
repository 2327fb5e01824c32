/*
 * Click handler that asks the notebook picker fragment to switch account; the clicked view is not
 * used.
 */
package com.evernote.ui;

import android.view.View;

class NotebookPickerClickListener implements View.OnClickListener {
    final NotebookPickerFragment fragment;

    NotebookPickerClickListener(NotebookPickerFragment notebookPickerFragment) {
        this.fragment = notebookPickerFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.switchAccount();
    }
}
