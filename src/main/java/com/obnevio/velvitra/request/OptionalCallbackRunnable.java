/*
 * RxJava Action that cancels its RetryHandler when run and skips the call when the handler is
 * null. It behaves the same as CallbackRunnable.
 */
package com.obnevio.velvitra.request;

public final class OptionalCallbackRunnable implements io.reactivex.functions.Action {
    public final app.errors.RetryHandler callback;

    public OptionalCallbackRunnable(app.errors.RetryHandler retryHandler) {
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
