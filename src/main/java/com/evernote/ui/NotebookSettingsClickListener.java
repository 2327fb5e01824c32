/*
 * Preference click handler that opens the notebooks screen. For a business account, it switches to
 * the same user's personal account when one is found.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.Account2;

class NotebookSettingsClickListener implements Preference.OnPreferenceClickListener {

    final NotebooksPreferenceFragment fragment;
    final Account2 account;

    NotebookSettingsClickListener(NotebooksPreferenceFragment fragment, Account2 account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Account2 otherAccount;
        if (account.info().isBusinessAccount() && account.isBusiness()) {
            // The personal side of a user is kept under the plain user id (AccountManager2).
            otherAccount = com.evernote.util.AccountUtils.accountManager().getAccountById(Math.abs(account.getUserId()));
        } else {
            otherAccount = null;
        }
        // If the lookup returns null, or the account is not a business account, the clicked
        // account itself is opened.
        Account2 target = otherAccount == null ? account : otherAccount;
        NotebooksPreferenceFragment.openNotebooks(fragment, target);
        // Returning true marks the preference click as handled.
        return true;
    }
}
