/*
 * Dialog fragment for resetting a password by mobile verification, generic over a host activity
 * that supplies landing, progress-dialog and toolbar support. Reset results arrive in
 * handleResetPasswordResult as an Intent. On success it shows a snackbar and dismisses this
 * dialog. Otherwise it stores an error message and dialog id on the activity, then shows the
 * dialog at once if resumed or defers it through mShouldShowDialog. buildDialog supplies the
 * progress dialog for id 1651 and the error dialog for id 1652. The fragment registers as the
 * activity's current fragment on resume and clears that on destroy.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;

import logging2.Logger2;

public class MobileResetVerifyFragment<T extends BetterFragmentActivity & LandingHost & ProgressDialogHost & ToolbarHost> extends BaseAuthFragment<T> implements ResetPasswordResultHandler, View.OnClickListener {
    protected static final Logger2 logger = Logger2.forTag("MobileResetVerifyFragment");

    protected ViewGroup contentView;
    private View captchaButton;

    @Override
    public Dialog buildDialog(final int dialogId) {
        switch (dialogId) {

            case 1651: {
                return activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
            }

            case 1652: {
                // Falls back to the generic reset error when no message was set, and writes it
                // back to the activity so the dialog body is never null.
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                }
                return activity.buildErrorDialog(activity.getString(R.string.reset_password_error),
                        activity.msDialogMessage,
                        activity.getString(R.string.ok), false);
            }
            default:
                // Any other id returns null.
                return null;

        }

    }

    @Override
    public boolean handleResetPasswordResult(Intent data) {
        Bundle bundle = data.getExtras();
        // data must carry extras. A missing status reads as 0, which takes the final branch like
        // any code other than 1 or 3.
        int status = bundle.getInt("status", 0);
        if (status == 1) {
            // The dismiss runs only while the fragment is not detached and the activity is not
            // finishing. Any exception is logged and not rethrown.
            synchronized (this) {
                try {
                    SnackbarUtil.showViewSnackbar(activity.getRootView(), R.string.password_reset_success, 0);
                    if (!this.isDetached() && !(activity).isFinishing()) {
                        this.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    logger.error("Could not dismiss dialog", e);
                }
            }
        } else if (status == 3) {
            showResetError(bundle.getString("error"));
        } else {
            // When the service can be switched, the error goes to dialog 1653 instead of 1652.
            if (com.evernote.ui.helper.BootstrapManager.getInstance().canSwitchService()) {
                this.activity.mCurrentDialog = 1653;
                this.activity.msDialogMessage = bundle.getString("error");
                // Before the fragment is resumed, the dialog is deferred by setting
                // mShouldShowDialog on the activity.
                if (this.resumed) {
                    this.activity.betterShowDialog(1653);
                } else {
                    this.activity.mShouldShowDialog = true;
                }
            } else {
                showResetError(bundle.getString("error"));
            }
        }

        // Returns true for every status.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused on later calls instead of being inflated again.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.landing_mobile_reset_verify_fragment, container, false);
        }
        final Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        StatusBarUtils.setupToolbar(activity, toolbar, R.string.forgot_password, new MobileResetDismissListener(this));
        captchaButton= contentView.findViewById(R.id.landing_generate_captcha);
        captchaButton.setOnClickListener(this);
        // getDialog must be non-null here, so the fragment has to be shown as a dialog.
        getDialog().setTitle(R.string.forgot_password_q);
        return contentView;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the current-fragment registration made in onResume.
        activity.setCurrentFragment(null);
        logger.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker.trackPageView("/forgetPassword");

        activity.setCurrentFragment(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void showResetError(String msg) {
        // Same deferral rule as the 1653 case: shown now if resumed, otherwise flagged for later.
        this.activity.msDialogMessage = msg;
        this.activity.mCurrentDialog = 1652;
        if (this.resumed) {
            this.activity.betterShowDialog(1652);
        } else {
            this.activity.mShouldShowDialog = true;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
    }
}
