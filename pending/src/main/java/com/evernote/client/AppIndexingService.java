package com.evernote.client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.GtmManager;
import com.evernote.init.ContextInitializer;
import com.evernote.logging.Loggers;
import com.evernote.util.AppIndexer;
import com.evernote.util.FeatureGate.FeatureType;
import com.evernote.util.AccountUtils;

public class AppIndexingService extends IntentService
{
    protected static final org.apache.b.n logger = Loggers.getLogger(AppIndexingService.class.getSimpleName());

    public AppIndexingService()
    {
        super("AppIndexingService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();

        // Both initializers run before any Global lookup below, since this service can be started
        // on its own by an intent.
        ContextInitializer.init(context);
        Evernote.init(context);

        // Only runs when the app indexing feature is enabled
        if(!AccountUtils.features().isFeatureLocked(FeatureType.APP_INDEXING)) {
            return;
        }

        String strPeriod = GtmManager.getInstance().getValue(ExperimentKey.APP_INDEX_SERVICE_PERIOD);
        int period = 0;

        // Any parse failure, including a null value, leaves period at 0.
        try {
            period = Integer.valueOf(strPeriod);
        } catch (Exception e) {
            logger.b("***** APPINDEXSERVICE: Failed to parse period string, defaulting to 0. string:" + strPeriod);
        }

        if (!AppPreferences.lastIndexingTime.hasElapsed(period)) {
            logger.b("***** APPINDEXSERVICE: " + strPeriod + " ms has not yet elapsed. Skipping. ");
            return;
        }

        // The time is stored before indexing, so a run that fails partway still counts, and the
        // next run waits for the full period again.
        AppPreferences.lastIndexingTime.set(Long.valueOf(System.currentTimeMillis()));

        logger.f("***** APPINDEXSERVICE: Build index for existing notes. Period " + strPeriod + " ms has passed.");

        // Accounts are indexed one after another on the worker thread. IntentService handles one
        // intent at a time, so overlapping requests wait in a queue.
        for(UserAccount account : AccountUtils.accountManager().getAccounts()) {
            AppIndexer.getInstance().indexExistingNotes(account);
        }
    }
}
