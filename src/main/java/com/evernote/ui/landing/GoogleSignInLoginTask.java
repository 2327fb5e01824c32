/*
 * Background step of Google sign-in, started by LandingActivityV7.handleGoogleSignInResult on the
 * thread pool executor. doInBackground computes a result string, stores it in the activity's
 * mGoogleIdResult field and also returns it. onPostExecute then runs on the main thread and passes
 * that string and the signed-in account to the callback, which either registers or logs in.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.AsyncTask;

import com.evernote.AppPrefs;
import com.evernote.util.GoogleSignInHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class GoogleSignInLoginTask extends AsyncTask<String, Void, String> {
    final String idToken;
    final LandingActivityV7 activity;
    final Intent intent;
    final LandingActivityV7.GoogleSignInCallback callback;
    final GoogleSignInAccount account;

    GoogleSignInLoginTask(LandingActivityV7 Activityv7, String idToken, Intent intent, LandingActivityV7.GoogleSignInCallback callback, GoogleSignInAccount account) {
        this.activity = Activityv7;
        this.idToken = idToken;
        this.intent = intent;
        this.callback = callback;
        this.account = account;
    }

    @Override
    protected String doInBackground(String... params) {
        // With the client-side validation test preference off, the result is the tokens JSON read
        // from the sign-in intent. With it on, verifyIdToken runs and the result is null.
        boolean isTokenInvalid = true;
        if (AppPrefs.TestPrefs.allowClientSideGoogleOpenidTokenValidation.getValue()) {
            GoogleSignInHelper.getInstance().verifyIdToken(idToken);
            isTokenInvalid = false;
            LandingActivityV7.LOG.debug("verifyAndPrintString(): idTokenString is verified: " + isTokenInvalid, null);
        }

        if (isTokenInvalid) {
            String jsonTokens = GoogleSignInHelper.getInstance().getTokensJson(intent);
            activity.mGoogleIdResult = jsonTokens;
            return activity.mGoogleIdResult;
        } else {
            activity.mGoogleIdResult = null;
            return activity.mGoogleIdResult;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result reaches the callback too, so each callback decides how to treat it.
        callback.onResult(result, account);
    }
}
