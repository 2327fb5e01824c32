/*
 * Background half of the notebook name dialog's submit, run on a thread started by
 * PositiveClickListener. It asks the listener to resolve a name conflict, records a tracker event
 * for new notebooks, checks again whether the name exists, and passes everything to
 * onNotebookSubmitted. The name, business flag and linked flag were captured at click time; the
 * other settings are read from the factory when this runs.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;

class NotebookSubmitTask implements Runnable {

    final PositiveClickListener clickListener;

    final boolean businessMode;

    final String name;

    final boolean existingLinked;

    NotebookSubmitTask(PositiveClickListener clickListener, boolean businessMode, String name, boolean existingLinked) {
        this.clickListener = clickListener;
        this.businessMode = businessMode;
        this.name = name;
        this.existingLinked = existingLinked;
    }

    @Override
    public void run() {
        try {
            if (clickListener.factory.fragment != null && !clickListener.factory.fragment.isAttachedToActivity()) {
                return;
            }
            // The conflict prompt only applies to new notebooks, and the personal flag is the
            // inverse of business. When the listener answers true, SubmitSuccessRunnable reports
            // completion on the UI thread and nothing is submitted.
            if (clickListener.factory.creatingNew && clickListener.listener.confirmNameConflict(!businessMode, businessMode)) {
                clickListener.factory.activity.runOnUiThread(new SubmitSuccessRunnable(this));
                return;
            }
            if (clickListener.factory.creatingNew) {
                Tracker.trackEvent("notebook", "new_notebook", businessMode ? "business" : "personal", 0L);
            }
            // An exception from this lookup or any earlier step lands in the outer catch, which
            // logs it and posts SubmitFailureRunnable. Exceptions from onNotebookSubmitted are
            // only logged by the inner catch, so no failure callback follows them.
            final boolean nameExists = clickListener.factory.account.getNoteStoreProvider().notebookNameExists(
                    name, true, businessMode);

            try {
                this.clickListener.listener.onNotebookSubmitted(
                        this.clickListener.factory.existingNotebook, this.clickListener.factory.workspaceName,
                        this.name,
                        this.clickListener.factory.creatingNew, nameExists, this.businessMode,
                        this.existingLinked, this.clickListener.factory.offlineEnabled);
            } catch (Exception e) {
                NotebookNameDialogFactory.LOGGER.error("submitNotebook::failed", e);
            }
        } catch (Exception e) {
            NotebookNameDialogFactory.LOGGER.error("notebookNameExists()::failed", e);
            clickListener.factory.activity.runOnUiThread(new SubmitFailureRunnable(this));
        }
    }
}
