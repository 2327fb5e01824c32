/*
 * Forgot-password click handler for SSOLoginFragment: it logs a tracker event, reads the typed
 * email and passes it to EmailValidator, whose callback picks the outcome. A valid result calls
 * resetPassword with the username and password the callback supplies. The not-logged-in,
 * restricted and invalid outcomes each show their own snackbar message in the fragment's container
 * instead.
 */
package com.evernote.ui.landing;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.EmailValidator;
import com.evernote.util.SnackbarUtil;
import com.obnevio.R;

class ForgotPasswordClickListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    ForgotPasswordClickListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        // The event is sent before validation, so it counts every tap, including taps that end in
        // an error snackbar.
        Tracker.trackEvent(
                "account",
                "bind_accounts",
                "google_openid_forgot_password",
                null
        );

        String typed = fragment.emailField.getText().toString();
        EmailValidator.validateEmail(typed, new EmailValidator.EmailValidationCallback() {
            @Override
            public void onValid(@Nullable String username, @Nullable String password) {
                fragment.resetPassword(username, password);
            }

            @Override
            public void onNotLoggedIn() {
                SnackbarUtil.showViewSnackbar(fragment.container, R.string.unknown_error, 0);
            }

            @Override
            public void onRestricted() {
                SnackbarUtil.showViewSnackbar(
                        fragment.container,
                        R.string.network_is_unreachable,
                        0);
            }

            @Override
            public void onInvalid() {
                // The invalid message joins two string resources with a single space; the null
                // action text and null listener give a snackbar without an action button.
                SnackbarUtil.showSnackbarWithAction(
                            fragment.container,
                            fragment.activity.getString(R.string.invalid_username_or_email
                            ) + " " + fragment.activity.getString(R.string.please_try_again),
                            null,
                            null,
                            0);
            }
        });
    }
}
