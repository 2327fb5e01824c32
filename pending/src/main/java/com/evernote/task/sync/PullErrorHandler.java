package com.evernote.task.sync;

import io.reactivex.functions.Function;

/**
 * On a pull error, ends the sync as failed, logs the throwable and returns Boolean.FALSE as the
 * replacement value.
 */
public final class PullErrorHandler implements Function {
    public final TaskSyncService.PullContext owner;

    public PullErrorHandler(TaskSyncService.PullContext pullContext) {
        this.owner = pullContext;
    }

    @Override
    public final Object apply(Object obj) {
        TaskSyncService.PullContext pullContext = this.owner;
        Throwable throwable = (Throwable) obj;
        TaskSyncService.finishSync(pullContext.service, false, "task sync pull onErrorReturn");
        TaskSyncService.logError("task sync pull onErrorReturn", throwable);
        return Boolean.FALSE;
    }
}
