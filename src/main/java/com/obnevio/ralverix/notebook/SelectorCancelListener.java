/*
 * Dismisses the cancelled dialog, and finishes the host activity when the selector has no
 * notebooks, so the user is not left on an empty selector.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

class SelectorCancelListener implements DialogInterface.OnCancelListener {
    final RalveRixNotebookSelectorFragment fragment;

    SelectorCancelListener(RalveRixNotebookSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        if (fragment.notebookCount <= 0) {
            fragment.mActivity.finish();
        }
    }
}
