/*
 * Singleton RxJava Action that asks SyncService for a sync with default SyncOptions. The request
 * carries a reason string about expunging space.
 */
package com.obnevio.velvitra.request;

import com.evernote.client.SyncService;

public final class SyncExpungeRunnable implements io.reactivex.functions.Action {
    public static final SyncExpungeRunnable INSTANCE = new SyncExpungeRunnable();

    private SyncExpungeRunnable() {
    }

    @Override
    public final void run() {
        SyncService.requestSync(new SyncService.SyncOptions(), "From expunge space.");
    }
}
