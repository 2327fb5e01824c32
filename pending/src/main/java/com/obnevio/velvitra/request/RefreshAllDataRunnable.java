package com.obnevio.velvitra.request;

import com.obnevio.velvitra.bean.VelviTraRequestAllData;

public final class RefreshAllDataRunnable implements io.reactivex.functions.Action {
    public final sp.b_2 callback;

    public RefreshAllDataRunnable(sp.b_2 retryHandler) {
        this.callback = retryHandler;
    }

    @Override
    public final void run() {
        sp.b_2 retryHandler = this.callback;
        if (retryHandler != null) {
            retryHandler.a();
        }
        // This is posted even when callback is null, and only after the callback has run.
        com.obnevio.rxbus.RxBus.getDefault().post(new VelviTraRequestAllData());
    }
}
