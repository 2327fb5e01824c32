/*
 * Reacts to three app broadcasts by queuing WebClipperService work for an account: uploaded notes
 * whose content class is WEB_CLIP, app start, and sync completion unless the sync was a foreground
 * one. Each case uses the account carried in the intent, or the current account when the intent
 * has none.
 */
package com.evernote.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.SyncService;
import com.evernote.util.AccountUtils;

import broadcast.ContentClass;
import logging2.Logger2;

public class ClipperBroadcastReceiver extends BroadcastReceiver {

    protected static final Logger2 logger = Logger2.forClass(ClipperBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or null action is logged and ignored, as the switch cannot take a null
        // string.
        if (intent == null) {
            logger.error("onReceive - intent is null; aborting", null);
            return;
        }
        String action = intent.getAction();
        logger.debug("onReceive action = " + action, null);
        if (action == null) {
            logger.error("onReceive - action is null; aborting", null);
            return;
        }
        switch (action) {
            case "com.obnevio.action.NOTE_UPLOADED": {
                ContentClass c = ContentClass.fromIntent(intent);
                // Uploads of other content classes are ignored.
                if (c.equals(ContentClass.WEB_CLIP)) {
                    AccountManager2 m = AccountUtils.accountManager();
                    Account2 account = m.getAccountFromIntent(intent);
                    if (account == null) {
                        account = m.getCurrentAccount();
                    }
                    WebClipperService.enqueue(account);
                }
                break;
            }
            case "com.obnevio.action.APP_STARTED": {
                AccountManager2 m = AccountUtils.accountManager();
                Account2 account = m.getAccountFromIntent(intent);
                if (account == null) {
                    account = m.getCurrentAccount();
                }
                WebClipperService.enqueue(account);
                break;
            }
            case "com.obnevio.action.SYNC_DONE": {
                int syncType = intent.getIntExtra("sync_type", -1);
                // A missing sync_type extra reads as -1 and still queues work; only a sync tagged
                // with the FOREGROUND ordinal is skipped.
                if (syncType == -1 || syncType != SyncService.SyncOptionSource.FOREGROUND.ordinal()) {
                    AccountManager2 m = AccountUtils.accountManager();
                    Account2 account = m.getAccountFromIntent(intent);
                    if (account == null) {
                        account = m.getCurrentAccount();
                    }
                    WebClipperService.enqueue(account);
                }
                break;
            }
        }
    }
}
