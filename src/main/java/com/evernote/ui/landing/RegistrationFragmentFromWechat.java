/*
 * Registration screen for users who come from WeChat sign-in. It adds a button for binding an
 * existing account through the login page, hides the yx register message and clears the password
 * field. When email validation fails, it asks LoginTip whether the email belongs to an account
 * with a password and, if so, offers dialog 1053 to log in and bind it. Submitting first checks
 * the WeChat login status: code 404 shows dialog 1064, whose OK continues with email signup
 * anyway; any other code signs up at once.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import app.auth.rpc.LoginResponse;
import app.auth.rpc.LoginStatus;

import logintip.LoginTip;
import logintip.LoginTipCallback;

import org.json.JSONObject;

public class RegistrationFragmentFromWechat extends RegistrationFragment {
    @Override
    public void bindViews(ViewGroup v) {
        super.bindViews(v);
        // Replaces the parent's email hint with the WeChat-specific one.
        emailEdit.setHint(R.string.wechat_input_email_hint);
        // The host must be a LandingActivityV7, or the cast fails when the bind button is tapped.
        v.findViewById(R.id.landing_bind_exist_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false, false, false, true, false);
            }
        });
    }

    @Override
    protected void onEmailValidationFailed(String email, Card card) {
        // The check reports back through the callback. A PASSWORD status means an account exists,
        // so the bind dialog 1053 is shown; any other status falls back to the generic validation
        // error. The card is cast to EmailValidationCard, so callers must pass that type.
        new LoginTip().check(email, new LoginTipCallback() {
            @Override
            public void onResult(LoginResponse response) {
                if (response.getLoginStatus().equals(LoginStatus.PASSWORD)) {
                    showDialog2(((RegistrationFragment.EmailValidationCard) card).outer, 1053);
                } else {
                    ((RegistrationFragment.EmailValidationCard) card).outer.showRegistrationErrorDialog(null, "emailValidation");
                }
            }
        });
    }

    /**
     * Get user's email.
     *
     * @return Email address
     */
    @Override
    public String getEmail() {
        // Returns the field's text as typed, with no trimming.
        return emailEdit.getText().toString();
    }

    @Override
    protected void showLoginPage() {
        ((LandingActivity) activity).showLoginPage(false, true, false, true, false);
    }

    @Override
    public void updateYxRegisterMsg() {
        super.updateYxRegisterMsg();
        // The message view may not be bound yet, so it is hidden only when present.
        if (yxRegisterMsgView != null) {
            yxRegisterMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 1053: {
                // Dialog 1053 tells the user that an account with this email already exists;
                // confirming opens the login page with the third flag set, and cancel just closes
                // the dialog.
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                Dialog dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                return dialog;
            }

            // Dialog 1064 reports that the WeChat authorization has expired; OK still continues
            // with plain email signup.
            case 1064: {
                Dialog dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signUpWithEmail();
                            }
                        }).setCancelable(true)
                        .create();
                return dialog;
            }
        }
        // Ids other than 1053 and 1064 get null here rather than going to the parent.
        return null;
    }

    @Override
    protected void submitRegistration() {
        // optInt returns 0 when "code" is absent, so a reply without a code goes straight to email
        // signup.
        WechatLoginHelper loginHelper = new WechatLoginHelper(null);
        loginHelper.checkLoginStatus(new JsonCallback() {
            @Override
            public void onResult(JSONObject json) {
                int code = json.optInt("code");
                if (code == 404) {
                    activity.betterShowDialog(1064);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    signUpWithEmail();
                }
            }
        });
    }

    protected void signUpWithEmail() {
        // Calls the parent's submitRegistration directly; calling this class's override would
        // repeat the WeChat status check.
        Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_email", null);
        super.submitRegistration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View reg = super.onCreateView(inflater, container, savedInstanceState);
        // Removes any click handler on the email field and empties the password field.
        emailEdit.setOnClickListener(null);
        passwordEdit.setText("");
        return reg;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when the page becomes visible while attached does it register as the host's current
        // fragment and prepare the auth layout.
        if (isVisibleToUser) {
            if (activity != null) {
                ((LandingActivityV7) activity).setCurrentFragment(this);
                ((LandingActivityV7) activity).prepareAuthLayout();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.landing_registration_fragment_from_wechat;
    }
}
