/*
 * Receives an account id emitted by a reactive stream and makes that account active when the app
 * has a visible activity and the id names an existing account other than the current one. It then
 * launches the held intent and finishes the broker activity.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

import io.reactivex.functions.Consumer;

class AccountSwitchConsumer implements Consumer {
    final URIBrokerActivity activity;
    final Intent intent;
    AccountSwitchConsumer(URIBrokerActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
    @Override
    public void accept(Object value) throws Exception {
        Integer id;
        // The cast throws ClassCastException unless the stream emits an Integer.
        id = (Integer) value;
        Account2 current = AccountUtils.accountManager().getCurrentAccount();
        Account2 requested = AccountUtils.accountManager().getAccountById(id);
        if (AccountUtils.visibility().getCurrentActivity() != null && requested != null && !current.equals(requested)) {
            AccountUtils.accountManager().setActiveAccount(requested);
        }
        // The intent is started and the activity finished whether or not the account was switched.
        activity.startActivity(intent);
        activity.finish();
    }
}
