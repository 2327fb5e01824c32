package com.obnevio.velvitra.request;

public final class OptionalCallbackRunnable implements io.reactivex.functions.Action {
    public final sp.b_2 callback;

    public OptionalCallbackRunnable(sp.b_2 retryHandler) {
        this.callback = retryHandler;
    }

    @Override
    public final void run() {
        sp.b_2 retryHandler = this.callback;
        // A null callback is permitted and makes run a no-op.
        if (retryHandler != null) {
            retryHandler.a();
        }
    }
}
