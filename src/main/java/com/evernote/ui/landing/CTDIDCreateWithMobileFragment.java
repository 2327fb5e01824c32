/*
 * Runs a phone-number sign-up screen inside the landing activity's pager. It inflates its own
 * layout and wires the sign-up, SMS-code and bind-existing-account controls. Sign-up goes through
 * the inherited submitSignUp flow, and the SMS-code button is handed to a CtdidLoginManager. It
 * builds the dialogs for its own ids and passes any other id to the superclass. Most actions log a
 * Tracker event, and when the fragment becomes visible it registers itself as the activity's
 * current fragment.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.auth.rpc.ActivityEvent;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.PhoneAccountHelper;
import com.obnevio.R;
import com.obnevio.login.ctdid.CtdidLoginManager;

/**
 * A Fragment that display UI for creating account
 */
public class CTDIDCreateWithMobileFragment extends MobileCreateFragment {

    /**
     * Created and given this fragment in initViews. Only the SMS-code branch of onClick uses it,
     * so that branch depends on initViews having run.
     */
    private CtdidLoginManager ctdidSmsPresenter;
    private View bindExistingAccountButton;


    /**
     * Ids 984 and 985 share a dialog that opens the login page, 986 asks for a verification code
     * again, and 988 submits sign-up with the typed number. Every other id returns the superclass
     * dialog directly, skipping the local return.
     */
    @Override
    public Dialog buildDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            // The two cases fall through on purpose, so both ids build the identical dialog and
            // log the same event.
            case 984:
            case 985:
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                dialog = new ENAlertDialogBuilder(activity)
                    .setTitle(R.string.binding_account_already_exist)
                    .setMessage(R.string.binding_login_to_bind_ctdid)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
                break;
            case 986:
                dialog = new ENAlertDialogBuilder(activity)
                    .setTitle(R.string.binding_account_two_factor_title)
                    .setMessage(R.string.binding_account_two_factor_desc)
                    .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The field is read when the button is pressed, not when the
                                // dialog is built, so any edit made while the dialog is open is
                                // used.
                                requestVerificationCode(mobileField.getText().toString());
                            }
                        })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
                break;
            case 988:
                dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the current field text as typed, with no
                                // isValidMobileNumber check, unlike the sign-up button in onClick.
                                final String mobile = mobileField.getText().toString();
                                submitSignUp(mobile);
                                Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                            }
                        })
                        .setCancelable(true)
                        .create();
                break;
            default:
                return super.buildDialog(id);
        }
        return dialog;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The superclass setup runs first; everything below builds on the views and listeners it
        // leaves.
        super.initViews(rootView, savedInstanceState);
        ctdidSmsPresenter = new CtdidLoginManager();
        ctdidSmsPresenter.setFragment(this);
        mobileField.requestFocus();
        mobileField.setFocusableInTouchMode(true);
        // Clears any click listener already on the field, so a tap only focuses it for typing.
        mobileField.setOnClickListener(null);
        bindExistingAccountButton = rootView.findViewById(R.id.mobile_bind_existing_account);
        // Switches the pager to the bind-existing-account flow. It readies the auth layout, turns
        // off the pager's contiguous range, installs a CtdidPagerListener with all four flags
        // false, moves to item 7 with animation, and refreshes the header.
        bindExistingAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LandingActivityV7 activity = (LandingActivityV7) CTDIDCreateWithMobileFragment.this.activity;
                activity.prepareAuthLayout();
                activity.viewPager.setContiguousRangeEnabled(false);
                activity.pagerAdapter.setPageReadyListener(new CtdidPagerListener(activity, false, false, false, false));
                if (activity.viewPager != null && activity.pagerAdapter != null) {
                    activity.viewPager.setCurrentItem(7, true);
                }
                activity.refreshHeader();
                Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
            }
        });
        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        rootView.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
        rootView.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
    }

    /**
     * For sign-up, the number must pass PhoneAccountHelper.isValidMobileNumber, or a login error
     * is shown and nothing is sent. The SMS-code branch passes the raw text to the presenter
     * without that check. Ids not matched here fall back to the superclass.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final String mobile = mobileField.getText().toString();
        if (id == R.id.mobile_sign_up_button) {
            if (PhoneAccountHelper.isValidMobileNumber(mobile)) {
                this.submitSignUp(mobile);
                Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
            } else {
                ((LandingActivityV7) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
            }
        } else if (id == R.id.landing_generate_captcha) {
            ctdidSmsPresenter.startCtdidVerify(mobile, v.getContext());
            Tracker.trackEvent("account_signup", "wechat_signup", "get_sms_code", null);
        } else if (id == R.id.mobile_not_get_otp) {
            NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(mobile);
            fragment.setCallback(this);
            activity.showDialogFragment(fragment);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBootstrapInfoReceived(ActivityEvent event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // caller. initViews needs this root to find its buttons.
        View rootView = inflater.inflate(R.layout.landing_ctdid_create_with_mobile_fragment, container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    /**
     * Exposes the inherited code request to outside callers, using whatever the field holds at
     * call time.
     */
    public void submitPhoneNumber() {
        requestVerificationCode(mobileField.getText().toString());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs only when the fragment becomes visible and already has an activity. A hint that
        // arrives before attachment changes nothing here.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).prepareAuthLayout();
        }
    }
}
