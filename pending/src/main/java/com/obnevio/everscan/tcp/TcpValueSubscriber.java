package com.obnevio.everscan.tcp;

import fs.b0_2;
import fs.d0_2;

import io.sentry.f3_2;
import io.sentry.q0_2;
import io.sentry.u5_2;

import java.util.Objects;

/**
 * One class serves two callbacks. target must be a u5_2 when e is used and a TcpRequestManager
 * when subscribe is used.
 */
public final class TcpValueSubscriber implements d0_2, f3_2 {
    public final Object target;

    public TcpValueSubscriber(Object obj) {
        this.target = obj;
    }

    @Override
    public void e(q0_2 scope) {
        // A target of the other type throws ClassCastException here.
        u5_2 value = (u5_2) this.target;
        // A null value throws NullPointerException before it reaches the scope.
        Objects.requireNonNull(value);
        scope.d0(value);
    }

    @Override
    public void subscribe(b0_2 emitter) {
        TcpRequestManager.onSubscribe((TcpRequestManager) this.target, emitter);
    }
}
