/*
 * Starts a data push on the service whenever upstream either emits or fails, so an upstream error
 * never blocks the push; the emitted time itself is not used.
 */
package com.evernote.task.sync;

import com.evernote.task.util.TaskAsyncCallback;

class SyncTriggerObserver extends TaskAsyncCallback {
    final TaskSyncService service;

    SyncTriggerObserver(TaskSyncService service) {
        this.service = service;
    }

    @Override
    public void onError(Throwable error) {
        TaskSyncService.pushSyncData(service);
    }

    @Override
    public void onNext(Object time) {
        Long syncTime = (Long) time;
        TaskSyncService.pushSyncData(service);
    }
}
