package com.obnevio.ralverix.sync;

import io.reactivex.functions.Action;

/**
 * 仅访问 RalveRixSyncManager 单例
 */
public final class SyncRunnable implements Action {

    public static final SyncRunnable INSTANCE = new SyncRunnable();

    private SyncRunnable() {
    }

    @Override
    public final void run() {

        // Reading INSTANCE initializes RalveRixSyncManager on first use; nothing else happens.
        RalveRixSyncManager manager = RalveRixSyncManager.INSTANCE;
    }
}
