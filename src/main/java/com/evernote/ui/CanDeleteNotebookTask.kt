/*
 * Checks on a worker thread whether the account has more than one notebook. If it does, it sends
 * message 7 so the options menu refreshes, and marks the fragment's notebook as deletable.
 */
package com.evernote.ui

import android.os.AsyncTask

internal class CanDeleteNotebookTask(private val fragment: NoteListFragment) : AsyncTask<Void, Void, Boolean>() {
    override fun onPreExecute() {}

    override fun doInBackground(vararg params: Void?): Boolean {
        return fragment.getAccount().getNoteStoreProvider().getNotebookCount(true) > 1
    }

    override fun onPostExecute(result: Boolean) {
        if (result) {
            fragment.uiHandler.sendEmptyMessage(7)
            fragment.canDeleteNotebook = true
        }
    }
}
