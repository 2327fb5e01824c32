/*
 * Produces a RESTORE TaskSummary from a map of note guid to outcome that the caller supplies.
 * Restoring happens elsewhere; this loop only counts every entry and sorts its guid into the
 * succeeded or failed list.
 */
package com.evernote.asynctask;


import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;

import logging2.Logger2;

import java.util.HashMap;
import java.util.Map;

public class VelviTraRestoreNoteAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 log = Logger2.forTag("VelviTraRestoreNoteAsyncTask");
    private Map<String, Boolean> noteStates;

    public VelviTraRestoreNoteAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account2 account, HashMap<String, Boolean> hashMap, boolean flag) {
        super(evernoteFragment, account);
        // The map is copied on construction, so later changes to the caller's map do not affect
        // this task.
        this.noteStates = new HashMap<>(hashMap);
    }

    @Override
    protected MultiNoteAsyncTask.TaskSummary doInBackground(Void[] params) {
        MultiNoteAsyncTask.TaskSummary taskSummary = new MultiNoteAsyncTask.TaskSummary(this.account, MultiNoteAsyncTask.TaskMode.RESTORE, 0);
        log.debug(new StringBuilder("doInBackground - restoring coop space ").append(this.noteStates.size()).append(" note(s)").toString(), null);
        for (Map.Entry<String, Boolean> entry : this.noteStates.entrySet()) {
            taskSummary.count++;
            // A Boolean that is true marks success; false or null marks failure. For example,
            // {a=true, b=null} gives count 2, with a succeeded and b failed.
            if (entry.getValue() != null && entry.getValue().booleanValue()) {
                taskSummary.addSucceededItem(entry.getKey());
            } else {
                taskSummary.addFailedItem(entry.getKey());
            }
        }
        return taskSummary;
    }
}
