package com.obnevio.cmicsso;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.R;
import com.obnevio.privacy.PrivacyPolicy;

/**
 * The landing screen with China Mobile's one-tap login on top. The carrier's SDK (its login page and the token it
 * hands back) is not part of this build: the stand-in gives no token, so a one-tap attempt answers "not signed in"
 * and the user stays on the ordinary landing and login pages.
 */
public class QuickLoginActivity extends LandingActivityV7 {

    /** Set while the privacy dialog is up; back presses wait for the user's answer. */
    private boolean privacyDialogShowing = false;

    /** Set when the user cancels the two-factor dialog opened for a one-tap login. */
    private boolean twoFactorCanceled = false;

    /** Set while the SDK's login page is in front. */
    private boolean quickLoginPageShown = false;

    /** The result code the SDK gave when its login page came up. */
    private String loginPageResultCode;

    private final VerifyClient verifyClient = new VerifyClient();

    /** The user backed out of the SDK's login page: back to the landing's first page. */
    public static void handleBackPressed(QuickLoginActivity activity) {
        activity.quickLoginPageShown = false;
        activity.hideProgress();
        activity.resetToDefaultPage();
    }

    public static void setPrivacyDialogShowing(QuickLoginActivity activity, boolean showing) {
        activity.privacyDialogShowing = showing;
    }

    /** The mask over the landing screen that stays until the privacy policy is agreed. */
    public static View getPrivacyView(QuickLoginActivity activity) {
        return activity.findViewById(R.id.privacy_policy_mask);
    }

    public void setTwoFactorCanceled(boolean canceled) {
        twoFactorCanceled = canceled;
    }

    /** The one-tap login button; rapid repeated taps are dropped. */
    public static void onLoginClick(QuickLoginActivity activity, View view) {
        if (ClickThrottle.INSTANCE.isRapidClick()) {
            return;
        }
        startQuickLoginPage(activity, view);
    }

    /** Opens the SDK's login page once the privacy policy is agreed. */
    public static void startQuickLoginPage(QuickLoginActivity activity, View view) {
        hideKeyboard(activity, view);
        if (!PrivacyPolicy.isPrivacyAgreed()) {
            View privacyView = getPrivacyView(activity);
            if (privacyView != null) {
                privacyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        activity.twoFactorCanceled = false;
        activity.quickLoginPageShown = true;
        String token = activity.requestCarrierToken();
        activity.quickLoginPageShown = false;
        if (TextUtils.isEmpty(token)) {
            activity.onLoginFailed();
            return;
        }
        activity.verifyCarrierToken(token);
    }

    public static void hideKeyboard(QuickLoginActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** The SDK's login page is up: its loading view goes away. */
    public static void handleLoginPageInComplete(QuickLoginActivity activity, View loadingView, String resultCode) {
        activity.loginPageResultCode = resultCode;
        activity.quickLoginPageShown = true;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        activity.hideGenericProgressDialog();
    }

    /** Stand-in for the carrier SDK's token request: the SDK is not in this build, so there is no token. */
    private String requestCarrierToken() {
        return null;
    }

    /** Trades the carrier token for an auth token on the passport server, off the main thread. */
    private void verifyCarrierToken(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                verifyClient.applyVerification(token);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String authToken = verifyClient.getAuthToken();
                        if (twoFactorCanceled || isFinishing()) {
                            hideGenericProgressDialog();
                        } else if (TextUtils.isEmpty(authToken)) {
                            onLoginFailed();
                        } else {
                            loginWithAuthToken(authToken);
                        }
                    }
                });
            }
        }, "QuickLoginVerify").start();
    }

    @Override
    public void onBackPressed() {
        if (privacyDialogShowing) {
            return;
        }
        super.onBackPressed();
    }
}
