package com.obnevio.everscan.sync;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Defers ScanSyncManager.continueSync (the next queued state) to the thread that invokes call(). The manager is fixed when the
 * task is built.
 */
public final class ScanSyncStartTask implements Callable {
    public final ScanSyncManager manager;

    public ScanSyncStartTask(ScanSyncManager scanSyncManager) {
        this.manager = scanSyncManager;
    }

    @Override
    public final Object call() {
        ScanSyncManager.continueSync(this.manager);
        return Unit.INSTANCE;
    }
}
