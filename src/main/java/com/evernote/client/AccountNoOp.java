/*
 * A single shared placeholder account that has no storage behind it. Its account info is a no-op
 * singleton, its preferences are an always-empty store, and invalidate does nothing. Both database
 * helper factories throw IOException, so any code path that needs this account's database fails
 * with an exception instead of receiving null.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.util.EmptySharedPreferences;

import java.io.IOException;

final class AccountNoOp extends Account2 {
    public static final AccountNoOp INSTANCE = new AccountNoOp();

    private AccountNoOp() {
        super(0, false, false);
    }

    @Override
    @NonNull
    protected AccountInfo2 createAccountInfo() {
        return NoOpAccountInfo.INSTANCE;
    }

    @Override
    @NonNull
    protected SQLiteOpenHelper createDatabaseHelper() throws IOException {
        // Throwing keeps the @NonNull contract: callers get an IOException rather than a null
        // helper they might dereference later.
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @Override
    @NonNull
    protected SQLiteOpenHelper createSecondaryDatabaseHelper() throws IOException {
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @Override
    @NonNull
    protected SharedPreferences createPreferences() {
        return EmptySharedPreferences.INSTANCE;
    }

    /**
     * There is no state to drop, so invalidating the shared instance leaves it usable.
     */
    @Override
    public void invalidate() {
    }
}
