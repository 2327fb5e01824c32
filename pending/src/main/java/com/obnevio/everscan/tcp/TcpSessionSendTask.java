package com.obnevio.everscan.tcp;

import java.util.concurrent.Callable;

import com.obnevio.everscan.NotifyType;

/**
 * Captures every argument of one TcpRequestManager.send call at construction, so the send can
 * happen later on whichever thread invokes call(). call() forwards the captured values in the same
 * order they were given and returns Unit.
 */
public final class TcpSessionSendTask implements Callable {
    public final TcpRequestManager manager;
    public final NotifyType notifyType;
    public final int firstArg;
    public final int secondArg;
    public final byte[] payload;

    public TcpSessionSendTask(TcpRequestManager tcpRequestManager, NotifyType notifyType, int i, int i2, byte[] bArr) {
        this.manager = tcpRequestManager;
        this.notifyType = notifyType;
        this.firstArg = i;
        this.secondArg = i2;
        // Only the array reference is stored, so any change made to its contents before call()
        // runs shows up in what is sent.
        this.payload = bArr;
    }

    @Override
    public final Object call() {
        TcpRequestManager.send(this.manager, this.notifyType, this.firstArg, this.secondArg, this.payload);
        return kotlin.Unit.INSTANCE;
    }
}
