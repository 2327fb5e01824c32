/*
 * Shows the sync settings (a status line with progress, an auto-sync checkbox and a sync-interval
 * entry) and keeps them in step with the system master sync switch and the sync scheduler.
 * onCreate inflates the preferences and looks up the three controls, or finishes the activity when
 * the account is unusable. One listener is registered in onResume on both the account info
 * preferences and the app preferences, and removed in onPause. Through it, auto_sync changes start
 * or stop automated sync, sync_interval changes reschedule periodic sync, and status changes
 * redraw the display through refreshSyncState.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import logging2.Logger2;
import app.account.SyncScheduler;

public class SyncPreferenceFragment extends EvernotePreferenceFragment {

    private Preference syncStatusPreference;
    private CheckBoxPreference autoSyncPreference;
    private Preference syncIntervalPreference;
    protected Context context;

    /**
     * The same instance is added to two sources in onResume, so onPause can remove it from both.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("auto_sync".equals(key)) {
                // A missing auto_sync value counts as on.
                if (prefs.getBoolean(key, true)) {
                    SyncScheduler.getInstance().startAutomationSync(context);
                } else {
                    SyncScheduler.getInstance().stopAutomationSync(context);
                }
                refreshSyncState();
            } else if ("sync_interval".equals(key)) {
                // The reason string passed to the scheduler names the hosting activity's class.
                SyncScheduler.getInstance().schedulePeriodicSync(
                        context, "preference sync interval," + activity.getClass().getName());
            } else if ("SYNC_STATUS_PROGRESS".equals(key)
                    || "SYNC_STATUS_MSG".equals(key)) {
                refreshSyncState();
            }
        }
    };

    static {
        Logger2.forTag("SyncPreferenceFragment");
    }

    /**
     * Does nothing when the account is unusable. Otherwise it fills the status summary and then
     * enables, checks and labels the auto-sync and interval controls from the live master-sync and
     * scheduler state.
     */
    protected void refreshSyncState() {
        if (getAccount().isUsable()) {
            // set human readable status message & append progress unless it is -1 or -2
            final String statusMessage;
            statusMessage = getAccount().getAccountInfo().getSyncStatus().getStatusMsg();
            int progress = getAccount().getAccountInfo().getSyncStatus().getProgress();
            if (statusMessage != null) {
                // The values -1 and -2 show the message alone; any other progress is appended, so
                // "Syncing" with 40 becomes "Syncing [40%]". A null message leaves the summary
                // unchanged.
                if (progress == -1 || progress == -2) {
                    syncStatusPreference.setSummary(statusMessage);
                } else {
                    syncStatusPreference.setSummary(statusMessage + " [" + progress + "%]");
                }
            }

            // update various prefs states
            SyncScheduler.getInstance();
            activity.getApplicationContext();
            // This is the device-wide master sync switch, which overrides the app's own auto-sync
            // setting.
            boolean isMasterAutoSyncEnabled = ContentResolver.getMasterSyncAutomatically();
            boolean isAutoSyncEnabled = SyncScheduler.getInstance().isAutoSyncEnabled(activity.getApplicationContext());
            boolean isAutoSyncPreferred = SyncScheduler.getInstance().isAutoSyncPreferred(activity.getApplicationContext());
            if (isMasterAutoSyncEnabled) {
                // The interval only matters while the scheduler actually has auto sync enabled.
                syncIntervalPreference.setEnabled(isAutoSyncEnabled);
                autoSyncPreference.setEnabled(true);
                autoSyncPreference.setChecked(isAutoSyncEnabled);
                autoSyncPreference.setSummary(R.string.sync_notes);

                // Writes the scheduler's real state back into auto_sync when the stored preference
                // disagrees, so the saved value matches what is running.
                if (isAutoSyncPreferred != isAutoSyncEnabled) {
                    AppPreferences.getAppPreferences(activity.getApplicationContext()).edit()
                            .putBoolean("auto_sync", isAutoSyncEnabled).apply();
                }
            } else {
                // With master sync off, both controls are disabled and the summary explains why.
                // The checkbox state is left untouched.
                EvernotePreferenceActivity.disablePreference(autoSyncPreference);
                autoSyncPreference.setSummary(R.string.master_sync_disabled);
                EvernotePreferenceActivity.disablePreference(syncIntervalPreference);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.sync_preferences);

        // The listener hands this application context to the scheduler.
        context = activity.getApplicationContext();
        // Returns before the controls are looked up, so the three fields stay null. Later calls to
        // refreshSyncState are still covered by its own account check.
        if (!getAccount().isUsable()) {
            ToastUtils.show(R.string.active_account_not_found, 0, 0);
            activity.finish();
            return;
        }

        syncStatusPreference = findPreference("sync_status");
        autoSyncPreference = (CheckBoxPreference) findPreference("auto_sync");
        syncIntervalPreference = findPreference("sync_interval");
        // The checkbox has already toggled when this runs, so isChecked gives the new value.
        // Returning true marks the click as handled.
        autoSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The preference declared in the XML must be an EvernoteCheckBoxPreference, or
                // this cast throws.
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_on", 0L);
                } else {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_off", 0L);
                }
                return true;
            }
        });
        syncIntervalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Tracker.trackEvent("settings", "sync", "set_sync_frequency", 0L);
                return true;
            }
        });

        Preference syncWifiOnly = findPreference("wifi_sync_only");
        syncWifiOnly.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_on", 0L);
                } else {
                    Tracker.trackEvent("settings", "sync", "set_background_sync_off", 0L);
                }
                return true;
            }
        });


        AppPreferences.getAppPreferences(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Detaches from both preference sources before pausing, so no refresh or scheduling runs
        // while the screen is not visible.
        getAccount().getAccountInfo().removePrefListener(preferenceListener);
        AppPreferences.getAppPreferences(activity).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/syncSettings");
        // The account-info listener is added only for a usable account, but the app-preferences
        // listener is always added.
        if (getAccount().isUsable()) {
            getAccount().getAccountInfo().addPrefListener(preferenceListener);
        }
        AppPreferences.getAppPreferences(activity).registerOnSharedPreferenceChangeListener(preferenceListener);
        // Redraws after registering the listeners, so the screen is current on each resume.
        refreshSyncState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
