/*
 * Decides when the app's accounts sync through the platform sync framework. A lazily created
 * singleton reads the auto-sync preference and the sync interval from app preferences. It adds a
 * randomly jittered periodic sync to every account of the app's account type and toggles each
 * account's syncable and sync-automatically flags. The static entry points first check the
 * preference and the login state. Separately, isSyncAlarmInactive compares the latest USN change
 * and the last launch time with an inactivity timeout read once from an experiment value, and
 * counts accounts with offline notebooks as active.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountUtils;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.GtmManager;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.CrashReporter;
import com.evernote.util.TimeUtils;

import buildinfo.BuildInfo;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

public class SyncScheduler {

    protected static final Logger2 logger = Logger2.forTag(SyncScheduler.class.getSimpleName());

    private static SyncScheduler instance;

    public static final int NO_FLAGS = 0;

    private static final long defaultInterval = TimeUtils.daysToMillis(4); // 4 days

    /**
     * Inactivity threshold in milliseconds used by isSyncAlarmInactive; the static initializer
     * below sets it once, either from the experiment value or to the four-day default.
     */
    private static long inactivityTimeout = 0;

    static {
        // Runs once when the class is initialized. The experiment value is a whole number of days,
        // so "3" becomes three days in milliseconds; a null, blank or non-numeric value throws and
        // falls back to defaultInterval.
        try {
            String sTimeout = GtmManager.getInstance().getValue(ExperimentKey.INACTIVITY_SYNC_TIMEOUT, true, true);
            // Use gtm timeout, in days
            inactivityTimeout = TimeUtils.daysToMillis(Integer.parseInt(sTimeout));
        } catch (Exception e) {
            logger.error("Error parsing inactivity sync timeout", e);
            // Use default (4 days) in case of error
            inactivityTimeout = defaultInterval;
        }
    }

    private SyncScheduler() {
    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls cannot
     * create two.
     */
    public synchronized static SyncScheduler getInstance() {
        if (instance == null) {
            instance = new SyncScheduler();
        }
        return instance;
    }

    /**
     * Maximum random jitter applied to the given sync interval.
     */
    public static int getJitterMax(long interval) {
        // A one-day interval gets a fixed two-hour window (7,200,000 ms); any other interval gets
        // a third of itself, e.g. 3,600,000 ms gives 1,200,000 ms, narrowed to int.
        if (interval == TimeUtils.daysToMillis(1)) {
            return TimeUtils.hoursToMillis(2); // max is number of millis in two hours
        } else {
            return (int) (interval / 3);
        }
    }

    /**
     * Returns a random offset in [-max/2, max/2), where max comes from getJitterMax. For a
     * one-hour interval max is 1,200,000, so the offset lies between -600,000 and 599,999 ms; a
     * new Random is created per call.
     */
    public static long jitter(long interval) {

        int jitter = 0;
        try {
            int max = getJitterMax(interval);
            Random random = new Random();
            jitter = random.nextInt(max);
            logger.info("Jitter, max=" + max + "::interval=" + interval + "::jitter=" + jitter, null);

            // Center the jitter around zero
            jitter -= 0.5 * max;
        } catch (IllegalArgumentException e) {
            // nextInt rejects a max of zero or below, which happens for intervals under 3 ms,
            // including negative ones; the offset then stays 0 and the caller schedules the
            // unjittered interval.
            logger.error("jitter()::interval=" + interval, e);
        }

        return jitter;
    }

    /**
     * Schedules periodic syncs if auto-sync is preferred and an account is logged in.
     * @param context context
     */
    public static void scheduleSyncAlarmIfApplicable(Context context) {
        logger.debug("scheduleSyncAlarmIfApplicable()", null);

        // Only schedules the periodic sync; unlike setSyncAlarm it leaves the accounts' syncable
        // and sync-automatically flags untouched. Both the stored preference and a logged-in
        // account are required.
        if (getInstance().isAutoSyncPreferred(context) && com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
            getInstance().schedulePeriodicSync(context, "scheduleSyncAlarmIfApplicable," + SyncScheduler.class.getName());
        } else {
            logger.debug("setSyncAlarm()::not logged in or internal not set", null);
        }
    }

    public static void setSyncAlarm(Context context) {
            logger.debug("setSyncAlarm()", null);

            // Same gate as scheduleSyncAlarmIfApplicable, but goes through startAutomationSync,
            // which also marks every account syncable and auto-syncing before scheduling.
            if (getInstance().isAutoSyncPreferred(context) && com.evernote.util.AccountUtils.accountManager().isLoggedIn()) {
                    getInstance().startAutomationSync(context);

            } else {
                logger.debug("setSyncAlarm()::not logged in or internal not set", null);
            }
        }
        
    /**
     * Checks whether the user has been inactive: no USN change and no app launch within the
     * inactivity timeout, and no account has a notebook marked as available offline.
     */
    public static boolean isSyncAlarmInactive(Context context) {
        boolean inactive;
        // Starts from the threshold set at class load; only the test override below replaces it,
        // and only for this call.
        long inactivity = SyncScheduler.inactivityTimeout;

        // Fake a short inactivity threshold for testing builds when the test pref is set
        if (AppPrefs.TestPrefs.syncInactivityThreshold.getValue() && (BuildInfo.getInstance(context).isInternal() || BuildInfo.getInstance(context).isBeta())) {
            logger.debug("isSyncAlarmInactive()::fake inactivity to 1 hr+++++++++++++++++", null);
            inactivity = TimeUtils.hoursToMillis(1);
        }
        // Both times start at 0, so if nothing raises them, now minus either one exceeds any
        // realistic threshold.
        Long lastSyncTime = 0L, now = System.currentTimeMillis(), lastLaunchTime= 0L;

        // Check the last time all accounts changed
        Comparator<Account2> comparator = AccountUtils.ACCOUNT_ORDER;
        ArrayList<AccountInfo2> infos = (ArrayList<AccountInfo2>) (ArrayList) AccountUtils.toUserInfoList(com.evernote.util.AccountUtils.accountManager().getAllAccounts());
        // Keeps the most recent USN change across all accounts, e.g. changes at 100 and 250 give
        // 250.
        for (AccountInfo2 info : infos) {
            // An account that has never recorded a change is stamped with the current time on its
            // info object, so it counts as just changed and the result becomes false.
            if (info.getLastUsnChange() == 0) {
                info.setLastUsnChange(now);
            }
            if (lastSyncTime == 0 || lastSyncTime < info.getLastUsnChange()) {
                lastSyncTime = info.getLastUsnChange();
            }
        }

        // Last app launch time
        AppPrefs.TimestampPref lastLaunchTimePref = AppPrefs.lastLaunchTime;
        // When no launch time has been stored, the sync alarm is reset first; the value is read
        // afterwards in either case.
        if (!lastLaunchTimePref.exists()) {
            Evernote.resetSyncAlarm(context);
        }
        lastLaunchTime = lastLaunchTimePref.getValue();

        logger.debug("isSyncAlarmInactive()::now=" + now + "::USN changed time: " + lastSyncTime + ", Last launch time: " + lastLaunchTime, null);
        // The user counts as active if either event falls within the threshold. With the four-day
        // default, a change 5 days ago and a launch 2 days ago give a launch gap of 2 days, within
        // 4, so the result is false; offline notebooks are checked only when both gaps exceed it.
        if (now - lastSyncTime <= inactivity || now - lastLaunchTime <= inactivity) {
            logger.debug("isSyncAlarmInactive()::false", null);
            inactive = false;
        } else {
        /*
         * The user didn't change anything for a while, so check whether at least one account
         * has a notebook marked "available offline". If so, the user is not inactive.
         */
            boolean hasOfflineNotebooks = false;
            // Every account is queried even after one is found with offline notebooks, because the
            // result is only ORed together.
            Iterator iterator = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator();
            Cursor cursor = null;
            while (iterator.hasNext()) {
                Account2 account = (Account2) iterator.next();
                try {
                    // Asks each account's provider for notebooks whose offline column equals 1;
                    // only the row count matters, so just guid is projected.
                    cursor = account.getProvider().query(ProviderContract.Notebooks.CONTENT_URI,
                            new String[]{"guid"},
                            "offline=?",
                            new String[]{String.valueOf(1)},
                            null);
                    boolean hasOffline = (cursor != null && cursor.getCount() > 0);
                    hasOfflineNotebooks |= hasOffline;
                } catch (Exception e) {
                    // A failed query is logged and counts as no offline notebooks for that
                    // account; the loop goes on with the next one.
                    logger.error("Unable to retrieve offline Notebooks" + e, null);
                } finally {
                    // Closed in finally so the cursor is released after each account, including
                    // when counting fails.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
            // Inactive only when no account has an offline notebook; with no accounts this is
            // true.
            inactive = !hasOfflineNotebooks;

        }

        return inactive;
    }

    /**
     * Lists platform accounts of the app's own account type. Any failure is logged and reported
     * and an empty array is returned, so every caller's loop simply does nothing.
     */
    @NonNull
    protected Account[] getAccounts(Context context) {
        try {
            return AccountManager.get(context).getAccountsByType("com.obnevio");
        } catch (Exception e) {
            logger.error("android.accounts.AppAccountManager failed to getAccountsByType()", e);
            CrashReporter.reportException(e);

            return new Account[0];
        }
    }

    /**
     * This method is closely related to {@link #isAutoSyncEnabled(Context)}
     * @param context context
     * @return true if auto-sync is preferred, false otherwise
     */
    public boolean isAutoSyncPreferred(Context context) {
        SharedPreferences prefs = AppPreferences.getAppPreferences(context);
        // The stored auto_sync flag defaults to true, so a user who never changed the setting is
        // treated as wanting auto-sync.
        boolean autoSyncPref = prefs.getBoolean("auto_sync", true);
        return autoSyncPref;
    }

    /**
     * This method is closely related to {@link #isAutoSyncPreferred(Context)}
     * @param context context
     * @return true if autosync is enabled, false otherwise
     */
    public boolean isAutoSyncEnabled(Context context) {
        Account[] accounts = getAccounts(context);
        // Reads the platform's sync-automatically flag for the first account only, under the sync
        // authority string used throughout this class; with no accounts it reports false.
        if (accounts.length > 0) {
            boolean getAuto = ContentResolver.getSyncAutomatically(accounts[0], "com.obnevio.yinxiangprovider");
            logger.info("isAutoSyncEnabled()::GetSyncAuto=" + getAuto, null);
            return getAuto;
        } else {
            return false;
        }
    }

    /**
     * Adds a periodic sync, with jitter, to every account.
     *
     * @param context context
     * @param srcDesc description of the caller, passed on when falling back to a direct sync
     */
    public void schedulePeriodicSync(Context context, String srcDesc) {
        SharedPreferences prefs = AppPreferences.getAppPreferences(context);
        long interval;
        try {
            // The interval is stored as a string of milliseconds and defaults to the one-hour
            // constant.
            String sInterval = prefs.getString("sync_interval", AppPreferences.ONE_HOUR_MILLIS);
            interval = Long.parseLong(sInterval);
            // Zero or negative values are replaced by the one-hour default, both for this call and
            // in the stored preference, so later calls read a valid value.
            if (interval <= 0) {
                interval = Long.parseLong(AppPreferences.ONE_HOUR_MILLIS); // reset to the default value
                prefs.edit().putString("sync_interval", AppPreferences.ONE_HOUR_MILLIS).apply();
            }
        } catch (NumberFormatException nfe) {
            // An unparseable stored interval ends the call with nothing scheduled and no fallback
            // sync request.
            return;
        }
        // One jitter is drawn and shared by every account in this call.
        long jitter = jitter(interval);
        try {
            long intervalMillis = interval + jitter;
            logger.info("Scheduling for " + intervalMillis / 1000 + " seconds", null);
            Account[] accounts = getAccounts(context);
            for (Account account : accounts) {
                // addPeriodicSync takes seconds, so the jittered milliseconds are divided by 1000:
                // 3,600,000 with a jitter of -300,000 gives 3,300 seconds. Each account gets an
                // empty extras Bundle.
                ContentResolver.addPeriodicSync(account, "com.obnevio.yinxiangprovider", new Bundle(), intervalMillis / 1000);
            }
        } catch (Exception e) {
            // Any scheduling failure is reported; an error from reporting itself is swallowed so
            // the direct sync request below still runs.
            try {
                CrashReporter.reportException(e);
            } catch (Exception ignored) {
            }
            // Fall back to requesting a sync directly
            SyncService.requestSync(context, null, srcDesc);
        }
    }

    /**
     * disable true sets syncable to 0 for every account; false sets it to 1.
     */
    public void setSyncable(Context context, boolean disable) {
        Account[] accounts = getAccounts(context);
        for (Account account : accounts) {
            ContentResolver.setIsSyncable(account, "com.obnevio.yinxiangprovider", disable ? 0 : 1);
        }
    }

    public void startAutomationSync(Context context) {
        Account[] accounts = getAccounts(context);
        for (Account account : accounts) {
            // Each account is made syncable and set to sync automatically. schedulePeriodicSync
            // covers all accounts on each iteration, so with N accounts it runs N times, each with
            // a fresh jitter. The platform keeps one periodic sync per account, authority and
            // extras, so the interval from the last run is the one that stays.
            ContentResolver.setIsSyncable(account, "com.obnevio.yinxiangprovider", 1);
            ContentResolver.setSyncAutomatically(account, "com.obnevio.yinxiangprovider", true);
            schedulePeriodicSync(context, "startAutomationSync," + SyncScheduler.class.getName());
        }
    }
    
    public void stopAutomationSync(Context context) {
        Account[] accounts = getAccounts(context);
        for (Account account : accounts) {
            // Only clears the sync-automatically flag; syncable state and the periodic syncs added
            // by schedulePeriodicSync are left as they are.
            ContentResolver.setSyncAutomatically(account, "com.obnevio.yinxiangprovider", false);
        }
    }

    public static void stopAutomaticSync(Context context, Account2 account2) {
        Account[] accounts = getInstance().getAccounts(context);
        for (int i = 0; i < accounts.length; i++) {
            // Matches platform accounts by their stored userId user data against the given
            // account's user id; every match is cleared, not just the first.
            String id = AccountManager.get(context).getUserData(accounts[i], "userId");
            // parseInt throws NumberFormatException for a missing (null) or non-numeric userId;
            // the catch logs it and moves on to the next account.
            try {
                if (Integer.parseInt(id) == account2.getUserId()) {
                   ContentResolver.setSyncAutomatically(accounts[i], "com.obnevio.yinxiangprovider", false);
                }
            } catch (NumberFormatException e) {
                logger.error("stopAutomaticSync: could not find associated user id on account", e);
            }
        }
    }

}
