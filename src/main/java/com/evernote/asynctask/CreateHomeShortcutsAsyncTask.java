/*
 * Creates a home screen shortcut for each given note guid on a background thread and records the
 * outcomes in a TaskSummary. Each note is handled on its own: an exception from HomeShortcuts
 * marks only that guid failed, and the loop goes on. A progress toast is raised after the first
 * note has been attempted.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.HomeShortcuts;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;

import java.util.List;

public class CreateHomeShortcutsAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 log = Logger2.forTag("CreateHomeShortcutsAsyncTask");
    private Context context;
    private List<String> noteGuids;
    private boolean showFeedback;

    public CreateHomeShortcutsAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account2 account, List<String> list, Context context, boolean showFeedback) {
        super(evernoteFragment, account);
        this.noteGuids = list;
        this.context = context;
        this.showFeedback = showFeedback;
    }

    @Override
    protected MultiNoteAsyncTask.TaskSummary doInBackground(Void... params) {
        MultiNoteAsyncTask.TaskSummary taskSummary = new MultiNoteAsyncTask.TaskSummary(this.account, MultiNoteAsyncTask.TaskMode.CREATE_HOME_SHORTCUTS, 0);
        boolean isFirst = true;
        for (String guid : this.noteGuids) {
            // Checked before each note, so a cancel takes effect at the next note and returns a
            // partial summary that holds only the notes already handled.
            if (isCancelled()) {
                log.debug("doInBackground - isCancelled() returned true so returning early", null);
                return taskSummary;
            }
            try {
                HomeShortcuts.createHomeShortcut(guid, this.context, this.account, this.showFeedback, false);
                taskSummary.addSucceededItem(guid);
            } catch (Exception e) {
                log.error("doInBackground - exception thrown: ", e);
                taskSummary.addFailedItem(guid);
            } finally {
                // Counting in finally means count includes failed notes as well as succeeded ones.
                taskSummary.count++;
                // The progress toast is shown only once, for the first note
                if (isFirst) {
                    // The wording turns plural when more than one guid was passed: three guids
                    // show creating_shortcuts, while one shows creating_shortcut.
                    if (this.noteGuids.size() > 1) {
                        ToastUtils.show(R.string.creating_shortcuts, 0, 0);
                    } else {
                        ToastUtils.show(R.string.creating_shortcut, 0, 0);
                    }
                }
            }
            isFirst = false;
        }
        return taskSummary;
    }
}
