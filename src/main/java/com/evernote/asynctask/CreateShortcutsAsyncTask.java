/*
 * Adds each given note to the account's shortcuts in the background, skips notes already present,
 * and records each outcome in a TaskSummary. The existing shortcut keys are read once before the
 * loop. Each new shortcut is added synchronously through ShortcutAdditionTask. When the loop
 * finishes with at least one success, the account's shortcuts are marked dirty and a
 * shortcuts-updated notification is sent.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;

import logging2.Logger2;

import java.util.List;
import java.util.Set;

public class CreateShortcutsAsyncTask extends MultiNoteAsyncTask {
    protected static final Logger2 log = Logger2.forTag("CreateShortcutsAsyncTask");
    private Context context;
    private List<String> guids;
    private String shortcutName;

    public CreateShortcutsAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account2 account, List<String> list, Context context, String shortcutName) {
        super(evernoteFragment, account);
        this.guids = list;
        this.context = context;
        this.shortcutName = shortcutName;
    }

    @Override
    protected MultiNoteAsyncTask.TaskSummary doInBackground(Void... params) {
        MultiNoteAsyncTask.TaskSummary taskSummary = new MultiNoteAsyncTask.TaskSummary(this.account, MultiNoteAsyncTask.TaskMode.CREATE_SHORTCUTS, 0);
        // A null set means no note is treated as present, so every note goes through the addition
        // step.
        Set shortcutKeys = this.account.getSettingsProvider().getShortcutKeys();
        for (String guid : this.guids) {
            if (isCancelled()) {
                log.debug("doInBackground - isCancelled() returned true so returning early", null);
                // Returning here also skips the dirty flag and the notification after the loop,
                // even if earlier notes were already added.
                return taskSummary;
            }
            taskSummary.count++;
            // Keys join the NOTE item type value and the guid with an underscore, so guid abc is
            // looked up as that value followed by "_abc".
            if (shortcutKeys == null || !shortcutKeys.contains(ItemType.NOTE.getValue() + "_" + guid)) {
                try {
                    ShortcutAdditionTask shortcutAdditionTask = new ShortcutAdditionTask(this.context, this.account, ItemType.NOTE, guid, this.shortcutName, false, null);
                    shortcutAdditionTask.doBackgroundWork(false);
                    if (shortcutAdditionTask.backgroundWorkCompletedSuccessfully()) {
                        taskSummary.addSucceededItem(guid);
                    } else {
                        taskSummary.addFailedItem(guid);
                    }
                } catch (Exception e) {
                    log.error("doInBackground - exception thrown: ", e);
                    taskSummary.addFailedItem(guid);
                }
            } else {
                log.debug("doInBackground - guid already in shortcuts; skipping addition", null);
                // A note already in shortcuts counts as a success, so it alone is enough to
                // trigger the dirty flag and the notification below.
                taskSummary.addSucceededItem(guid);
            }
        }
        log.debug(new StringBuilder("doInBackground - result.successes = ").append(taskSummary.getSucceededItems().size()).toString(), null);
        if (!taskSummary.getSucceededItems().isEmpty()) {
            this.account.getAccountInfo().setShortcutsDirty(true);
            ShortcutUtil.notifyShortcutsUpdated(this.context, "CreateShortcutsAsyncTask");
        }
        return taskSummary;
    }
}
