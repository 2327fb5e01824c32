/*
 * Finishes a typed material sync the same way as the full sync: it ignores the emitted value,
 * clears the shared syncing flag, and logs success.
 */
package com.obnevio.material.vip.common.sync;

import logging3.Timber;
import io.reactivex.functions.Consumer;

public final class UpdateMaterialWithTypeConsumer implements Consumer {
    public static final UpdateMaterialWithTypeConsumer INSTANCE = new UpdateMaterialWithTypeConsumer();

    private UpdateMaterialWithTypeConsumer() {
    }

    @Override
    public final void accept(Object obj) {
        // compareAndSet clears the flag only while it is true, so a second call leaves it
        // unchanged.
        MaterialSyncService.getSyncing().compareAndSet(true, false);
        Timber logger = Timber.INSTANCE;
        if (Timber.isLoggable(4, null)) {
            Timber.log(4, null, null, "MaterialSyncService_updateMaterialWithType successful!");
        }
    }
}
