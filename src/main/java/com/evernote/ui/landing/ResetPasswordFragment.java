/*
 * Runs a password reset in three stages that share one layout: account entry, SMS code check, and
 * new password. currentTag holds the stage. showStage switches which stage view is visible, and
 * submit dispatches on the tag to the ResetController: an email reset request, a code check, or
 * the final reset. The controller reports back through ResetCallbacks, which move the stages
 * forward, drive the resend countdown and raise errors. Errors and results reach the user through
 * the host's shared msDialogMessage, mCurrentDialog and mShouldShowDialog fields, which
 * buildDialog reads when the host shows a dialog id.
 */
package com.evernote.ui.landing;

import com.evernote.util.KeyboardUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import bootstrap.BootstrapProfile;
import app.component.ComponentResolver;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.BootstrapSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.ActivityHost;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.CrashReporter;
import com.evernote.util.SnackbarUtil;
import com.obnevio.R;

import logging2.Logger2;
import login.ResetController;
import login.ResetControllerCallbacks;
import login.ResetController.smsCallbackType;
import buildinfo.BuildInfo;

public class ResetPasswordFragment<T extends BetterFragmentActivity & LandingHost & ProgressDialogHost & ActivityHost> extends RegistrationDialogFragment<T> implements ResetPasswordResultHandler {

    protected static final Logger2 LOG = Logger2.forTag("ResetPasswordFragment");
    /**
     * Set by onTwoFactorStatus before the final stage is shown; it decides whether the two-factor
     * field is visible there and whether submit requires it.
     */
    private boolean twoFactorEnabled;
    protected BootstrapManager bootstrapManager = BootstrapManager.getInstance();
    /**
     * The code typed in the verify stage, stored by submit so the final stage can send it again
     * with the new password.
     */
    private String verificationCode;
    private String phoneNumber;
    //为 true 时重置成功后不回到登录页面
    private boolean wechatLogin;
    //收到手机号后显示短信已发送的提示
    private smsCallbackType smsCallback = (String phone) -> {
        // The controller hands over the phone number with a code send; the label lives in
        // verifyView, so createContentView must have run before any send.
        phoneNumber = phone;
        if(!TextUtils.isEmpty(phoneNumber)){
            TextView textView = this.verifyView.findViewById(R.id.mobile_sms_sent_text);
            ResetController resetController = this.resetController;
            // Only a number of at least 11 characters gets the sent message; a shorter one, e.g. 7
            // digits, blanks the label.
            String displayText = !TextUtils.isEmpty(phone) && phone.length() >= 11 ?
                            resetController.callbacks.getActivity().getString(R.string.mobile_sms_sent)+" "+phone
                          :"";
            textView.setText(displayText);
        }
    };

