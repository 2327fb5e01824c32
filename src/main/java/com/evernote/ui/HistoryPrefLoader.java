/*
 * Checks whether search history and recent searches are both empty and, if so, posts an update of
 * the history preference to the fragment's handler. Recent searches are queried only when search
 * history is empty, so one non-empty table is enough to skip the update.
 */
package com.evernote.ui;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderContract;

class HistoryPrefLoader implements Runnable {

    final SearchAndStoragePreferenceFragment fragment;

    HistoryPrefLoader(SearchAndStoragePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // See if the search history + recent searches are empty.
        final boolean empty;
        Cursor c = null;
        // Starts true, so a failed or null query counts as empty history.
        boolean shEmpty = true;
        try {
            // Only the _id column is requested because only the row count is used.
            c = fragment.getAppContext().getContentResolver().query(
                    ProviderContract.SearchHistory.CONTENT_URI, new String[]{"_id"},
                    null, null, null);
            if (c != null) {
                shEmpty = c.getCount() <= 0;
            } else {
                shEmpty = true;
            }

        } catch (Exception e) {
            SearchAndStoragePreferenceFragment.LOG.error("initHistoryPref::error" + e.toString(), null);
        } finally {
            // Closed in finally so the cursor is released even when the query or count throws.
            if (c != null) {
                c.close();
            }
        }
        if (shEmpty) {
            // Same defaults as above: a failed or null query leaves recent searches counted as
            // empty.
            boolean rsEmpty = true;
            try {
                c = fragment.getAppContext().getContentResolver().query(
                        ProviderContract.RecentSearches.CONTENT_URI, new String[]{"_id"},
                        null, null, null);
                if (c != null) {
                    rsEmpty = c.getCount() <= 0;
                } else {
                    rsEmpty = true;
                }
            } catch (Exception e) {
                SearchAndStoragePreferenceFragment.LOG.error("initHistoryPref::error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            empty = rsEmpty;
        } else {
            empty = shEmpty;
        }
        // Example: if search history has 3 rows, shEmpty is false, so empty is false and nothing
        // is posted.
        if (empty) {
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the update when the fragment has finished before the posted task runs.
                    if (!fragment.finished) {
                        EvernotePreferenceActivity.loadHistoryPreference(fragment.historyPref);
                    }
                }
            });
        }
    }
}
