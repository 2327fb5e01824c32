/*
 * Publishes the notebook through the activity's publisher. It fetches the details, marks the
 * notebook published and recommended with the given description and the activity's privilege, and
 * saves it. On success, the UI thread requests a manual sync, closes dialogs and the activity, and
 * shows a saving toast; any exception shows dialog 1281.
 */
package com.evernote.ui.notebook;

import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import datatypes.BusinessNotebook;
import app.image.Notebook;

class PublishNotebookRunnable implements Runnable {

    final NotebookPublishedActivity activity;
    final String notebookDescription;

    PublishNotebookRunnable(NotebookPublishedActivity activity, String notebookDescription) {
        this.activity = activity;
        this.notebookDescription = notebookDescription;
    }

    @Override
    public void run() {
        try {
            Notebook notebook = activity.getPublisher().getNotebookDetails();
            notebook.setPublished(true);
            BusinessNotebook businessNotebook = notebook.getBusinessNotebook();
            if (businessNotebook == null) {
                // A notebook without a business part gets a new one, so the description and
                // privilege always have somewhere to go.
                businessNotebook = new BusinessNotebook();
            }
            businessNotebook.setNotebookDescription(notebookDescription);
            businessNotebook.setPrivilege(activity.privilege);
            businessNotebook.setRecommended(true);
            notebook.setBusinessNotebook(businessNotebook);

            activity.getPublisher().updateNotebook(notebook);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SyncService.requestSync(activity,
                            new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
                            new StringBuilder().append("auto sync after publishing to business").append(getClass().getName()).toString());

                    activity.betterRemoveAllDialogs();
                    activity.finish();
                    ToastUtils.show(String.format(activity.getString(R.string.saving_changes_to), activity.notebookName),
                            0);
                }
            });
        } catch (Exception e) {
            activity.betterShowDialog(1281);
        } finally {
            // publishing is cleared in finally whether the update succeeded or threw, so the flag
            // never stays set after this run.
            activity.publishing = false;
        }
    }
}
