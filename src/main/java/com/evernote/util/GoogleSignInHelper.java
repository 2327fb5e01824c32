/*
 * Wraps Google Sign-In. buildSignInOptions requests email, ID token and server auth code for
 * googleClientId, and getTokensJson packs the returned server auth code and ID token into a JSON
 * string. verifyIdToken checks an ID token with a verifier that is built lazily and then cached.
 * googleClientId is picked from a string resource once, when the class is initialised, so it
 * reflects the feature state at that moment. getInstance always returns the same holder instance.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.WorkerThread;

import auth.AuthProvider;
import app.image.OpenIdCredential;
import com.evernote.Evernote;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdTokenVerifier;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.obnevio.R;
import logging2.Logger2;

import java.util.Collections;

import org.json.JSONObject;

public final class GoogleSignInHelper
{
    protected static final Logger2 LOG = Logger2.forTag(GoogleSignInHelper.class.getSimpleName());

    /**
     * buildSignInOptions reads this on every call, while the verifier captures it only when it is
     * first built.
     */
    public static String googleClientId;

    private static GoogleIdTokenVerifier authClient;

    public static GoogleSignInOptions buildSignInOptions()
    {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        String string = googleClientId;
        // Both the ID token and the server auth code are requested for the same client ID.
        builder.requestIdToken(string);
        builder.requestServerAuthCode(string);
        return builder.build();
    }

    public static synchronized GoogleSignInHelper getInstance()
    {
        GoogleSignInHelper instance;
        synchronized(GoogleSignInHelper.class) {
            instance = GoogleSignInHelper.InstanceHolder.INSTANCE;
        }

        return instance;
    }

    /**
     * Built on first use and kept in a static field; it accepts only tokens whose audience is
     * googleClientId and whose issuer is the Google accounts issuer.
     */
    private synchronized GoogleIdTokenVerifier getAuthClient() {
        if (authClient == null) {
            NetHttpTransport httpTransport = new NetHttpTransport();
            GsonFactory jsonFactory = new GsonFactory();
            GoogleIdTokenVerifier.Builder builder = new GoogleIdTokenVerifier.Builder(httpTransport, jsonFactory);
            builder.setAudience(Collections.singletonList(googleClientId));
            builder.setIssuers(Collections.singleton("https://accounts.google.com"));
            authClient = builder.build();
        }
        return authClient;
    }

    @WorkerThread
    public String getEmail(String tokenJson) {
        try {
            // the token from verifyIdToken is not used here, so this always ends in the failure path
            verifyIdToken(new JSONObject(tokenJson).getString("id_token"));
            throw null;
        } catch (Exception e) {
            LOG.error("getEmail(): failed to get email", e);
            return null;
        }
    }

    public OpenIdCredential createGoogleCredentials(String idToken)
    {
        return new OpenIdCredential(idToken, AuthProvider.GOOGLE);
    }

    /**
     * The key access_token carries the server auth code, not an access token. When the intent
     * yields no result or no account, neither key is added.
     */
    public String getTokensJson(Intent googleAccountIntent)
    {
        GoogleSignInResult getAuthTokenResult = Auth.GoogleSignInApi.getSignInResultFromIntent(googleAccountIntent);
        JsonBuilder jsonBuilder = JsonBuilder.create();
        GoogleSignInAccount googleAccount = getAuthTokenResult == null ? null : getAuthTokenResult.getSignInAccount();
        if (googleAccount != null) {
            jsonBuilder.put("access_token", googleAccount.getServerAuthCode());
            jsonBuilder.put("id_token", googleAccount.getIdToken());
        }
        return jsonBuilder.build().toString();
    }

    @WorkerThread
    public GoogleIdToken verifyIdToken(String idTokenString) {
        try {
            GoogleIdToken idToken = getAuthClient().verify(idTokenString);
            if (idToken != null) {
                return idToken;
            }
            LOG.error("verifyIdToken(): Invalid ID token.", null);
            return null;
        } catch (Exception e) {
            LOG.error("verifyIdToken(): Exception", e);
            return null;
        }
    }

    /**
     * Runs on first class initialisation and needs the application context to be available by
     * then; the debug client ID is used when isTrialExpired() is true.
     */
    static
    {
        Context context = Evernote.getAppContext();
        if (AccountUtils.features().isTrialExpired())
            googleClientId = context.getString(R.string.google_client_id_debug);
        else
            googleClientId = context.getString(R.string.google_client_id);
    }

    protected GoogleSignInHelper()
    {
    }

    /**
     * Holds the singleton, so it is created on first access to INSTANCE under the JVM's
     * class-initialisation guarantees.
     */
    private static class InstanceHolder
    {
        protected static final GoogleSignInHelper INSTANCE = new GoogleSignInHelper();
    }
}
