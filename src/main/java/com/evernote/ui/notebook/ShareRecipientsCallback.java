/*
 * Reads the notebook list in a background call and collects column 2 of every row not marked
 * REVOKED. It then sets each collected value to EMAIL_AND_NOTIFICATION in the fragment and
 * refreshes the page and toolbar. The cursor is closed in a finally, and the progress dialog is
 * dismissed even if a refresh throws.
 */
package com.evernote.ui.notebook;

import com.evernote.asynctask.CallableTask;

import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;

import java.util.ArrayList;
import java.util.List;

class ShareRecipientsCallback implements CallableTask {
    final NotebookFragment fragment;

    ShareRecipientsCallback(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object call() throws Exception {

        List<String> listNames = new ArrayList<>();
        NotebookQueries.NotebookQueryResult notebookQD = fragment.getAccount().getNoteStoreProvider().getNotebookListItemSimple(1,
                false);

        if (notebookQD != null) {
            try {
                // The do-while reads the current row before moving, so it relies on the returned
                // cursor already sitting on a row.
                do {
                    NotebookPrivilegeLevel privilege = NotebookPrivilegeLevel.Companion.fromValue(notebookQD.cursor.getInt
                            (5));
                    // A privilege that maps to null is kept; only REVOKED rows are dropped.
                    if (privilege == null || privilege != NotebookPrivilegeLevel.REVOKED)
                        listNames.add(notebookQD.cursor.getString(2));
                } while (notebookQD.cursor.moveToNext());
            } finally {
                if (notebookQD.cursor != null) {
                    notebookQD.cursor.close();
                }
            }
        }
        return listNames;
    }

    @Override
    public void onPostExecute(Exception exception, Object o) {
        // A failed call yields null, which becomes an empty list, so no mode changes but the
        // refresh still runs.
        List<String> allNames = o != null ? (List<String>) o : new ArrayList<String>();
        if (exception != null) {
            NotebookFragment.LOG.error("", exception);
        }

        for (String guid : allNames) {
            fragment.setSubscriptionMode(guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
        }

        if (fragment.isAttachedToActivity()) {
            try {
                fragment.refreshCurrentPage();
                fragment.updateToolbar();
            } finally {
                fragment.progressDialog.dismiss();
            }
        }
    }
}
