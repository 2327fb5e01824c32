/*
 * Rx completion action that calls SyncService.requestSync for the account captured at
 * construction, each time it runs.
 */
package com.evernote.ui.note;

import com.evernote.client.Account2;
import com.evernote.client.SyncService;

public final class SyncAfterAction implements io.reactivex.functions.Action {
    public final Account2 account;

    @Override
    public final void run() {
        Account2 syncAccount = account;
        int defaultFlag = CeNoteFragment.DEFAULT_FLAG;
        SyncService.requestSync(syncAccount);
    }

    public SyncAfterAction(Account2 account1) {
        account = account1;
    }

}
