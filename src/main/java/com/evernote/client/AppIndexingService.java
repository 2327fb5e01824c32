/*
 * Rebuilds the app index for the notes of every account, at most once per period read from a GTM
 * experiment value. IntentService runs each request on a worker thread, one at a time, and the
 * time of the last run is kept in AppPrefs.
 */
package com.evernote.client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.GtmManager;
import com.evernote.util.AppIndexer;
import com.evernote.util.FeatureGate.FeatureType;
import com.evernote.util.AccountUtils;
import logging2.Logger2;

public class AppIndexingService extends IntentService
{
    protected static final Logger2 logger = Logger2.forTag(AppIndexingService.class.getSimpleName());

    public AppIndexingService()
    {
        super("AppIndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();

        // The app context is set before any Global lookup below, since this service can be started
        // on its own by an intent.
        Evernote.setAppContext(context);

        // Only runs when the app indexing feature is enabled
        if(!AccountUtils.features().isFeatureLocked(FeatureType.APP_INDEXING)) {
            // Returns when isFeatureLocked is false for APP_INDEXING, so indexing goes on only
            // while it reports true.
            return;
        }

        String strPeriod = GtmManager.getInstance().getValue(ExperimentKey.APP_INDEX_SERVICE_PERIOD);
        int period = 0;

        try {
            // A null or non-numeric value, such as "1h", throws and leaves period at 0, while
            // "3600000" gives one hour in ms.
            period = Integer.valueOf(strPeriod);
        } catch (Exception e) {
            logger.info("***** APPINDEXSERVICE: Failed to parse period string, defaulting to 0. string:" + strPeriod);
        }

        if (!AppPrefs.lastIndexingTime.isOlderThan(period)) {
            logger.info("***** APPINDEXSERVICE: " + strPeriod + " ms has not yet elapsed. Skipping. ");
            return;
        }

        // The time is stored before indexing, so if an account fails below, the next run still
        // waits out the full period.
        AppPrefs.lastIndexingTime.setValue(Long.valueOf(System.currentTimeMillis()));

        logger.info("***** APPINDEXSERVICE: Build index for existing notes. Period " + strPeriod + " ms has passed.");

        // Accounts are indexed one after another on this worker thread.
        for(Account2 account : AccountUtils.accountManager().getAccounts()) {
            AppIndexer.getInstance().indexExistingNotes(account);
        }
    }
}
