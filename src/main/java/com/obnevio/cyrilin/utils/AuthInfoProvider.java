/*
 * Builds a one-entry map whose "auth" key holds the auth token of the active or default account,
 * served through the INSTANCE singleton as a MapProvider. The value is null when there is no
 * account manager, no account or no account info, so the key is present either way and only its
 * value changes.
 */
package com.obnevio.cyrilin.utils;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountManager2;
import com.evernote.util.AccountUtils;

import provider.MapProvider;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.Pair;

public final class AuthInfoProvider implements MapProvider {
    public static final AuthInfoProvider INSTANCE = new AuthInfoProvider();

    private AuthInfoProvider() {
    }

    @Override
    public final Map buildAuthMap() {
        Pair[] pairs = new Pair[1];
        AccountManager2 accountManager = AccountUtils.accountManager();
        Account2 account;
        AccountInfo2 accountInfo;
        String authToken;
        // Each lookup is assigned inside the condition, so the chain stops at the first null and
        // falls through to the null token.
        if (accountManager != null && (account = accountManager.getActiveAccountOrDefault()) != null
                && (accountInfo = account.getAccountInfo()) != null) {
            authToken = accountInfo.getAuthToken();
        } else {
            authToken = null;
        }
        pairs[0] = new Pair<>("auth", authToken);
        Map authMap = MapsKt.mapOf(pairs);
        return authMap;
    }
}
