/*
 * Wraps one ScanTcpListener so that its static startListening runs on whatever thread or executor
 * invokes call(), which then returns Kotlin's Unit.
 */
package com.obnevio.everscan.tcp;

import java.util.concurrent.Callable;

public final class TcpClientTask implements Callable {
    public final ScanTcpListener listener;

    public TcpClientTask(ScanTcpListener scanTcpListener) {
        this.listener = scanTcpListener;
    }

    @Override
    public final Object call() {
        ScanTcpListener.startListening(this.listener);
        return kotlin.Unit.INSTANCE;
    }
}
