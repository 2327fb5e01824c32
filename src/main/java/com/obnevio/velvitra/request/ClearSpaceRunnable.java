/*
 * RxJava Action that runs three steps in a fixed order. It dismisses the shared progress
 * indicator, cancels the RetryHandler if one was given, then posts a VelviTraRequestAllData event
 * on the default RxBus.
 */
package com.obnevio.velvitra.request;

import com.obnevio.velvitra.bean.VelviTraRequestAllData;
import com.obnevio.velvitra.util.ProgressHelper;

public final class ClearSpaceRunnable implements io.reactivex.functions.Action {
    public final app.errors.RetryHandler callback;

    public ClearSpaceRunnable(app.errors.RetryHandler retryHandler) {
        this.callback = retryHandler;
    }

    @Override
    public final void run() {
        final app.errors.RetryHandler retryHandler = this.callback;
        // Dismissal comes before the null check, so the indicator is cleared even without a
        // handler.
        ProgressHelper.INSTANCE.dismiss();
        if (retryHandler != null) {
            retryHandler.cancel();
        }
        com.obnevio.rxbus.RxBus.getDefault().post(new VelviTraRequestAllData());
    }
}
