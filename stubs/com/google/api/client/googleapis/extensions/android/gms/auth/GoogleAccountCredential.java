// Stand-in for google-api-client-android's account credential (com.google.api.client.googleapis.extensions.android
// .gms.auth, not served; a sign-in service): it keeps the scope, back-off and account that the Drive link sets up.
// The program fetches its tokens through GoogleAuthUtil, never through this credential.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.api.client.util.BackOff;

public class GoogleAccountCredential {

    private final Context context;
    private final String scope;
    private BackOff backOff;
    private String accountName;

    public GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public final GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }
}
