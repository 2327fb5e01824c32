/*
 * Looks up the name of the fragment's notebook and, when one is found, sets it as the preference's
 * summary on the UI thread.
 */
package com.evernote.ui;

import android.preference.Preference;
import android.text.TextUtils;

class BusinessCardSummaryUpdater implements Runnable {
    final BusinessCardsPreferenceFragment fragment;
    final Preference preference;

    BusinessCardSummaryUpdater(BusinessCardsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    public void run() {
        String summaryText = this.fragment.account.notebookUtil().getNotebookNameOrShareName(this.fragment.notebookGuid, false);
        // If the lookup with the flag false gives an empty name, it is retried once with the flag
        // true.
        if (TextUtils.isEmpty(summaryText)) {
            summaryText = this.fragment.account.notebookUtil().getNotebookNameOrShareName(this.fragment.notebookGuid, true);
        }
        if (!TextUtils.isEmpty(summaryText)) {
            final String summary = summaryText;
            // setSummary is posted through runOnUiThread rather than called here.
            this.fragment.activity.runOnUiThread(new Runnable() {
                public void run() {
                    BusinessCardSummaryUpdater.this.preference.setSummary(summary);
                }
            });
        }
    }
}
