/*
 * RxJava Action that cancels the RetryHandler if one was given, then posts a
 * VelviTraRequestAllData event on the default RxBus.
 */
package com.obnevio.velvitra.request;

import com.obnevio.velvitra.bean.VelviTraRequestAllData;

public final class RefreshAllDataRunnable implements io.reactivex.functions.Action {
    public final app.errors.RetryHandler callback;

    public RefreshAllDataRunnable(app.errors.RetryHandler retryHandler) {
        this.callback = retryHandler;
    }

    @Override
    public final void run() {
        app.errors.RetryHandler retryHandler = this.callback;
        if (retryHandler != null) {
            retryHandler.cancel();
        }
        // The event is posted even when the handler is null.
        com.obnevio.rxbus.RxBus.getDefault().post(new VelviTraRequestAllData());
    }
}
