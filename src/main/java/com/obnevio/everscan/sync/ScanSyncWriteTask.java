/*
 * Holds one command type, manager, byte payload and delegate, so that
 * ScanSyncManager.dispatchResponse can run later on the thread that invokes call(). call() passes
 * them in constructor order and returns Unit.
 */
package com.obnevio.everscan.sync;

import java.util.concurrent.Callable;

import com.obnevio.everscan.SpCommandType;

import kotlin.Unit;

public final class ScanSyncWriteTask implements Callable {
    public final SpCommandType commandType;
    public final ScanSyncManager manager;
    public final byte[] data;
    public final ScanSyncController.SyncDelegate callback;

    public ScanSyncWriteTask(SpCommandType spCommandType, ScanSyncManager scanSyncManager, byte[] bArr, ScanSyncController.SyncDelegate syncCallback) {
        this.commandType = spCommandType;
        this.manager = scanSyncManager;
        // Only the reference is kept, so the caller must leave the array's contents unchanged
        // until call() has run.
        this.data = bArr;
        this.callback = syncCallback;
    }

    @Override
    public final Object call() {
        ScanSyncManager.dispatchResponse(this.commandType, this.manager, this.data, this.callback);
        return Unit.INSTANCE;
    }
}
