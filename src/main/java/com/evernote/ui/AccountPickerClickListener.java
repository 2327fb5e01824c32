/*
 * Binds one account to a row so that a click calls selectAccount with that account on the
 * adapter's picker activity.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.Account2;

class AccountPickerClickListener implements View.OnClickListener {
    final AccountPickerActivity.AccountAdapter adapter;
    final Account2 account;

    AccountPickerClickListener(AccountPickerActivity.AccountAdapter accountAdapter, Account2 account2) {
        this.adapter = accountAdapter;
        this.account = account2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.adapter.activity.selectAccount(this.account);
    }
}
