/*
 * Reloads the notebook's display name on a worker thread from the provider, using the activity's
 * guid and linked flag, then refreshes the toolbar on the UI thread.
 */
package com.evernote.ui.notebook;

import com.evernote.client.Account2;
import com.evernote.provider.NotebookUtil;

class RefreshNotebookTask implements Runnable {
    final NotebookShareActivity activity;

    RefreshNotebookTask(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Account2 account = activity.getAccount();
        NotebookUtil provider = account.getNoteStoreProvider();

        activity.notebookName = provider.getNotebookNameOrShareName(activity.notebookGuid, activity.linked);

        // Refresh on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshToolbar();
            }
        });
    }
}
