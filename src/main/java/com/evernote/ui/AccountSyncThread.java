/*
 * Downloads new promos for one account and context on its own thread once start() is called, so
 * the caller is not blocked.
 */
package com.evernote.ui;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.util.PromoUtil;

class AccountSyncThread extends Thread {

    final Account2 account;

    final Context context;

    AccountSyncThread(Account2 account2, Context context1) {
        account = account2;
        context = context1;
    }

    @Override
    public void run() {
       (new PromoUtil()).downloadNewPromos2(account, context, true);
    }
}
