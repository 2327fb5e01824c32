/*
 * Shows snackbars: a custom account snackbar with the active account's name, business name and
 * avatar, and plain text snackbars with an optional action. Delayed account snackbars go through
 * ContextSnackbarTask on a main-thread Handler, so the active-account check runs when the snackbar
 * is due, not when it was scheduled. Text snackbars without a view fall back to the current
 * activity's root view.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;
import logging2.Logger2;

public class SnackbarUtil {

    protected static final Logger2 LOG = Logger2.forTag(SnackbarUtil.class.getSimpleName());

	/**
	 * Bound to the main looper, so delayed tasks posted from any thread run on the UI thread,
	 * where views may be touched.
	 */
	static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @SuppressLint("Range")
	public static void showContextSnackbar(Activity activity, Account2 account, ViewGroup container) {
		if (activity == null) {
            LOG.error("showContextSnackbar activity is null", null);
        	return;
        }
        if (container == null) {
            LOG.error("showContextSnackbar container is null", null);
        	return;
        }

        // Nothing is shown when account is null or no one is logged in; the method then returns
        // without logging.
        if (account != null && AccountUtils.accountManager().isLoggedIn()) {
            // make sure it's not a timed snackbar that comes after user has already changed account
            if (!account.equals(AccountUtils.accountManager().getActiveAccount())) {
                LOG.warn("showContextSnackbar(): called with non-active account, returning...", null);
                return;
            }

            // Starts with empty text and duration -1, the Material Snackbar LENGTH_SHORT value;
            // the built-in text and action views then lose their weight and padding, and the
            // custom layout is added after them.
            Snackbar snack = Snackbar.make(container, "", -1);
            ViewGroup snackLayout;

            snackLayout = (ViewGroup) snack.getView();
            snackLayout.setBackgroundColor(activity.getResources().getColor(R.color.snackbar_bg));
			snackLayout.setPadding(0, 0, 0, 0);
            int[] viewNames = {R.id.snackbar_text, R.id.snackbar_action};
            for (int name : viewNames) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) snackLayout
                        .findViewById(name).getLayoutParams();
                params.weight = 0;
                snackLayout.findViewById(name).setPadding(0, 0, 0, 0);
            }

            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.ThemeOverlay_AppCompat_Dark);
            // With attachToRoot true, inflate returns the root, so mSnackbarLayout is snackLayout
            // itself and the lookups below search the whole snackbar view.
            ViewGroup mSnackbarLayout = (ViewGroup) LayoutInflater.from(ctw).inflate(R.layout.snackbar_context_layout, snackLayout, true);

            // An empty or null display name falls back to the username.
            if (TextUtils.isEmpty(account.getInfo().getDisplayName())) {
                ((TextView) mSnackbarLayout.findViewById(R.id.en_text1)).setText(account.getInfo().getUsername());
            }

            else {
                ((TextView) mSnackbarLayout.findViewById(R.id.en_text1)).setText(account.getInfo().getDisplayName());
            }

            // Business accounts show the business name line and the business avatar; other
            // accounts show only the personal avatar, loaded from the photo URL.
            if (account.isBusinessAccount()) {
                mSnackbarLayout.findViewById(R.id.en_text2).setVisibility(View.VISIBLE);
                ((TextView) mSnackbarLayout.findViewById(R.id.en_text2)).setText(account.getInfo().getBusinessName());
            }

            if (account.isBusinessAccount()) {
                mSnackbarLayout.findViewById(R.id.business_avatar).setVisibility(View.VISIBLE);
            } else {
                AvatarImageView avatar = (AvatarImageView) mSnackbarLayout.findViewById(R.id.personal_avatar);
                avatar.setVisibility(View.VISIBLE);
                avatar.loadAvatar(account.getInfo().getPhotoUrl());
            }

            snack.show();
        }
    }

    public static void showContextSnackbarDelayed(Activity activity, Account2 account, ViewGroup container){
        // Waits 2500 ms; the task then calls showContextSnackbar, which drops it if the account is
        // no longer the active one.
        MAIN_HANDLER.postDelayed(new ContextSnackbarTask(activity,account, container), 2500);
    }

    public static void showContextSnackbarAfter(Activity activity, Account2 account, ViewGroup container, long after){
        MAIN_HANDLER.postDelayed(new ContextSnackbarTask(activity,account, container), after);
    }

    public static void showStringSnackbar(@StringRes int snackResId) {
    	// Duration 0 is the Material Snackbar LENGTH_LONG value, and no anchor view is passed, so
    	// the current activity supplies one.
    	showSnackbarWithAction(null, Evernote.getAppContext().getString(snackResId), null, null, 0);
    }

    public static void showViewSnackbar(View view, @StringRes int snackResId, int duration) {
    	showSnackbarWithAction(view, Evernote.getAppContext().getString(snackResId), null, null, duration);
    }

    /**
     *
     * @param view view to anchor the snackbar to.
     * @param text the text that will tell the user the problem.
     * @param actionText the text for the action button.
     * @param listener optional, if you don't add one, there won't be an action button.
     * @param duration the snackbar duration.
     */
    public static void showSnackbarWithAction(View view, CharSequence text, @Nullable CharSequence actionText, @Nullable View.OnClickListener listener, int duration) {
    	//if a view is not specified, try having the current activity supplying its root view.
        if (view == null) {
            // Only a BetterFragmentActivity can supply a root view; any other current activity, or
            // none, leaves view null and the error below is logged.
            Activity a = AccountUtils.visibility().getCurrentActivity();
            if (a instanceof BetterFragmentActivity) {
                view = ((BetterFragmentActivity) a).getRootView();
            }
        }

        if (view != null) {
            Snackbar snack = Snackbar.make(view, text, duration);
            // The action button is added only when both the text and the listener are given;
            // otherwise the snackbar shows text alone.
            if (actionText != null && listener != null) {
                snack.setAction(actionText, listener);
            }
			snack.show();
        }
        else {
            LOG.error("showSnackbar(): failed to show snackbar, activity is null.", null);
        }

    }
}
