package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.state.Bundler;
import com.evernote.util.AccountUtils;

/**
 * Keeps an account in saved state: its id goes into a bundle under the key, and comes back as the
 * account of that id, or null when no such account is signed in any more.
 */
public class AccountBundler implements Bundler<Account2> {

    @Override
    public void put(@NonNull String key, @NonNull Account2 value, @NonNull Bundle bundle) {
        Bundle accountBundle = new Bundle();
        AccountUtils.accountManager().putAccountExtra(accountBundle, value);
        bundle.putBundle(key, accountBundle);
    }

    @Nullable
    @Override
    public Account2 get(@NonNull String key, @NonNull Bundle bundle) {
        return AccountUtils.accountManager().getAccountFromBundle(bundle.getBundle(key));
    }
}
