/*
 * Reacts to saving a PDF into a note. On success it asks the user whether to open the new note,
 * and on error it only logs the message. The dialog is not cancelable, so the user must choose a
 * button: No dismisses the dialog, and Yes opens the note by its guid.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.R;
import com.obnevio.everscan.note.ResultCallback;

import java.util.Objects;

import logging2.Logger2;

class PdfSaveCallback implements ResultCallback {
    final CeNoteFragment fragment;

    PdfSaveCallback(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String noteGuid) {
        // The dialog is built inside runOnUiThread, so it is created on the UI thread whichever
        // thread delivers onSuccess.
        this.fragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CeNoteFragment fragment = PdfSaveCallback.this.fragment;
                String guid = noteGuid;
                int flag = CeNoteFragment.DEFAULT_FLAG;
                Objects.requireNonNull(fragment);
                CeNoteFragment.LOGGER.debug("xyz guid = " + guid, (Throwable) null);
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle(fragment.getResources().getString(R.string.note_to_pdf_success))
                        .setMessage(fragment.getResources().getString(R.string.go_to_pdf_note)).setCancelable(false)
                        .setNegativeButton(fragment.getResources().getString(R.string.no), new NoopDismissListener(fragment))
                        .setPositiveButton(fragment.getResources().getString(R.string.yes), new ViewNoteClickListener(fragment, guid))
                        .create().show();
            }
        });
    }

    @Override
    public void onError(String error) {
        Logger2.logError("save pdf to note failed = " + error);
    }
}
