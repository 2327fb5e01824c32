/*
 * Click handler that closes the fragment's search by calling showSearch with false.
 */
package com.evernote.ui.notebook;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final NotebookFragment fragment;

    RefreshClickListener(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showSearch(false);
    }
}
