/*
 * Builds a link for each given note guid in the background and puts them all on the clipboard.
 * doInBackground counts each guid and records it as succeeded or failed in a TaskSummary,
 * appending each good link to a shared StringBuilder. onPostResult runs the parent's handling
 * first, then copies the builder's text only if it holds something.
 */
package com.evernote.asynctask;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ClipboardUtils;
import com.evernote.ui.EvernoteFragment;

import logging2.Logger2;

import java.util.Collection;

public class CopyNoteLinksAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 log = Logger2.forTag("CopyNoteLinksAsyncTask");
    private Collection<String> links;
    private StringBuilder resultBuilder;
    private boolean withDetails;

    public CopyNoteLinksAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account2 account, Collection<String> collection, boolean withDetails) {
        super(evernoteFragment, account);
        this.links = collection;
        this.withDetails = withDetails;
        this.resultBuilder = new StringBuilder();
    }

    @Override
    protected MultiNoteAsyncTask.TaskSummary doInBackground(Void... params) {
        MultiNoteAsyncTask.TaskSummary taskSummary = new MultiNoteAsyncTask.TaskSummary(this.account, MultiNoteAsyncTask.TaskMode.COPY_NOTE_LINKS, 0);
        for (String guid : this.links) {
            taskSummary.count++;
            // When withDetails is set, the note title is fetched and passed along; otherwise null
            // is passed in place of a title.
            String link = this.account.getUiHelper().getNoteLink(guid, this.withDetails ? this.account.getUiHelper().getNoteTitle(guid) : null);
            // An empty or null link marks the guid failed and adds nothing to the text, so only
            // real links reach the clipboard.
            if (TextUtils.isEmpty(link)) {
                taskSummary.addFailedItem(guid);
            } else {
                taskSummary.addSucceededItem(guid);
                // Every link ends with a newline, so links "a" and "b" give "a\nb\n", trailing
                // newline included.
                this.resultBuilder.append(link).append("\n");
            }
        }
        return taskSummary;
    }

    @Override
    @CallSuper
    protected void onPostResult(MultiNoteAsyncTask.TaskSummary taskSummary, boolean cancelled) {
        super.onPostResult(taskSummary, cancelled);
        log.debug(new StringBuilder("onPostResult - mResultStringBuilder.length() = ").append(this.resultBuilder.length()).toString(), null);
        if (this.resultBuilder.length() > 0) {
            ClipboardUtils.copyToClipboard(this.resultBuilder.toString(), false);
        }
    }
}
