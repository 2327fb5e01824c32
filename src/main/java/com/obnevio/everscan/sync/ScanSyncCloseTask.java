package com.obnevio.everscan.sync;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Defers ScanSyncController.reportSyncDone to whichever thread calls call(). The controller is fixed when
 * the task is built.
 */
public final class ScanSyncCloseTask implements Callable {
    public final ScanSyncController controller;

    public ScanSyncCloseTask(ScanSyncController syncController) {
        this.controller = syncController;
    }

    @Override
    public final Object call() {
        ScanSyncController.reportSyncDone(this.controller);
        return Unit.INSTANCE;
    }
}
