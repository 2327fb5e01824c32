/*
 * Runs when applying pushed data completes. It shows the sync error dialog unless the response
 * code is 0, 4 or 5, then ends the sync as successful either way.
 */
package com.evernote.task.sync;

import com.evernote.task.model.TaskSyncData;

import io.reactivex.functions.Action;

public final class PushCompleteAction implements Action {
    public final PushCallback owner;
    public final TaskSyncData syncData;

    public PushCompleteAction(PushCallback pushCallback, TaskSyncData taskSyncData) {
        this.owner = pushCallback;
        this.syncData = taskSyncData;
    }

    @Override
    public final void run() {
        PushCallback pushCallback = this.owner;
        TaskSyncData taskSyncData = this.syncData;
        // For example, code 3 shows the dialog and then still reports success, while code 4 only
        // reports success.
        if (taskSyncData.code != 0 && taskSyncData.code != 4 && taskSyncData.code != 5) {
            TaskSyncService.popupSyncErrorDialog(pushCallback.service);
        }
        TaskSyncService.finishSync(pushCallback.service, true, "real sync push complete");
    }
}
