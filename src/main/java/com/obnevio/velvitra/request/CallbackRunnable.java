/*
 * RxJava Action that cancels the given RetryHandler when run. A null handler makes run() do
 * nothing, so callers can pass null when no retry is pending.
 */
package com.obnevio.velvitra.request;

public final class CallbackRunnable implements io.reactivex.functions.Action {
    public final app.errors.RetryHandler callback;

    public CallbackRunnable(app.errors.RetryHandler retryHandler) {
        this.callback = retryHandler;
    }

    @Override
    public final void run() {
        app.errors.RetryHandler retryHandler = this.callback;
        if (retryHandler != null) {
            retryHandler.cancel();
        }
    }
}
