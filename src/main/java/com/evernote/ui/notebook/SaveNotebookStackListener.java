/*
 * Dialog click handler that moves the fragment's selected notebook into the stack picked from the
 * list. It does this by enqueueing a SAVE_NOTEBOOK job that carries the notebook's guid, name,
 * flags, workspace and account.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.EvernoteService;
import com.evernote.util.AccountUtils;

class SaveNotebookStackListener implements DialogInterface.OnClickListener {
    final NotebookFragment fragment;
    final String[] stackNames;

    SaveNotebookStackListener(NotebookFragment fragment, String[] stackNames) {
        this.fragment = fragment;
        this.stackNames = stackNames;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final NotebookFragment fragment = this.fragment;
        final NotebookQueries.NotebookState openNotebook = fragment.selectedStack;
        // which indexes stackNames directly, so the array must follow the dialog's item order. An
        // empty name is sent as a null stack.
        final String stackName = stackNames[which];

        // Nothing is enqueued when no notebook is selected.
        if (openNotebook == null) {
            return;
        }

        final Intent updateNotebookIntent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        updateNotebookIntent.putExtra("is_business", openNotebook.isBusiness);
        updateNotebookIntent.putExtra("guid", openNotebook.guid);
        updateNotebookIntent.putExtra("name", openNotebook.name);
        updateNotebookIntent.putExtra("stack", (TextUtils.isEmpty(stackName) ? null : stackName));
        updateNotebookIntent.putExtra("is_linked", openNotebook.isLinked);
        updateNotebookIntent.putExtra("workspace", openNotebook.workspace);
        AccountUtils.accountManager().putAccountInfo(updateNotebookIntent, fragment.getAccount());
        EvernoteService.enqueueJob(updateNotebookIntent);
    }
}
