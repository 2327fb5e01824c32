/*
 * Static helpers that build a CardscanManager for an account and start social searches. Each
 * manager gets the account's database, a per-user preferences file, and an end-date provider that
 * asks the service for the card scanning end date at most once every 20 seconds. After a
 * successful login broadcast for a usable account, the nested receiver builds a manager and starts
 * an AccessibilityHelper on it. The search callback starts one too before passing its result on.
 */
package com.evernote.cardscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.util.AccountUtils;
import edam.EDAMUserException;
import edam.ErrorCode;
import logging2.Logger2;

import java.io.IOException;
import java.util.Objects;

public final class CardscanManagerHelper {

    protected final static Logger2 log = Logger2.forTag(CardscanManagerHelper.class.getSimpleName());

    /**
     * Only static members are meant to be used; even a reflective instantiation throws.
     */
    private CardscanManagerHelper() {
        throw new UnsupportedOperationException();
    }

    public static CardscanManager createManager(@NonNull Context context, final Account2 account2) {
        SQLiteOpenHelper database;
        try {
            database = account2.getDatabaseHelper();
        } catch (IOException e) {
            // only an account invalidated (signed out) meanwhile has no database to open
            throw new IllegalStateException(e);
        }
        // The preferences file name includes the user id, so each account keeps its own card
        // scanning preferences.
        return new CardscanManager(context, database, Evernote.getAppContext().getSharedPreferences(account2.getUserId() + "_cardscan_lib.pref", 0), new CardscanManager.EndDateProvider() {

            // Shared by all calls on this manager's provider and guarded by the synchronized
            // method. lastFetchTime starts at 0, so the first call always fetches.
            private long cachedEndDate;
            private long lastFetchTime;

            @Override
            public synchronized long getEndDate() {
                long time = System.currentTimeMillis();

                // cache for 20 seconds
                if (time - lastFetchTime < 20000L) {
                    return cachedEndDate;
                }

                // Recorded before the fetch, so a failed fetch is not retried for 20 seconds
                // either. For example, a fetch at t=100000 ms covers calls until t=119999.
                lastFetchTime = time;
                
                // An inactive account gets 0 without the cache changing. Since lastFetchTime was
                // already updated, calls within the next 20 seconds return the old cached value
                // rather than 0.
                if (!account2.isActive()) {
                    log.error("account not logged in", null);
                    return 0L;
                }

                try {
                    cachedEndDate = EvernoteService.getSessionForAccount(account2).getUserCardScanningEndDate();
                } catch (EDAMUserException e) {
                    if (e.getErrorCode() == ErrorCode.QUOTA_REACHED) {
                        log.warn("Free business card scanning disabled", null);
                    } else {
                        log.error("Couldn't fetch card scanning end date", e);
                    }
                } catch (Throwable th) {
                    log.error("Couldn't fetch card scanning end date", th);
                }

                return cachedEndDate;
            }
        });
    }

    public static void searchAndNotify(@NonNull Context context, @NonNull Account2 account2, String query, SocialSearchManager.ResultCallback callback) {
        // For an inactive account no search runs and the callback is never called.
        if (!account2.isActive()) {
            log.error("Account not logged in", null);
            return;
        }

        CardscanManager manager = createManager(context, account2);

        manager.getSocialSearchManager().search(query, new SocialSearchManager.ResultCallback() {
            @Override
            public void onResult(boolean z, SocialSearchManager.SearchResult searchResult) {
                Objects.requireNonNull(manager);
                // An AccessibilityHelper on the same manager is started before the caller's
                // callback runs.
                new AccessibilityHelper(manager).start();
                callback.onResult(z, searchResult);
            }
        });
    }

    public final static class CardscanManagerHelperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only on this action, with status 1 and a known, usable account; a missing
            // status or userid extra reads as 0.
            if ("com.obnevio.action.LOGIN_RESULT".equals(intent.getAction())) {
                int status = intent.getIntExtra("status", 0);

                Account2 account = AccountUtils.accountManager().getAccountById(intent.getIntExtra("userid", 0));

                if (status == 1 && account != null && account.isUsable()) {
                    CardscanManager manager = createManager(context, account);
                    new AccessibilityHelper(manager).start();
                }
            }
        }
    }
}
