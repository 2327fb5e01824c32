package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.PhoneAccountHelper;
import com.obnevio.R;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;


/**
 * Sign-up page for a user who arrived through WeChat and must attach a mobile number. It reuses
 * MobileCreateFragment's views and flow, adding a WechatLoginHelper, a link to bind an existing
 * account and its own click handling. Sign-up first checks the WeChat session through the helper.
 * A 404 code shows the session-expired dialog, whose OK button submits anyway; any other code
 * submits directly. The dialog ids 988, 986, 984 and 985 are built here, and every other id falls
 * back to the parent.
 */
public class WechatCreateWithMobileFragment extends MobileCreateFragment {

    /**
     * Created in initViews. Both the sign-up check and the code request go through it.
     */
    private WechatLoginHelper wxApiHelper;
    private View bindExistingAccountView;

    @Override
    public Dialog buildDialog(final int id) {
        switch (id) {
            // Shown when the session check returns 404. OK still submits the sign-up, reading the
            // number at click time rather than when the dialog was built.
            case 988:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String mobile = mobileField.getText().toString();
                                submitSignUp(mobile);
                                Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                            }
                        })
                        .setCancelable(true)
                        .create();
            // Confirming requests a verification code for the current number; Cancel only closes
            // the dialog.
            case 986:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                requestVerificationCode(mobileField.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            // Ids 984 and 985 share one dialog, tracked when it is built. Confirming opens the
            // login page so the user can sign in and bind WeChat there.
            case 984:
            case 985:
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
        }
        return super.buildDialog(id);
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    /**
     * The landing pages' title hook: the WeChat sign-up page shows no title of its own (LandingActivityV7's header
     * clears the toolbar title for every page).
     */
    @Override
    public String getTitle(Context context, int position) {
        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // mobileField is used straight after, so the parent's initViews runs first.
        super.initViews(rootView, savedInstanceState);
        wxApiHelper = new WechatLoginHelper(this);
        // The number field takes focus and direct touch editing, and any click listener the parent
        // gave it is cleared.
        mobileField.requestFocus();
        mobileField.setFocusableInTouchMode(true);
        mobileField.setOnClickListener(null);
        bindExistingAccountView = rootView.findViewById(R.id.mobile_bind_existing_account);
        // Opens the same login page as the existing-account dialog, but with false instead of true
        // as the third argument.
        bindExistingAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false, false, false, true, false);
                Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
            }
        });
        // This fragment handles both buttons itself, so its onClick override decides what they do.
        rootView.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
        rootView.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this page's own layout and wires it through initViews, in place of the parent's
        // layout.
        View rootView = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        initViews(rootView, savedInstanceState);

        return rootView;
    }

    /**
     * Requests a code for the entered number directly, with no validation and no session check.
     */
    public void submitMobileNumber() {

        String phone = mobileField.getText().toString();

        requestVerificationCode(phone);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On becoming visible with an activity attached, registers itself as LandingActivityV7's
        // current fragment and prepares the auth layout.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).prepareAuthLayout();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The number is read once per click and captured by the async callback, so edits made
        // during the session check do not change what is submitted.
        final String phone = mobileField.getText().toString();

        if (id == R.id.mobile_sign_up_button) {
            // An invalid number shows an error and stops before any network check.
            if (!PhoneAccountHelper.isValidMobileNumber(phone)) {
                ((LandingActivityV7) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
                return;
            }
            wxApiHelper.checkLoginStatus(new JsonCallback() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    int code = jsonObject.optInt("code");
                    // optInt returns 0 when "code" is missing, so anything but 404, including a
                    // missing code, submits the sign-up.
                    if (code == 404) {
                        activity.betterShowDialog(988);
                        Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                    } else {
                        submitSignUp(phone);
                        Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                    }
                }
            });
        } else if (id == R.id.landing_generate_captcha) {
            // The code request goes through the helper's phone sign-up status check, not straight
            // to requestVerificationCode.
            wxApiHelper.checkPhoneSignupStatus(phone, view.getContext());
            Tracker.trackEvent("account_signup", "wechat_signup", "get_sms_code", null);
        } else if (id == R.id.mobile_not_get_otp) {
            // The help dialog gets this fragment as its callback and the WeChat flag set, so its
            // voice and email options report back here.
            NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(phone);
            notGetOTPFragment.setCallback(this);
            notGetOTPFragment.setFromWechat(true);
            activity.showDialogFragment(notGetOTPFragment);
            Tracker.trackEvent("account_signup", "wechat_signup", "get_verification_code_help", null);
        } else {
            // Any other id is handled by MobileCreateFragment.
            super.onClick(view);
        }
    }
}
