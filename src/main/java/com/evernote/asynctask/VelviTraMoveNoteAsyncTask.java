/*
 * Builds a MOVE TaskSummary from a map of guid to outcome that the caller has already worked out.
 * No note is moved here; each entry only adds to the count and to the succeeded or failed list.
 */
package com.evernote.asynctask;


import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;

import logging2.Logger2;

import java.util.HashMap;
import java.util.Map;

public class VelviTraMoveNoteAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 log = Logger2.forTag("VelviTraMoveNoteAsyncTask");
    private Map<String, Boolean> noteStates;

    public VelviTraMoveNoteAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account2 account, HashMap<String, Boolean> hashMap) {
        super(evernoteFragment, account);
        // Copying the map keeps the summary fixed against later edits to the caller's map.
        this.noteStates = new HashMap<>(hashMap);
    }

    @Override
    protected MultiNoteAsyncTask.TaskSummary doInBackground(Void[] params) {
        MultiNoteAsyncTask.TaskSummary taskSummary = new MultiNoteAsyncTask.TaskSummary(this.account, MultiNoteAsyncTask.TaskMode.MOVE, 0);
        log.debug(new StringBuilder("doInBackground - move coop space ").append(this.noteStates.size()).append(" note(s)").toString(), null);
        for (Map.Entry<String, Boolean> entry : this.noteStates.entrySet()) {
            taskSummary.count++;
            // The null check guards the unboxing, so a missing outcome is treated as a failure.
            if (entry.getValue() != null && entry.getValue().booleanValue()) {
                taskSummary.addSucceededItem(entry.getKey());
            } else {
                // Entries are visited in the HashMap's unspecified order, so the summary lists
                // carry no meaningful ordering.
                taskSummary.addFailedItem(entry.getKey());
            }
        }
        return taskSummary;
    }
}
