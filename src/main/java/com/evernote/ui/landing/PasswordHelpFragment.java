/*
 * Shows a sign-in help dialog with a support link and two buttons. The positive button resets the
 * password: it opens the service's reset web page when a user name is known without an auth token,
 * otherwise it asks the host to show its reset fragment. The negative button signs out through the
 * host. A successful result for request 1, which is the web reset page, closes the dialog. The
 * underlined support link opens a customer-support page whose URL carries the app name, build
 * revision and user name.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.R;

import buildinfo.BuildInfo;

import logging2.Logger2;

/**
 * The host must be both a BetterFragmentActivity and a LandingHost, which is what lets logout cast
 * the activity and call logoutAction.
 */
public class PasswordHelpFragment<T extends BetterFragmentActivity & LandingHost> extends BaseAuthFragment<T> {

    static {
        Logger2.forTag("ResetPasswordFragment");
    }

    private TextView supportLinkView;
    private View contentView;

    /**
     * Compares the view id, so this listener acts only for the support link even if it is attached
     * to other views.
     */
    private View.OnClickListener supportLinkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.landing_support_link) {
                openCustomerSupport();
            }
        }
    };

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the reset web page launched by resetPasswordFor. Only RESULT_OK closes the
        // dialog, and the call still reaches super either way.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getDialog().dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class's own dialog is not used; super runs for its side effects, and a new
        // dialog is built here.
        super.onCreateDialog(savedInstanceState);

        //BUILD
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.sign_in);

        contentView = activity.getLayoutInflater().inflate(R.layout.landing_password_help_fragment, null);
        supportLinkView = contentView.findViewById(R.id.landing_support_link);
        supportLinkView.setOnClickListener(supportLinkClickListener);
        // OR-ing into the existing flags adds the underline without clearing the flags the
        // TextView already has.
        supportLinkView.setPaintFlags(supportLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        builder.setView(contentView);
        builder.setCancelable(true);
        // The label is picked when the dialog is built, but the click handler checks the same
        // condition again, so the action follows the state at click time.
        int resetPasswordStringId = AuthLaunchUtils.hasUsernameWithoutAuthToken() ? R.string.reset_password : R.string.forgot_password_q;
        builder.setPositiveButton(resetPasswordStringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AuthLaunchUtils.hasUsernameWithoutAuthToken()) {
                    resetPasswordFor(getAccount().getAccountInfo().getUsername());
                } else {
                    startPasswordReset();
                }
            }
        });

        int signOutStringId = R.string.sign_out;
        builder.setNegativeButton(signOutStringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        //CREATE THE DIALOG
        AlertDialog resultDialog = builder.create();
        // A touch outside does not close the dialog, but the back key still cancels it because the
        // builder is cancelable.
        resultDialog.setCanceledOnTouchOutside(false);
        return resultDialog;
    }

    /**
     * The signed-out user's name is known: the service's change-password page opens for it under request 1 (the
     * host hands a success on to this dialog, which then closes).
     */
    protected void resetPasswordFor(String username) {
        activity.launchResetPasswordWebActivity(getAccount().getAccountInfo().getServiceUrl(), username, 1);
    }

    /**
     * No user name is known: the host shows its password reset page, where the user enters an email or number.
     */
    protected void startPasswordReset() {
        activity.showFragment(LandingActivity.RESET_FRAGMENT_TAG);
    }

    protected void logout() {
        ((LandingHost) activity).logoutAction();
    }

    protected void openCustomerSupport() {
        // Records a support page view before the page opens.
        Tracker.trackEvent("internal_android_show", activity.getGAName(), "/customer_support", 0);
        AccountInfo2 accountInfo = getAccount().getAccountInfo();
        String userName = accountInfo.getUsername();
        // Uri.Builder encodes each appended value. The parameters follow the support URL's own
        // query in this order: application, application_version (the build revision) and
        // requestor_username.
        Uri uri = Uri.parse(accountInfo.getSupportUrl()).buildUpon()
                .appendQueryParameter("application", "EvernoteAndroid")
                .appendQueryParameter("application_version", BuildInfo.from(Evernote.getAppContext()).get(BuildInfo.Key.REVISION))
                .appendQueryParameter("requestor_username", userName)
                .build();

        Intent intent = WebActivity.createUriIntent(
                this.activity,
                uri);
        intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(intent);
    }

}
