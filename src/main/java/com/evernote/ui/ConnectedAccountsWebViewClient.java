/*
 * Web view client for the connected-accounts settings page. It hides the progress bar when a page
 * finishes and intercepts Google OAuth links. The v2 endpoint starts a native Google sign-in
 * through the fragment's API client. Other OAuth links fetch a Google Drive token and reload the
 * connected-services page once a token arrives. After the fragment reports it is destroyed, the
 * progress bar is left alone and no links are intercepted.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.GoogleDriveAuth;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

class ConnectedAccountsWebViewClient extends EvernoteWebViewClient {

    final ConnectedAccountsPreferenceFragment fragment;

    ConnectedAccountsWebViewClient(ConnectedAccountsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The destroyed check keeps a late page-finished callback from touching the progress bar
        // of a torn-down fragment.
        if (!fragment.destroyed) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // super is not called here, so the error is only logged.
        LOG.error("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG.debug("shouldOverrideUrlLoading: " + url, null);
        if (fragment.destroyed) {
            // Returning false lets the WebView load the URL itself.
            return false;
        }

        if (url != null) {
            // The v2 prefix must be tested before the general oauth2 prefix, because every v2 URL
            // also starts with the shorter one. Swapping the branches would send v2 links into the
            // Drive token flow.
            if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
                Tracker.trackEvent("settings", "openid", "google_openid_on", null);

                if (fragment.getGoogleApiClient() != null) {
                    // Any earlier Google sign-in is signed out first. A failure here is logged and
                    // the sign-in still proceeds.
                    try {
                        Auth.GoogleSignInApi.signOut(fragment.googleApiClient);
                    } catch (Exception e) {
                        LOG.error("Unable to sign out of Google API Client but its not mission-critical.", e);
                    }

                    GoogleApiClient googleApiClient = fragment.getGoogleApiClient();
                    Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    // The sign-in result returns to the fragment under request code 500. Returning
                    // true stops the WebView from loading the OAuth page.
                    fragment.startActivityForResult(intent, 500);
                    return true;
                }

                // Without an API client, the v2 URL is left for the WebView to load.
                return false;
            } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
                // The token request is asynchronous, so the URL is consumed at once and the page
                // reload happens later in the callback.
                GoogleDriveAuth.getAuthToken(fragment.context, fragment.account, true, true, new GoogleDriveAuth.NoOpResultCallback() {
                    @Override
                    public void onResult(GoogleDriveAuth.AuthResult result) {
                        try {
                            fragment.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A token means the link succeeded, so the connected-services
                                    // page is reloaded. A null token shows an error toast built
                                    // from the result.
                                    if (result.token != null) {
                                        fragment.webView.loadUrl(fragment.getConnectedServicesUrl());
                                    } else {
                                        GoogleDriveAuth.showConnectionErrorToast(result);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            EvernoteWebViewClient.LOG.error("Error handling response", null);
                        }
                    }

                    @Override
                    public String getLabel() {
                        return "settings";
                    }
                });

                return true;
            } else if (url.endsWith("ConnectedServices.action")) {
                // A link ending in ConnectedServices.action is tracked as Google sign-in being
                // turned off, and still loads normally.
                Tracker.trackEvent("settings", "openid", "google_openid_off", null);
            }
        }

        return false;
    }
}
