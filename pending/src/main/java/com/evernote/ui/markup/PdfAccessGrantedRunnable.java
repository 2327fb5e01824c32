/*
 * Runs the activity's access-granted handling, then shows the access-granted dialog. It reuses a
 * dialog already registered under its tag and builds a new one only if none is found.
 */
package com.evernote.ui.markup;

import android.os.Bundle;

import com.evernote.ui.markup.fragments.PDFAccessGrantedDialogFragment;

class PdfAccessGrantedRunnable implements Runnable {
    final MarkupPDFActivity activity;
    PdfAccessGrantedRunnable(MarkupPDFActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.onPdfAccessGranted();
        PDFAccessGrantedDialogFragment dialog = (PDFAccessGrantedDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pdfAccessGrantedDialog");
        // A new dialog gets trial mode, the activity as its listener and the free-trial time as an
        // argument; a dialog that is found is shown as it is.
        if (dialog == null) {
            dialog = new PDFAccessGrantedDialogFragment();
            dialog.enableTrialMode();
            dialog.setListener(activity);

            Bundle bundle = new Bundle();
            bundle.putInt("pdf_free_trial_time", activity.getPdfFreeTrialTime());
            dialog.setArguments(bundle);
        }
        dialog.show(activity.getSupportFragmentManager(), "pdfAccessGrantedDialog");
    }
}
