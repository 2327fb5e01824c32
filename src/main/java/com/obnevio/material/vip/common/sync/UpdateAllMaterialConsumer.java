/*
 * Ends a full material sync: it ignores the emitted value, clears MaterialSyncService's shared
 * syncing flag if it is still set, and logs success at level 4 when that level is loggable.
 */
package com.obnevio.material.vip.common.sync;

import logging3.Timber;
import io.reactivex.functions.Consumer;

public final class UpdateAllMaterialConsumer implements Consumer {
    public static final UpdateAllMaterialConsumer INSTANCE = new UpdateAllMaterialConsumer();

    private UpdateAllMaterialConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        MaterialSyncService.getSyncing().compareAndSet(true, false);
        Timber logger = Timber.INSTANCE;
        if (Timber.isLoggable(4, null)) {
            Timber.log(4, null, null, "MaterialSyncService_updateAllMaterial successful!");
        }
    }
}
