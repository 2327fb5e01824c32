/*
 * Turns an error into a plain false. It first ends the owning service's current sync as failed,
 * then logs the throwable, and returns Boolean.FALSE instead of rethrowing.
 */
package com.evernote.task.sync;

import io.reactivex.functions.Function;

public final class PullErrorHandler implements Function {
    public final TaskSyncService owner;

    public PullErrorHandler(TaskSyncService service) {
        this.owner = service;
    }

    @Override
    public final Object apply(Object obj) {
        Throwable throwable = (Throwable) obj;
        TaskSyncService.finishSync(this.owner, false, "task sync pull onErrorReturn");
        TaskSyncService.logError("task sync pull onErrorReturn", throwable);
        return Boolean.FALSE;
    }
}
