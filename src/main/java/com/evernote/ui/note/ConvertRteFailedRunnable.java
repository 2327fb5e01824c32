/*
 * Shows a dialog saying the conversion to the rich text editor failed. The message is the resource
 * given at construction, and the single OK button uses the shared dismiss listener.
 */
package com.evernote.ui.note;

import com.evernote.util.DialogFactory;
import com.obnevio.R;

public final class ConvertRteFailedRunnable implements Runnable {

    public final CeNoteFragment fragment;

    public final int messageRes;

    public ConvertRteFailedRunnable(CeNoteFragment fragment, int messageRes) {
        this.fragment = fragment;
        this.messageRes = messageRes;
    }

    @Override
    public final void run() {
        CeNoteFragment fragment = this.fragment;
        // The dialog is built from the fragment's context, so this should run while the fragment
        // is still attached.
        DialogFactory.createPaddedDialogBuilder(fragment.getContext())
                .setMessage(this.messageRes)
                .setPositiveButton(R.string.convert_rte_failed_ok, DismissDialogListener.INSTANCE)
                .create()
                .show();
    }
}
