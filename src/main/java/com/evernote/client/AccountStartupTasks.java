package com.evernote.client;

import androidx.annotation.NonNull;

/**
 * Work done for each signed-in account once the application has started: an account whose auth
 * token is no longer usable gets its daily reminder job again (see {@link RevokedAuthTokenJob}).
 */
public final class AccountStartupTasks {

    private AccountStartupTasks() {
    }

    public static void run(@NonNull Account2 account) {
        RevokedAuthTokenJob.scheduleForAccount(account);
    }
}
