/*
 * Mobile-number signup screen: the user requests an SMS code, types it with a password and
 * submits. A LoginTipPresenter handles code requests and the resend countdown and reports back
 * through the LoginTipView methods implemented here. onCreateView inflates the layout, and
 * initViews binds the fields, hiding the password and help views until a code is requested or
 * typed. submitSignUp checks the number, code, password and network in that order and reports the
 * first failure through showSignUpError. On success it stores the attempt in AppPrefs and asks the
 * activity for the registration URLs. The entered number is kept in prefillUsername and saved with
 * the instance state.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.PhoneAccountHelper;
import com.obnevio.R;
import com.obnevio.privacy.PrivacyPolicy;

import app.component.ComponentResolver;
import app.auth.rpc.ActivityEvent;
import logintip.LoginTipPresenter;
import logintip.LoginTipPresenterBase;
import logintip.LoginTipView;

public class MobileCreateFragment<T extends LandingActivityV7> extends RegistrationFragment<T> implements View.OnClickListener, LoginTipView {
    protected TextView mobileField;
    private EvernoteEditText captchaInput, passwordInput;
    private TextView generateCaptchaButton, notGetOtpView;
    private String prefillUsername;
    private PluralFormatter pluralsFormatter;

    private LoginTipPresenter presenter;

    private boolean checkNetworkUnreachable() {
        // Returns true after setting the unreachable-network message and showing dialog 2, so a
        // caller can simply return.
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return true;
        }
        return false;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public LandingActivity getLandingActivity() {
        // The host activity must be a LandingActivity, or this cast throws ClassCastException.
        return (LandingActivity) activity;
    }

    @Override
    public void handleActivityEvent(ActivityEvent event) {

    }

    @Override
    public void onCountdownTick(int left) {
        // Keeps the button disabled during the countdown and shows left - 1; a tick with left = 60
        // formats N as 59.
        generateCaptchaButton.setEnabled(false);
        // The formatter is normally set in onCreateView; this lazy fetch covers a tick that
        // arrives before then.
        if (pluralsFormatter == null) {
            pluralsFormatter = ComponentResolver.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        }
        generateCaptchaButton.setText(pluralsFormatter.format(R.string.mobile_captcha_resend, "N", Integer.toString(left - 1)));
    }

    @Override
    public String getPassword() {
        // Trims surrounding whitespace, so a password of only spaces comes back empty.
        return passwordInput.getText().toString().trim();
    }

    /**
     * Requests a verification code for the given mobile number and shows the password and help views.
     */
    protected void requestVerificationCode(String mobile) {
        if (checkNetworkUnreachable()) return;
        // Differs from resendCaptcha only in the first flag, which is false here and true there.
        presenter.requestCaptcha(mobile, false, true, null, false);
        // The password and help views appear as soon as a code is requested, before any code is
        // typed.
        passwordInput.setVisibility(View.VISIBLE);
        notGetOtpView.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();

        Tracker.trackEvent("account_signup", "click_get_verification_code", "", null);
    }


    @NonNull
    protected String getMobileText() {
        // Returns an empty string before the field is bound, so callers never get null.
        return mobileField != null ? mobileField.getText().toString() : "";
    }

    protected void initViews(View v, Bundle savedInstanceState) {
        // A new presenter is made on each call. Every view below must exist in the inflated
        // layout, since none is null-checked.
        presenter = new LoginTipPresenter<>(this);
        mobileField = v.findViewById(R.id.landing_mobile);
        // set mobile field not auto focus
        mobileField.setFocusableInTouchMode(false);
        captchaInput = v.findViewById(R.id.mobile_captcha_input);
        generateCaptchaButton = v.findViewById(R.id.landing_generate_captcha);
        passwordInput = v.findViewById(R.id.mobile_password_text);
        // Hidden until a code is requested or a character is typed into the code field.
        passwordInput.setVisibility(View.GONE);

        mobileField.setOnClickListener(this);
        generateCaptchaButton.setOnClickListener(this);
        View signupButton = v.findViewById(R.id.mobile_sign_up_button);
        signupButton.setOnClickListener(this);

        notGetOtpView = v.findViewById(R.id.mobile_not_get_otp);
        notGetOtpView.setOnClickListener(this);
        notGetOtpView.setVisibility(View.GONE);

        TextView mobileSignupDesc = v.findViewById(R.id.mobile_create_disclaimer);
        mobileSignupDesc.setMovementMethod(LinkMovementMethod.getInstance());
        // The legal text passes through formatLegalLinks and Html.fromHtml, and LinkMovementMethod
        // makes its links tappable.
        String description = Constants.formatLegalLinks(activity.getString(R.string.registration_disclaimer), null);
        mobileSignupDesc.setText(Html.fromHtml(description));
        mobileSignupDesc.setLinkTextColor(activity.getResources().getColor(R.color.new_evernote_green));
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed character reveals the password field; clearing the code later does not
                // hide it again.
                if (s.length() > 0) {
                    passwordInput.setVisibility(View.VISIBLE);
                }
            }
        });
        // The disclaimer is shown only while no privacy update notice is pending.
        if (!PrivacyPolicy.shouldShowUpdateNotice()) {
            mobileSignupDesc.setVisibility(View.VISIBLE);
        } else {
            mobileSignupDesc.setVisibility(View.GONE);
        }

        // Restores the number written by onSaveInstanceState; without that key, prefillUsername
        // keeps its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
            if (mobileField != null) {
                mobileField.setText(prefillUsername);
            }
        }
    }

    @Override
    public void resendCaptcha() {
        // Does nothing before initViews has created the presenter, and unlike
        // requestVerificationCode it does not check the network first.
        if (presenter != null) {
            final String mobile = getMobileText();
            presenter.requestCaptcha(mobile, true, true, null, false);
        }
    }

    @Override
    public void requestVoiceCode() {
        // With no presenter the network check is skipped entirely. With a presenter but no
        // network, the dialog from checkNetworkUnreachable is shown and no voice code is
        // requested.
        if (presenter != null && !checkNetworkUnreachable()) {
            presenter.requestVoiceCode(getMobileText());
        }
    }

    public void setMobileText(String mobileText) {
        // Stored so it is saved with the state, and shown at once if the field is already bound.
        prefillUsername = mobileText;
        if (mobileField != null) {
            mobileField.setText(mobileText);
        }
    }

    public void clearInputs() {
        if (captchaInput != null) {
            captchaInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    public void focusCaptchaInput() {
        if (captchaInput != null) {
            captchaInput.requestFocus();
        }
    }

    public void submitSignUp(String mobileNumber) {
        // This first network check shows dialog 2 and stops before any field is read.
        if (checkNetworkUnreachable()) return;
        String captcha = captchaInput.getText().toString();
        String password = passwordInput.getText().toString();
        LoginTipPresenterBase tipPresenter = presenter;
        // Every host call in this method goes through presenter, so submitSignUp needs initViews
        // to have run.
        LandingActivity activity = tipPresenter.host.getLandingActivity();
        int minPasswordLength = DisplayUtils.PASSWORD_MIN_LENGTH;
        String nullMobileMessage = activity.getString(R.string.wechat_null_mobile);
        // For an empty number, and below for an empty code, the message is placed on the activity
        // first; showSignUpError(null) then keeps that message.
        if (TextUtils.isEmpty(mobileNumber)) {
            activity.msDialogMessage = nullMobileMessage;
            ((LoginTipView) tipPresenter.host).showSignUpError(null);
            return;
        }
        LandingActivity captchaActivity = tipPresenter.host.getLandingActivity();
        String nullOtpMessage = captchaActivity.getString(R.string.mobile_null_opt);
        if (TextUtils.isEmpty(captcha)) {
            captchaActivity.msDialogMessage = nullOtpMessage;
            ((LoginTipView) tipPresenter.host).showSignUpError(null);
        } else if (!PhoneAccountHelper.validatePassword(password, tipPresenter.host.getLandingActivity())) {
            ((LoginTipView) tipPresenter.host).showSignUpError(null);
        } else if (DisplayUtils.isNetworkUnreachable(tipPresenter.host.getLandingActivity())) {
            ((LoginTipView) tipPresenter.host).showSignUpError(
                    tipPresenter.host.getLandingActivity().getString(R.string.network_is_unreachable));
        } else {
            ((LoginTipView) tipPresenter.host).showGenericProgressDialog();
            // The mobile number is stored both as the attempted email and as the attempted mobile
            // before the activity continues the signup.
            AppPrefs.regAttemptedEmail.setValue(mobileNumber);
            AppPrefs.regAttemptedMobile.setValue(mobileNumber);
            AppPrefs.regAttemptedOtp.setValue(captcha);
            AppPrefs.regAttemptedPass.setValue(password);
            AppPrefs.regOneClick.setValue(Boolean.FALSE);
            tipPresenter.host.getLandingActivity().requestRegistrationUrls();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        String phoneNum = getMobileText();
        switch (viewId) {
            // Tapping the number field goes back through the activity instead of editing it;
            // initViews made the field not focusable by touch.
            case R.id.landing_mobile:
                activity.onBackPressed();
                break;
            case R.id.landing_generate_captcha:
                requestVerificationCode(phoneNum);
                break;
            case R.id.mobile_sign_up_button:
                // Only a number that passes isValidMobileNumber reaches submitSignUp; any other
                // shows the not-found-mobile error.
                if (PhoneAccountHelper.isValidMobileNumber(phoneNum)) {
                    // start sign up
                    submitSignUp(phoneNum);
                } else {
                    activity.showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
                }
                break;
            case R.id.mobile_not_get_otp:
                // Opens the code-help dialog for the current number, with this fragment passed as
                // its callback.
                NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(phoneNum);
                notGetOTPFragment.setCallback(this);
                activity.showDialogFragment(notGetOTPFragment);
                Tracker.trackEvent("account_signup", "click_verification_code_help", "", null);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's returned view is not used; the layout inflated below is the one this
        // fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        pluralsFormatter = ComponentResolver.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        View v = inflater.inflate(R.layout.landing_mobile_verify_fragment, container, false);

        initViews(v, savedInstanceState);

        return v;
    }


    @Override
    public void onResume() {
        RegistrationFragment.logger.debug("onResume", null);
        Tracker.trackEvent("account_signup", "enter_yx_signup_page", "phone", null);
        super.onResume();
    }

    @Override
    public void showGenericProgressDialog() {
        activity.showGenericProgressDialog();
    }

    @Override
    public void showSignUpError(String msgStr) {
        if (msgStr != null) {
            activity.msDialogMessage = msgStr;
        }
        // Records 1052 as the current dialog before showing it. A null message leaves the earlier
        // msDialogMessage in place.
        activity.mCurrentDialog = 1052;
        activity.betterShowDialog(1052);
    }

    @Override
    public boolean isActive() {
        // Active only while attached to an activity, added and not being removed.
        return !this.isRemoving() && null != activity && isAdded();
    }

    @Override
    public void onCountdownFinished() {
        // Re-enables the button and restores the get-SMS-code label when the countdown ends.
        generateCaptchaButton.setEnabled(true);
        generateCaptchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves prefillUsername, which initViews reads back on restore.
        outState.putString("EXTRA_PREFILL_USERNAME", prefillUsername);
    }
}
