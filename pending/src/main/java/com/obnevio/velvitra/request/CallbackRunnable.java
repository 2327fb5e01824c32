package com.obnevio.velvitra.request;

public final class CallbackRunnable implements io.reactivex.functions.Action {
    public final sp.b_2 callback;

    public CallbackRunnable(sp.b_2 retryHandler) {
        this.callback = retryHandler;
    }

    @Override
    public final void run() {
        sp.b_2 retryHandler = this.callback;
        // A null callback is allowed, and then run does nothing.
        if (retryHandler != null) {
            retryHandler.a();
        }
    }
}
