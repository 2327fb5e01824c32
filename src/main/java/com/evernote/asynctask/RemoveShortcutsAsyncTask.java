/*
 * Removes the shortcut for each note guid in a background task and returns a TaskSummary of which
 * guids succeeded or failed. A guid missing from the cached shortcut keys counts as a success
 * without any work. Otherwise a ShortcutDeletionTask runs synchronously, and its outcome or any
 * exception decides the tally. Shortcuts are marked dirty and an update is announced only when at
 * least one guid succeeded.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.util.List;
import java.util.Set;

import logging2.Logger2;

public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask {

    protected final static Logger2 logger = Logger2.forTag("RemoveShortcutsAsyncTask");

    protected List<String> guids;
    private Context context;
    private boolean isBusiness;
    private String linkedNotebookGuid;

    public RemoveShortcutsAsyncTask(EvernoteFragment fragment, @NonNull Account2 account, List<String> guids, Context context, boolean isBusiness, String linkedNotebookGuid) {
        super(fragment, account);
        this.guids = guids;
        this.context = context;
        this.isBusiness = isBusiness;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    protected TaskSummary doInBackground(Void... params) {
        TaskSummary result = new TaskSummary(account, TaskMode.REMOVE_SHORTCUTS, 0);
        // Read once before the loop. A null set sends every guid to the deletion task.
        final Set<String> shortcuts = account.getSettingsProvider().getShortcutKeys();

        for (final String guid : guids) {

            // Checked before each guid. A cancel returns the partial summary and skips the dirty
            // flag and the notification below.
            if (isCancelled()) {
                logger.debug("doInBackground - isCancelled() returned true so returning early", null);
                return result;
            }

            // Counts every guid taken up, whatever its outcome.
            result.count++;
            // The note item type value, an underscore and the guid, in the same form as the cached
            // keys.
            final String shortcutGuid = ItemType.NOTE.getValue() + "_" + guid;

            if ((shortcuts != null) && !shortcuts.contains(shortcutGuid)) {
                // Not in the cached shortcuts, so there is nothing to remove.
                logger.debug("doInBackground - guid already not in shortcuts; skipping removal", null);
                result.addSucceededItem(guid);

            } else {
                try {
                    ShortcutDeletionTask task = new ShortcutDeletionTask(context, account, ItemType.NOTE, guid, linkedNotebookGuid, isBusiness, null);
                    task.doBackgroundWork(false);
                    if (task.backgroundWorkCompletedSuccessfully()) {
                        result.addSucceededItem(guid);
                    } else {
                        result.addFailedItem(guid);
                    }

                } catch (Exception e) {
                    logger.error("doInBackground - exception thrown: ", e);
                    result.addFailedItem(guid);
                }
            }
        }

        logger.debug("doInBackground - result.successes = " + result.getSucceededItems().size(), null);
        if (!result.getSucceededItems().isEmpty()) {
            account.getAccountInfo().setShortcutsDirty(true);
            ShortcutUtil.notifyShortcutsUpdated(context, "RemoveShortcutsAsyncTask");
        }
        return result;
    }
}
