/*
 * Lets the activity's refreshPdfState run later, through any code that accepts a Runnable.
 */
package com.evernote.ui.markup;

class MarkupPdfRunnable implements Runnable {
    final MarkupPDFActivity activity;
    MarkupPdfRunnable(MarkupPDFActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.refreshPdfState();
    }
}
