/*
 * Handles a click on the rename dialog by showing the progress dialog and starting
 * RenameThreadAsyncTask on the thread-pool executor with the fragment's thread id and the typed
 * text. The rename dialog is then removed. RenameResultCallback keeps this listener so it can
 * reach the fragment and the same EditText when the result arrives.
 */
package com.evernote.messaging;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.evernote.asynctask.RenameThreadAsyncTask;

class RenameClickListener implements DialogInterface.OnClickListener {

    final MessageThreadChatFragment fragment;
    final EditText editText;

    RenameClickListener(MessageThreadChatFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 3839: progress dialog, 3838: rename dialog
        fragment.betterShowDialog(3839);
        // The text is read once, at click time; later edits in the field do not change this
        // request.
        new RenameThreadAsyncTask(fragment.getAccount(), fragment.threadIdValue, editText.getText().toString(),
                new RenameResultCallback(RenameClickListener.this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        fragment.betterRemoveDialog(3838);
    }
}
