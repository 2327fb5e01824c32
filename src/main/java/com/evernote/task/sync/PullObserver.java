/*
 * Starts a task pull when an upstream value arrives, taking the pull's start time from the account
 * and passing it, with zero for the other three arguments, to the service's pullTasks.
 */
package com.evernote.task.sync;

import com.evernote.task.util.TaskAsyncCallback;
import com.evernote.util.AccountUtils;
import com.obnevio.task.calendar.helper.TaskExtKt;

class PullObserver extends TaskAsyncCallback {
    final TaskSyncService service;

    PullObserver(TaskSyncService service) {
        this.service = service;
    }

    @Override
    public void onNext(Object syncTime) {
        long lastSyncTime = 0L;
        // A positive value only switches on the account lookup, and the emitted number itself is
        // never used as the time. Zero or a negative value leaves 0, and a failed lookup is logged
        // and also pulls from 0.
        if ((Long) syncTime > 0L) {
            try {
                lastSyncTime = AccountUtils.accountManager().getAccount().getInfo().getTaskLastSyncTime();
            } catch (Exception e) {
                TaskSyncService.logError("pull error", e);
            }
        }

        service.logSync(" pull lastSyncTime " + TaskExtKt.formatTime(lastSyncTime));
        service.pullTasks(lastSyncTime, 0L, 0L, 0L);
    }
}
