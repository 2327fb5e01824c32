/*
 * Runnable that looks up the name or share name for notebookGuid and stores it on the activity. It
 * then refreshes the toolbar on the UI thread, since the lookup itself runs wherever this runnable
 * is run.
 */
package com.evernote.ui.notebook;

class NotebookRefreshRunnable implements Runnable {

    final NotebookPublishedActivity activity;

    NotebookRefreshRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.notebookName = activity.getAccount().getNoteStoreProvider().getNotebookNameOrShareName(activity.notebookGuid, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshToolbar();
            }
        });
    }
}
