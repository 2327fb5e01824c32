/*
 * Singleton that supplies request parameters holding the active account's auth token under the key
 * "auth".
 */
package com.obnevio.cyrilin.excerpt.fragment;

import com.evernote.client.AccountInfo2;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.AccountUtils;

import kotlin.collections.MapsKt;

import kotlin.Pair;

import java.util.Map;

public final class AuthParamsProvider implements params.ParamsProvider {
    public static final AuthParamsProvider INSTANCE = new AuthParamsProvider();

    private AuthParamsProvider(){}

    @Override
    public final Map getParams() {
        Pair[] pairs2 = new Pair[1];
        AccountManager2 accountManager2 = AccountUtils.accountManager();
        Account2 account2;
        AccountInfo2 accountInfo2;
        String string;
        // If the account manager, the active-or-default account or its account info is null, the
        // token becomes null instead of throwing.
        if (accountManager2 == null || (account2 = accountManager2.getActiveAccountOrDefault()) == null || (accountInfo2 = account2.getAccountInfo()) == null) {
            string = null;
        } else {
            string = accountInfo2.getAuthToken();
        }
        pairs2[0] = new Pair<>("auth", string);
        // The map always has exactly one entry, e.g. {auth=null} when no account is available.
        return MapsKt.mapOf(pairs2);
    }
}
