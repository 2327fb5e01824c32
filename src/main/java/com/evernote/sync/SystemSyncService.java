/*
 * An Android service that gives the sync framework the binder of one sync adapter, which is
 * created once per process and shared by every instance of the service.
 */
package com.evernote.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemSyncService extends Service {

    private static SystemSyncAdapter syncAdapter;
    private static final Object lock = new Object();

    @Override
    public void onCreate() {

        // The lock keeps two service instances from each creating an adapter.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SystemSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
