/*
 * Replaces an error from applying pushed data with Boolean.FALSE after ending the owning
 * callback's service sync as failed. Unlike the pull handler, it does not log the throwable.
 */
package com.evernote.task.sync;

import io.reactivex.functions.Function;

public final class PushErrorHandler implements Function {
    public final PushCallback owner;

    public PushErrorHandler(PushCallback pushCallback) {
        this.owner = pushCallback;
    }

    @Override
    public final Object apply(Object obj) {
        PushCallback pushCallback = this.owner;
        Throwable throwable = (Throwable) obj;
        TaskSyncService.finishSync(pushCallback.service, false, "real sync push onErrorReturn");
        return Boolean.FALSE;
    }
}
