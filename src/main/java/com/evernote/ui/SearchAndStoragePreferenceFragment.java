package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.ThreadHelper;
import com.obnevio.R;

import logging2.Logger2;

/**
 * The search page of the settings: clears the search history and the recent searches; the row is
 * shown disabled while both are empty (HistoryPrefLoader checks that off the main thread).
 */
public class SearchAndStoragePreferenceFragment extends EvernotePreferenceFragment {

    static final Logger2 LOG = Logger2.forClass(SearchAndStoragePreferenceFragment.class);

    /** Where HistoryPrefLoader's answer is applied. */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** The page is gone: late answers are dropped. */
    volatile boolean finished;

    Preference historyPref;

    private final Handler workHandler = new Handler(ThreadHelper.getLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.search_and_storage_preferences);
        historyPref = findPreference("clear_search_history");
        historyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearHistory();
                    }
                });
                return true;
            }
        });
        workHandler.post(new HistoryPrefLoader(this));
    }

    @Override
    public void onDestroy() {
        finished = true;
        super.onDestroy();
    }

    Context getAppContext() {
        return activity.getApplicationContext();
    }

    /** Off the main thread: deletes both tables, then checks again (the row turns disabled). */
    void clearHistory() {
        try {
            getAppContext().getContentResolver().delete(ProviderContract.SearchHistory.CONTENT_URI, null, null);
            getAppContext().getContentResolver().delete(ProviderContract.RecentSearches.CONTENT_URI, null, null);
        } catch (Exception e) {
            LOG.error("clearHistory::error", e);
        }
        new HistoryPrefLoader(this).run();
    }
}
