/*
 * Decides whether the user must be sent back to the landing screen to sign in again, and starts
 * that screen when so. launchAuthActivityIfNeeded holds the single check-and-launch step.
 * launchAuthForIntent first matches the intent's account to the activity's own user, then
 * delegates to it. The remaining two helpers are independent checks: one shows a toast when the
 * active account is missing and no logged-out users are persisted, the other reports a logged-in
 * account that has a username but no auth token.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import logging2.Logger2;

public class AuthLaunchUtils {
    protected static final Logger2 LOG = Logger2.forClass(AuthLaunchUtils.class);
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Returns true only when it has started LandingActivityV7. It returns false for a null context
     * and when no re-authentication is needed.
     */
    public static boolean launchAuthActivityIfNeeded(@Nullable final Context context, @Nullable final Account2 account2) {
        if (context == null) {
            AuthLaunchUtils.LOG.warn("launchAuthActivityIfNeeded - context is null; aborting and returning false", null);
            return false;
        }
        // Because || binds looser than &&, the launch happens in two cases. One is a non-null
        // account with both the auth token and the secondary token empty. The other is any time
        // BootstrapManager reports configured, even with a null account.
        if (account2 != null && TextUtils.isEmpty(account2.getAccountInfo().getAuthToken()) && TextUtils.isEmpty(account2.getAccountInfo().getSecondaryToken()) || BootstrapManager.getInstance().isConfigured()) {
            AuthLaunchUtils.LOG.debug("OnCreate::No auth token found but user was loggedin", null);
            final Intent intent = new Intent(context, LandingActivityV7.class);
            intent.putExtra("reauth", true);
            // The username is prefilled only when an account is known, so a launch triggered by
            // the bootstrap condition alone gets no prefill.
            if (account2 != null) {
                intent.putExtra("EXTRA_PREFILL_USERNAME", account2.getAccountInfo().getUsername());
            }
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. Android requires it to start an activity
            // from a context that is not an Activity.
            intent.addFlags(268435456);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean launchAuthForIntent(final EvernoteFragmentActivity evernoteFragmentActivity, final Intent intent) {
        final Account2 account = AccountUtils.accountManager().getAccountFromIntent(intent);
        // Short-circuits: a missing account, or one whose user id differs from the activity's
        // account, returns false without launching anything.
        return account != null && account.getUserId() == evernoteFragmentActivity.getAccount().getUserId() && launchAuthActivityIfNeeded(evernoteFragmentActivity, account);
    }

    /**
     * The argument only tags the log messages. The toast shows only when no logged-out users are
     * persisted.
     */
    public static void showActiveAccountNotFoundToastIfEligible(@NonNull final String s) {
        if (!AppPrefs.persistedLoggedOutUsers.getValue().isEmpty()) {
            AuthLaunchUtils.LOG.debug("showActiveAccountNotFoundToastIfEligible/" + s
                    + " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow", null);
        }
        else {
            AuthLaunchUtils.LOG.debug("showActiveAccountNotFoundToastIfEligible/" + s
                    + " PERSISTED_LOGGED_OUT_USERS is empty", null);
            ToastUtils.show(R.string.active_account_not_found, 0, 0);
        }
    }

    public static boolean hasUsernameWithoutAuthToken() {
        final Account2 account = AccountUtils.accountManager().getCurrentAccount();
        // True only for a logged-in account whose auth token is empty but whose username is not.
        return account.isLoggedIn() && TextUtils.isEmpty(account.getAccountInfo().getAuthToken()) && !TextUtils.isEmpty(account.getAccountInfo().getUsername());
    }
}