    //回车键触发提交
    private View.OnKeyListener enterKeyListener = (View v, int keyCode, KeyEvent event) -> {
        // Enter events are consumed on both down and up so nothing else handles them, but only
        // ACTION_DOWN submits, so one press submits once.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                submit();
            }
            return true;
        }
        return false;
    };

    //多个按钮共用的点击监听，通过 case 区分
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_input:
                case R.id.submit_verify:
                    submit();
                    return;
                case R.id.submit_final_reset:
                    submit();
                    return;
                case R.id.landing_generate_captcha:
                    // A first request (isResend false); the same call runs when the verify stage
                    // opens.
                    requestCaptcha(false);
                    Tracker.trackEvent("account_login", "click_get_verification_code", "", null);
                    return;
                case R.id.reset_not_get_otp:
                    // The help dialog gets its own ResetCallbacks, so its resend and voice-code
                    // requests reach this fragment's controller and state.
                    NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(account);
                    notGetOTPFragment.setCallback(new ResetCallbacks());
                    if(activity!= null && activity instanceof LandingActivityV7){
                        notGetOTPFragment.setFromWechat(((LandingActivityV7) activity).isDoingWechatLogin());
                    }
                    activity.showDialogFragment(notGetOTPFragment);
                    Tracker.trackEvent("account_login", "click_verification_code_help", "", null);
                    return;
                case R.id.reset_use_email_instead:
                    // The controller switches to email only when a rescue email was supplied; the
                    // fragment is dismissed either way.
                    if(!TextUtils.isEmpty(fallbackEmail)){
                        resetController.useEmailInstead(fallbackEmail);
                    }
                    dismiss();
                    boolean isDoingWechatLogin = activity instanceof LandingActivityV7 && ((LandingActivityV7) activity).isDoingWechatLogin();
                    // During the isDoingWechatLogin flow the fragment is only dismissed and the
                    // login page is not opened.
                    if(!isDoingWechatLogin) {
                        ((ToolbarHost) ResetPasswordFragment.this.activity).showLoginPage(false, true, false, false,false);
                    }
                    Tracker.trackEvent("account_login", "click_reset_with_email_btn", "", null);
                    return;
                case R.id.contact_support:
                    contactSupport();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Resolved in createContentView and used only by the countdown label in onCountdownTick.
     */
    private PluralFormatter pluralFormatter;
    /**
     * Rescue email from onPhoneVerified via onCaptchaReady; empty hides the use-email-instead
     * button and makes that button only dismiss.
     */
    private String fallbackEmail;
    /**
     * Taken from the needPassword flag in onPhoneVerified and passed to every later sendCaptcha,
     * verifyCode and resetPassword call.
     */
    private boolean useSmsOtp;
    /**
     * One of three stage tags, read by submit and by the full-screen toolbars; it starts at the
     * input stage.
     */
    String currentTag;

    protected EvernoteEditText captchaInput;
    protected EvernoteEditText passwordInput;
    protected EvernoteEditText confirmPasswordInput;
    protected EvernoteEditText twoFactorInput;
    protected ViewGroup rootView;
    protected EditText emailEdit;

    protected View inputView;
    protected View verifyView;
    protected View submitInputButton;
    protected View submitVerifyButton;
    protected View finalView;
    protected TextView captchaButton;
    /**
     * Username reported by onPhoneVerified; the verify and final stages and every code send use
     * it, not the typed text.
     */
    protected String account;
    protected ResetController resetController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return createContentView(inflater, container, savedState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        // Inflated only when still null, so a subclass can set rootView to its own layout first
        // and the stage lookups below then search that layout.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.landing_reset_password_fragment, container, false);
        }

        pluralFormatter = ComponentResolver.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();

        //三个阶段的布局：输入账号、验证码、设置新密码
        inputView = rootView.findViewById(R.id.reset_input);
        verifyView = rootView.findViewById(R.id.reset_verify);
        finalView = rootView.findViewById(R.id.reset_final);
        // The tag starts at the input stage without calling showStage.
        currentTag = "RESET_FRAGMENT_TAG";


        captchaInput = verifyView.findViewById(R.id.mobile_captcha_input);
        passwordInput = finalView.findViewById(R.id.mobile_reset_pwd1);
        confirmPasswordInput = finalView.findViewById(R.id.mobile_reset_pwd2);
        twoFactorInput = finalView.findViewById(R.id.mobile_reset_twofactor);
        // A new controller is made on each view creation, with callbacks that route back to this
        // fragment.
        resetController = new ResetController(new ResetCallbacks());
        emailEdit = ((EditText) inputView.findViewById(R.id.email_edit_text));

        // 注册监听
        emailEdit.setOnKeyListener(enterKeyListener);

        submitInputButton = rootView.findViewById(R.id.submit_input);
        submitInputButton.setOnClickListener(clickListener);
        submitVerifyButton = rootView.findViewById(R.id.submit_verify);
        submitVerifyButton.setOnClickListener(clickListener);
        View contactSupport = rootView.findViewById(R.id.contact_support);
        if (contactSupport != null) {
            contactSupport.setOnClickListener(clickListener);
        }

        if (activity instanceof LandingActivity && savedState != null && !savedState.isEmpty()) {
            if (savedState.containsKey("EXTRA_PREFILL_USERNAME")) {
                emailEdit.setText(savedState.getString("EXTRA_PREFILL_USERNAME"));
            }
        } else {
            try {
                // Any exception from the prefill or the keyboard call is logged and dropped, so
                // view creation goes on.
                String cachedUsername = AppPrefs.attemptedUsername.getValue();
                if (!TextUtils.isEmpty(cachedUsername)) {
                    emailEdit.setText(cachedUsername);
                } else if (!TextUtils.isEmpty(((ProgressDialogHost) activity).getUsedEmailList())) {
                    String[] names = TextUtils.split(((ProgressDialogHost) activity).getUsedEmailList(), ",");
                    if (names != null && names.length > 0 && !TextUtils.isEmpty(names[0])) {
                        emailEdit.setText(names[0]);
                    }
                }

                //设置输入框焦点，并自动弹出键盘
                KeyboardUtils.showKeyboardDelayed(emailEdit, 200);
            } catch (Exception e) {
                LOG.error("Utils.setKeyboardFocus() ", e);
            }
        }
        captchaButton = verifyView.findViewById(R.id.landing_generate_captcha);
        captchaButton.setOnClickListener(clickListener);
        //重置密码中将原有的 captcha 内容清空
        captchaInput.setText("");
        finalView.findViewById(R.id.submit_final_reset).setOnClickListener(clickListener);
        // Empties the code, password and two-factor fields but not the email field, so the
        // prefilled account stays.
        clearInputs();

        if (null != getDialog()) {
            getDialog().setTitle(R.string.forgot_password_q);
        }
        return rootView;
    }

    protected void contactSupport() {
        LOG.debug("contactSupport()", null);
        try {
            Tracker.trackEvent("internal_android_show", activity.getGAName(), "/contactSupport", 0L);
            String userName = "";
            // A progress-dialog host supplies the first used email. When that gives nothing, the
            // typed, trimmed field text is used.
            if (activity instanceof ProgressDialogHost) {
                if (!TextUtils.isEmpty(((ProgressDialogHost) activity).getUsedEmailList())) {
                    String[] names = TextUtils.split(((ProgressDialogHost) activity).getUsedEmailList(), ",");
                    if (names != null && names.length > 0) {
                        userName = names[0];
                    }
                }
            }
            if (TextUtils.isEmpty(userName)) {
                userName = emailEdit.getText().toString().trim();
            }

            // The profile is read here, after the username is chosen, so a missing profile returns
            // before any page opens or the fragment is removed.
            BootstrapProfile bootstrapProfile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
            if (bootstrapProfile == null) {
                return;
            }

            String host = bootstrapProfile.getSettings().getServiceHost();
            if(host == null){
                return;
            }
            Uri uri = Uri.parse("https://" + host + "/contact/support/").buildUpon().
                    appendQueryParameter("application", "EvernoteAndroid").
                    appendQueryParameter("application_version", BuildInfo.getInstance(Evernote.getAppContext()).get(BuildInfo.Key.REVISION)).
                    appendQueryParameter("requestor_username", userName).
                    build();

            Intent intent = WebActivity.createUriIntent(activity, uri);
            intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
            startActivity(intent);

            // The fragment is removed only after startActivity returns, so a failed launch leaves
            // it in place.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            LOG.debug("contactSupport()::error=", e);
            try {
                CrashReporter.reportException(e);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Requires all four fields to have been found in createContentView; before that they are null.
     */
    protected void clearInputs() {
        captchaInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        twoFactorInput.setText("");
    }

    public boolean isWechatLogin() {
        return wechatLogin;
    }

    public void setWechatLogin(boolean wechatLogin) {
        this.wechatLogin = wechatLogin;
    }

    /**
     * Shows exactly one stage view and records its tag; an unknown tag changes nothing. Entering
     * the verify stage clears the fields, wires the help and use-email buttons and sends a first
     * code. Entering the final stage clears the fields and shows the two-factor field only when
     * twoFactorEnabled is set.
     */
    protected void showStage(String stageTag) {
        switch (stageTag) {
            case "RESET_FRAGMENT_TAG":
                inputView.setVisibility(View.VISIBLE);
                verifyView.setVisibility(View.GONE);
                finalView.setVisibility(View.GONE);
                currentTag = "RESET_FRAGMENT_TAG";
                break;
            case "MOBILE_RESET_VERIFY_TAG":
                clearInputs();
                verifyView.findViewById(R.id.reset_not_get_otp).setOnClickListener(clickListener);
                verifyView.findViewById(R.id.reset_use_email_instead).setOnClickListener(clickListener);
                verifyView.findViewById(R.id.mobile_sms_sent_text).setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
                verifyView.setVisibility(View.VISIBLE);
                finalView.setVisibility(View.GONE);
                currentTag = "MOBILE_RESET_VERIFY_TAG";

                // Every entry into the verify stage sends a new code, including the one made by
                // onCaptchaReady.
                requestCaptcha(false);
                break;
            case "MOBILE_RESET_FINAL_TAG":
                clearInputs();
                inputView.setVisibility(View.GONE);
                verifyView.setVisibility(View.GONE);
                finalView.setVisibility(View.VISIBLE);
                finalView.findViewById(R.id.mobile_reset_twofactor).setVisibility(twoFactorEnabled ? View.VISIBLE : View.GONE);
                currentTag = "MOBILE_RESET_FINAL_TAG";

                Tracker.trackEvent("account_login", "show_revoke_devices_option", "", null);
                Tracker.trackEvent("account_login", "show_reset_with_email_btn", "", null);
                CheckBox checkBox = rootView.findViewById(R.id.reset_password_revoke);
                // The listener is replaced on each entry into the final stage, so each toggle is
                // tracked once.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Tracker.trackEvent("account_login", "click_revoke_devices_option", isChecked ? "check" : "uncheck", null);
                    }
                });
                break;
        }
    }

    /**
     * Checks the network, shows the progress dialog, then acts on currentTag. Each local
     * validation failure hides the progress dialog before it returns. When a controller call is
     * made, the dialog is left showing.
     */
    protected void submit() {
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return;
        }

        Editable accountEditable = emailEdit.getText();
        // The trimmed typed text is used only in the input stage; the later stages use the account
        // field set by onPhoneVerified.
        String account = accountEditable != null && accountEditable.toString() != null ? accountEditable.toString().trim() : "";

        ((LandingHost) activity).showGenericProgressDialog();
        String errorMsg;
        switch (currentTag){
            case "RESET_FRAGMENT_TAG":
                if (TextUtils.isEmpty(account)) {
                    ((LandingHost) activity).hideGenericProgressDialog();
                    return;
                }

                resetController.requestEmailReset(account);
                Tracker.trackEvent("account_login", "reset_password_email", "", null);
                break;
            case "MOBILE_RESET_VERIFY_TAG":
                Tracker.trackEvent("account_login", "reset_password_phone", "", null);
                String text = captchaInput.getText().toString();
                // Stored before the empty check, so the value the final stage sends is whatever
                // was last submitted here.
                verificationCode = text;
                if (TextUtils.isEmpty(text)) {
                    ((LandingHost) activity).hideGenericProgressDialog();
                    //弹出框信息显示
                    activity.msDialogMessage = activity.getString(R.string.mobile_null_opt);
                    this.activity.betterShowDialog(1652);
                    return;
                }
                // Checks the code against the account from onPhoneVerified, together with the
                // useSmsOtp flag.
                resetController.verifyCode(this.account, text, useSmsOtp);
                break;
            case "MOBILE_RESET_FINAL_TAG":
                {
                    String resetPwd1 = passwordInput.getText().toString(); //新密码
                    String resetPwd2 = confirmPasswordInput.getText().toString(); //确认密码
                    boolean revokeAll = ((CheckBox) finalView.findViewById(R.id.reset_password_revoke)).isChecked();
                    // With two-factor off, an empty string is sent, and the two-factor check below
                    // is skipped.
                    final String twoFactor = twoFactorEnabled ? twoFactorInput.getText().toString() : "";

                    // Checks run in order and the first failure wins. "abc" and "abd" give the
                    // mismatch message, and an empty first password gives the empty message even
                    // when the confirmation differs.
                    errorMsg = null;
                    if (TextUtils.isEmpty(resetPwd1)) {
                        errorMsg = this.activity.getString(R.string.input_password_null);
                    } else if (!resetPwd1.equals(resetPwd2)) {
                        errorMsg = this.activity.getString(R.string.input_password_not_match);
                    } else if (twoFactorEnabled && TextUtils.isEmpty(twoFactor)) {
                        errorMsg = this.activity.getString(R.string.input_twofactor_null);
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showError(errorMsg);
                        ((LandingHost) activity).hideGenericProgressDialog();
                        return;
                    }
                    resetController.resetPassword(this.account, resetPwd1, twoFactor, revokeAll, verificationCode, useSmsOtp);
                }
                break;

        }
    }


    /**
     * A false return from sendCaptcha shows the error dialog with the too-often message. A true
     * return leaves the label to smsCallback and the button to the countdown callbacks.
     */
    private void requestCaptcha(boolean isResend){
        //发送失败（请求过于频繁）时弹出错误对话框
        if(!resetController.sendCaptcha(account, isResend,false,smsCallback,useSmsOtp)){
            String msg = this.getString(R.string.mobile_opt_too_often);
            activity.buildErrorDialog(this.getString(R.string.mobile_get_opt_fail_title),msg,this.getString(R.string.reset_password_ok_button),false).show();
        }
    }

    //在两个服务之间切换
    protected void switchService() {
        // Toggles between profiles 0 and 1: 0 becomes 1, and any other index becomes 0.
        int switchProfileToIndex = BootstrapManager.getInstance().getSelectedProfileIndex() == 0 ? 1 : 0;
        BootstrapManager.getInstance().selectBootstrapProfile(switchProfileToIndex);
        // The host's current landing fragment is given the new profile info only when a bootstrap
        // wrapper exists.
        BootstrapSession.BootstrapInfoResult bootstrapInfo = BootstrapManager.getInstance().getBootstrapWrapper();
        if(bootstrapInfo != null){
            ((LandingHost) activity).getCurrentFragment().onBootstrapInfoReceived(bootstrapInfo.getProfileInfo());
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        T act = this.activity;
        switch (id){
            case 1654:
                dialog = new ENAlertDialogBuilder(act)
                        .setTitle(R.string.reset_password_ok_title)
                        .setMessage(R.string.reset_password_ok_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Success dismisses the fragment and, outside the wechatLogin
                                // flow, opens the login page.
                                ResetPasswordFragment.this.dismiss();
                                if(!wechatLogin) {
                                    ((ToolbarHost) ResetPasswordFragment.this.activity).showLoginPage(false, false, false, false, false);
                                }
                            }
                        })
                        .create();
                break;
            case 1652:
                if (this.activity.msDialogMessage == null) {
                    this.activity.msDialogMessage = this.activity.getString(R.string.reset_password_error);
                }
                dialog = this.activity.buildErrorDialog(activity.getString(R.string.reset_password_error), this.activity.msDialogMessage, this.activity.getString(R.string.ok), false);
                break;
            case 1653:
                if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
                    String baseMsg = this.activity.getString(R.string.dialog_switch_service);
                    // The selected profile's name picks which of two service labels is put into
                    // the switch prompt.
                    String targetService = "Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName()) ? "Example Notes Global" : "Example Notes CN";
                    String msg = new StringBuilder().append(this.activity.msDialogMessage).append(" ")
                            .append(String.format(baseMsg, new Object[]{targetService})).toString();
                    dialog = this.activity.buildErrorNeutralActionDialog(activity.getString(R.string.reset_password_error), msg, this.activity.getString(R.string.try_again),
                            this.activity.getString(R.string.switch_btn),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The switch action changes profile and then submits the
                                    // current stage again with the same inputs.
                                    switchService();
                                    ResetPasswordFragment.this.submit();
                                }
                            });
                } else {
                    if (this.activity.msDialogMessage == null) {
                        this.activity.msDialogMessage = this.activity.getString(R.string.reset_password_error);
                    }
                    dialog = this.activity.buildErrorDialog(activity.getString(R.string.reset_password_error), this.activity.msDialogMessage, this.activity.getString(R.string.ok), false);
                }
                break;
            case 1651:
                dialog = this.activity.buildProgressDialog(this.activity.getString(R.string.please_wait), false);
                break;
            default:
                break;
        }

        return dialog;
    }

    @Override
    public int getDialogId() {
        return 1650;
    }

    /**
     * The message and the dialog id are stored on the host first, so a dialog shown later builds
     * from them. When the fragment is not resumed, only mShouldShowDialog is set and the host
     * shows it afterwards.
     */
    protected void showError(String error) {
        this.activity.msDialogMessage = error;
        activity.mCurrentDialog = 1652;
        if (resumed) {
            this.activity.betterShowDialog(1652);
        } else {
            this.activity.mShouldShowDialog = true;
        }
    }

    protected final void showErrorMessage(@StringRes int resId) {
        showError(activity.getString(resId));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Codes and passwords are cleared on every resume, so they don't survive a pause, while
        // the email field is kept.
        clearInputs();//清除需要填写的输入框
        Tracker.trackPageView("/forgetPassword");
        ((LandingHost) activity).setCurrentFragment(this);

        // The progress dialog 1651 is removed only while the bootstrap manager is not stopped.
        if (!this.bootstrapManager.isStopped()) {
            activity.betterRemoveDialog(1651);
        }
    }

    @Override
    public void onPause() {
        try {
            KeyboardUtils.hideKeyboard(emailEdit);
        } catch (Exception e) {
            LOG.error("onPause() ", e);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LandingHost) activity).setCurrentFragment(null);
        LOG.info("onDestroy()", null);
    }

    /**
     * Saves the text the user has typed into the username field.
     *
     * @param outState The destination of the saved data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // createContentView restores this only for a LandingActivity host.
        outState.putString("EXTRA_PREFILL_USERNAME", emailEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        // The intent must carry extras. Status 1 means success and 3 shows a plain error. Any
        // other value, including a missing one read as 0, offers a service switch when the service
        // can be switched and this is not a wechatLogin flow, and otherwise shows a plain error.
        Bundle data = intent.getExtras();
        int status = data.getInt("status", 0);
        if (status == 1) {
            synchronized (this) {
                try {
                    SnackbarUtil.showViewSnackbar(activity.getRootView(), R.string.password_reset_success, 0);
                    bootstrapManager.setDirty(false);
                    // Dismisses only while still attached and while the host is not finishing;
                    // allowing state loss lets it run after state has been saved.
                    if (!this.isDetached() && !activity.isFinishing()) {
                        this.dismissAllowingStateLoss();
                    }
                } catch (Exception ex) {
                    LOG.error("Could not dismiss dialog", ex);
                }
            }
        } else if(status == 3) {
            showError(data.getString("error"));
        } else {
            if (BootstrapManager.getInstance().canSwitchService() && !wechatLogin) {
                //先设置好对话框显示的相关参数，然后再通知对话框显示
                activity.mCurrentDialog = 1653;
                activity.msDialogMessage = data.getString("error");
                if (resumed) {
                    this.activity.betterShowDialog(1653);
                } else {
                    this.activity.mShouldShowDialog = true;
                }
            } else {
                showError(data.getString("error"));
            }
        }
        return true;
    }

    /**
     * Routes controller events back to the enclosing fragment. One instance is made per controller
     * and one per help dialog, and all of them read and write the same fragment fields.
     */
    class ResetCallbacks implements ResetControllerCallbacks {
        @Override
        public void resetPassword(String email, String password) {
            ResetPasswordFragment.this.resetPassword(email, password);
        }

        @Override
        public void onPhoneVerified(String username, boolean needPassword, String rescueEmail) {
            // needPassword becomes useSmsOtp, and the account is set before onCaptchaReady, so the
            // code sent on entering the verify stage already uses both.
            useSmsOtp = needPassword;
            account = username;
            onCaptchaReady(ResetPasswordFragment.this, username, rescueEmail);
        }

        @Override
        public boolean isAlive() {
            //Fragment 未被移除、宿主 activity 存在且已添加时才可用
            return !ResetPasswordFragment.this.isRemoving() && getHostActivity() != null && ResetPasswordFragment.this.isAdded();
        }

        @Override
        public void onTwoFactorStatus(boolean enabled) {
            // The flag must be set before showStage, which reads it to show or hide the two-factor
            // field.
            twoFactorEnabled = enabled;
            showStage("MOBILE_RESET_FINAL_TAG");
        }

        @Override
        public void showError(String msg) {
            ResetPasswordFragment.this.showError(msg);
        }

        @Override
        public void onResendRequested() {
            if (resetController != null) {
                // A resend request is made only when a controller exists; a refused send shows the
                // same too-often dialog.
                requestCaptcha(true);
            }
        }

        @Override
        public void requestVoiceCode() {
            if (resetController != null) {
                // Same call as a resend with the third flag set; its result is ignored, so a
                // refused voice request shows no dialog.
                resetController.sendCaptcha(account, true, true, smsCallback, useSmsOtp);
            }
        }

        @Override
        public void onCountdownFinished() {
            captchaButton.setEnabled(true);//倒计时结束，允许重新获取验证码
            captchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha)); //获取验证码
        }

        @Override
        public void onCountdownTick(int count) {
            //倒计时结束之前禁用获取验证码按钮
            captchaButton.setEnabled(false);
            // The label shows count − 1; a tick with 60 shows 59.
            captchaButton.setText(pluralFormatter.format(
                    R.string.mobile_captcha_resend,
                    "N",
                    Integer.toString(count - 1)));
        }

        @Override
        public LandingActivity getActivity() {
            // Requires the host to be a LandingActivity; with any other host the cast fails.
            return (LandingActivity) ResetPasswordFragment.this.activity;
        }

        @Override
        public void showErrorMessage(int stringId) {
            ResetPasswordFragment.this.showErrorMessage(stringId);
        }
    }

    //进入验证码阶段，并根据是否有备用邮箱显示“改用邮箱”按钮
    static void onCaptchaReady(ResetPasswordFragment callback, String username, String rescueEmail) {
        callback.showStage("MOBILE_RESET_VERIFY_TAG");
        callback.fallbackEmail = rescueEmail;

        if (TextUtils.isEmpty(rescueEmail)) {
            callback.verifyView.findViewById(R.id.reset_use_email_instead).setVisibility(View.GONE);
        } else {
            callback.verifyView.findViewById(R.id.reset_use_email_instead).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the account and new password to the host's reset action.
     */
    protected void resetPassword(String resetAccount, String newPassword) {
        ((LandingHost) this.activity).resetPasswordAction(resetAccount, newPassword);
    }
}
