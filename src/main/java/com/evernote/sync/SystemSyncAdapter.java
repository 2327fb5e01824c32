/*
 * An Android sync adapter that hands syncs started by the system to the app's own sync service and
 * blocks until that sync finishes. For automatic requests, it may instead ask the framework to
 * come back later. That happens when less than the configured interval minus half the maximum
 * jitter has passed since the last recorded sync, or when the clock is at minute 59 or 0. An
 * accepted request stores its finish time under LAST_SYNC, which the next call reads back, and a
 * cancel from the framework is tracked and forwarded to the sync service.
 */
package com.evernote.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;

import logging2.Logger2;
import app.account.SyncScheduler;

import java.util.Calendar;
import java.util.Random;

public class SystemSyncAdapter extends AbstractThreadedSyncAdapter {

    protected static final Logger2 LOGGER = Logger2.forTag(SystemSyncAdapter.class.getSimpleName());
    private final Context context;
    /**
     * Reloaded from the LAST_SYNC preference at the start of every onPerformSync.
     */
    private static long lastSyncTime;

    public SystemSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        this.context = context;
        AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        lastSyncTime = AppPreferences.getAppPreferences(getContext()).getLong("LAST_SYNC", 0);

        long delayIfAskedTo = 0;

        LOGGER.debug("onPerformSync()::entered method", null);
        // A sync is already running, so this call waits for it and returns without starting
        // another or setting a delay.
        if (SyncService.serviceBusy()) {
            LOGGER.debug("onPerformSync()::already syncing", null);
            LOGGER.debug("serviceWait()::about to wait", null);
            SyncService.waitForSyncToFinish();
            LOGGER.debug("serviceWait()::finished waiting", null);
            return;
        }

        if (!extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false)) {

            int timeMins = Calendar.getInstance().get(Calendar.MINUTE);

            long currentTime = System.currentTimeMillis();
            // The interval is stored as a string of milliseconds, with one hour as the default.
            long syncInterval = Long.parseLong(AppPreferences.getAppPreferences(context).getString("sync_interval", AppPreferences.ONE_HOUR_MILLIS));
            long minTimeToSync = syncInterval - SyncScheduler.getJitterMax(syncInterval) / 2;
            if (currentTime - lastSyncTime < minTimeToSync) {
                LOGGER.info("onPerformSync()::Too Early, delaying until " + (minTimeToSync - (currentTime - lastSyncTime)) + "ms", null);
                // Converted to whole seconds by integer division, so 90,500 ms remaining gives 90.
                delayIfAskedTo = (minTimeToSync - (currentTime - lastSyncTime)) / 1000;
            } else if (timeMins == 59 || timeMins == 0) {
                delayIfAskedTo = 300 + new Random().nextInt(300);
                LOGGER.debug("getDelay()::on top of the hour, waiting=" + delayIfAskedTo
                        + " seconds", null);
            }
        }

        // A too-early gap of under one second gives a delay of 0, so the sync goes ahead.
        if (delayIfAskedTo > 0) {
            LOGGER.debug("onPerformSync()::waiting to sync until " + delayIfAskedTo + " seconds", null);
            syncResult.delayUntil = delayIfAskedTo;
        } else {
            LOGGER.debug("onPerformSync()::starting automatic sync", null);

            LOGGER.debug("onPerformSync() " + authority, null);
            SyncService.SyncOptions options = new SyncService.SyncOptions();
            options.syncType = SyncService.SyncOptionSource.AUTO;
            // LAST_SYNC is written only after an accepted request has finished, so a refused
            // request leaves the older time and does not hold back the next automatic call.
            if (SyncService.requestSync(Evernote.getAppContext(), options, "sync adapter," + SystemSyncAdapter.class.getName())) {
                LOGGER.debug("serviceWait()::about to wait", null);
                SyncService.waitForSyncToFinish();
                LOGGER.debug("serviceWait()::finished waiting", null);
                //Save off last sync time...
                AppPreferences.getAppPreferences(getContext()).edit().putLong("LAST_SYNC", System.currentTimeMillis()).apply();
            }
        }
    }

    @Override
    public void onSyncCanceled() {

        Tracker.trackEvent("internal_android_sync", "SyncAdapter", "Canceled", 0);

        SyncService.cancelSync();
    }
}
