/*
 * Receives the outcome of printing the composer to a PDF file. Both outcomes turn off print mode
 * and close the progress dialog, and only success saves the file.
 */
package com.evernote.ui.note;

import android.app.ProgressDialog;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.obnevio.utils.WebViewPdfPrinter;

import java.io.File;

class PdfExportCallback implements WebViewPdfPrinter.PrintCallback {
    final CeNoteFragment fragment;
    final ProgressDialog dialog;
    final String name;
    final File file;

    PdfExportCallback(CeNoteFragment fragment, ProgressDialog dialog, String s, File file) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.name = s;
        this.file = file;
    }

    @Override
    public void onSuccess() {
        // Any exception from these three steps is caught and printed rather than passed on.
        try {
            this.fragment.composer.commandDispatcher.disablePrintMode();
            this.dialog.dismiss();
            // The saved title is the name with "(PDF)" appended, so "Trip" becomes "Trip(PDF)".
            CeNoteFragment.savePdf(this.fragment, name + "(PDF)", this.file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        this.dialog.dismiss();
        this.fragment.composer.commandDispatcher.disablePrintMode();
    }
}
