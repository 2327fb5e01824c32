/*
 * Runs the email-and-password sign-up screen: it binds the form, prefills an email, checks the
 * password after a typing pause, and on submit validates input, saves the attempt to AppPrefs and
 * asks the activity to request registration URLs. State from the BootstrapManager singleton sets
 * the service name, disclaimer links, extra message and when the register button is enabled, while
 * the OPENID_GOOGLE gate and mShowFullRegisterPage choose between the Google layout and the full
 * form. Results return through handleRegistrationResult and handleLoginResult, which route errors
 * to field markers, the activity's error display or dialogs built by buildDialog. Most methods
 * need onCreateView to have bound the views.
 */
package com.evernote.ui.landing;

import com.evernote.util.KeyboardUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.BootstrapSession;
import com.evernote.client.VersionChecker;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;
import com.evernote.util.InviteUtils;
import com.evernote.util.LocaleUtil;
import com.obnevio.R;
import com.obnevio.privacy.PrivacyPolicy;
import app.auth.rpc.ActivityEvent;
import bootstrap.BootstrapProfile;
import app.component.ComponentResolver;
import logging2.Logger2;

import java.util.List;

/**
 * The result handlers return true after routing an outcome to a dialog, an error or another
 * screen, and false otherwise; every activity call casts the inherited activity field to
 * LandingActivityV7 at the point of use.
 */
public class RegistrationFragment<T extends LandingActivityV7> extends RegistrationDialogFragment<T> implements LoginResultListener, LoginResultHandler {
    protected static final Logger2 logger = Logger2.forClass(RegistrationFragment.class);

    protected ViewGroup rootLayout;
    private TextView registrationTitle;
    private TextView registrationTitleOpenKeyboard;
    protected EvernoteScrollView scrollView;
    protected View focusStealer;
    protected ViewGroup googleSsoLayout;
    protected ViewGroup ssoOrContainer;
    protected ViewGroup confirmEmailLayout;
    protected EvernoteEditText passwordEdit;
    /**
     * Carries the delayed password check; onDestroyView and submitRegistration remove pending runs
     * from it.
     */
    protected Handler handler = new Handler();
    /**
     * Last message written by isPasswordValid; verifyPasswordRunnable and verifyEmailRunnable both
     * read this one field for their popups.
     */
    public String errorMessage;
    protected TextView disclaimerText;
    protected TextView registerButton;
    protected TextView tryAgainButton;
    protected TextView errorView;
    protected TextView emailPopup;
    protected TextView passwordPopup;
    protected View signInButton;
    protected View signInButton2;
    protected TextView emailEdit;
    protected TextView yxRegisterMsgView;
    protected TextView alreadyHaveAccountView;
    /**
     * Resolved in onCreate and used by isPasswordValid, so password checks need onCreate to have
     * run first.
     */
    private PluralFormatter plurals;
    /**
     * Captured from the singleton when the fragment is built; the other methods call
     * BootstrapManager.getInstance() directly.
     */
    private BootstrapManager landingHelper = BootstrapManager.getInstance();
    /**
     * True unless the app is in offline mode; gates the debug logs that print the full-page and
     * email-suggestion flags.
     */
    protected final boolean verboseLogging = !Evernote.isOfflineMode();

    /**
     * Set once the user has edited the password field.
     */
    @State
    protected boolean mbUserEdited = false;

    /**
     * Whether to show the full registration form rather than the Google sign-up layout.
     */
    @State
    protected boolean mShowFullRegisterPage = false;
    protected boolean shouldShowVersionDialog = true;
    protected boolean shouldShowBootstrapDialog = true;
    /**
     * Copy of the value last passed to setUserVisibleHint; updateYxRegisterMsg tracks its message
     * only when this and isVisible() are both true.
     */
    private boolean userVisibleHint;

    /**
     * Check and X markers beside the email and password fields; setFieldConfirmation shows one of
     * each pair and hideFieldConfirmation hides both.
     */
    private ImageView emailCheckIcon;
    private ImageView passwordCheckIcon;
    private ImageView emailXIcon;
    private ImageView passwordXIcon;

    /**
     * Picks the layout by the visual-cleanup test; ids that later code uses without null checks,
     * such as the register button, disclaimer and error view, have to exist in both layouts.
     */
    protected int getLayoutResId() {
        return RegVisualCleanupTest.showVisualChange() ? R.layout.landing_registration_fragment_v7_visual_cleanup
                : R.layout.landing_registration_fragment_v7;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The formatter comes from the activity's components; isPasswordValid needs it for the
        // too-short and too-long messages.
        plurals = ComponentResolver.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
    }

    /**
     * Dispatches on the clicked view's id: the register button submits the form, the try-again id
     * puts the button back to its waiting text and asks the activity for bootstrap info again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.landing_register_button) {
                submitRegistration();
            } else if (id == R.id.landing_try_again) {
                registerButton.setText(R.string.waiting_for_connection);
                ((LandingActivityV7) activity).getBootstrapInfo();
            }
        }
    };

    /**
     * Error strings matched against the registration failure message.
     */
    private static String invalidCaptchaText;
    /**
     * These strings are static, so every instance shares the values last loaded by onCreateView;
     * handleRegistrationResult tests the error text against them with substring checks.
     */
    private static String accountExistsText;
    private static String accountDeactivatedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reloaded on each view creation, so the matched text comes from the resources current at
        // that time.
        invalidCaptchaText = ((LandingActivityV7) activity).getString(R.string.invalid_captcha);
        accountExistsText = ((LandingActivityV7) activity).getString(R.string.account_exists);
        accountDeactivatedText = ((LandingActivityV7) activity).getString(R.string.account_deactivated);

        // The field is assigned before bindViews because bindViews looks up several views through
        // this.rootLayout rather than its parameter.
        rootLayout = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        bindViews(rootLayout);

        final String signInText = ((LandingActivityV7) activity).getString(R.string.sign_in_caps);
        // For example, with "Already have an account?" and "SIGN IN" the full text is "Already
        // have an account? SIGN IN", and the span below colours index 25 to the end.
        final String signInFull = ((LandingActivityV7) activity).getString(R.string.already_have_account) + " " + signInText;
        final SpannableString ssbSignIn = new SpannableString(signInFull);

        final ForegroundColorSpan green = new ForegroundColorSpan(((LandingActivityV7) activity).getResources().getColor(R.color.new_evernote_green));
        // indexOf finds the first occurrence of the sign-in text, so the colour runs from there to
        // the end of the string; INCLUSIVE_EXCLUSIVE extends it to text inserted at the span's
        // start.
        ssbSignIn.setSpan(green, signInFull.indexOf(signInText), signInFull.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView.setText(ssbSignIn);
        }

        rootLayout.setBackgroundColor(((LandingActivityV7) activity).getResources().getColor(R.color.white));

        registerButton.setOnClickListener(clickListener);
        // With four empty arguments the disclaimer has no links yet; handleBootstrapInfo and
        // updateDisclaimer later replace it with HTML whose links are clickable.
        disclaimerText.setText(String.format(((LandingActivityV7) activity).getString(R.string.registration_disclaimer), "", "", "", ""));

        emailEdit.setOnClickListener(new ActivityBackClickListener(this));

        // Enter on the password field goes to RegistrationEnterKeyListener; the focus and text
        // listeners below drive the popup and the delayed check.
        passwordEdit.setOnKeyListener(new RegistrationEnterKeyListener(this));
        passwordEdit.setOnFocusChangeListener(focusChangeListener);
        // Only the display is masked; the text read by getPassword is unchanged.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Each edit marks mbUserEdited and reschedules the delayed check in textWatcher.
        passwordEdit.addTextChangedListener(textWatcher);

        // Prefills the email saved by submitRegistration on the last attempt; the saved-instance
        // email or an account suggestion applied later can replace it.
        final String email = AppPrefs.regAttemptedEmail.getValue();
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }

        // Stays disabled with the waiting text until updateRegisterButtonText, reached through
        // updateServiceName, enables it.
        registerButton.setEnabled(false);
        registerButton.setText(R.string.waiting_for_connection);

        // Runs with whatever mShowFullRegisterPage holds before the argument is read below; the
        // second call near the end applies the final value.
        refreshForSplitTestGroup();

        checkBootstrapError();

        rootLayout = rootLayout;

        // Only a fresh creation reads SHOW_FULL_REGISTER_PAGE; on recreation the field keeps its
        // current value, which the state saver can restore.
        Bundle args = getArguments();
        if (savedInstanceState == null && args != null) {
            mShowFullRegisterPage = args.getBoolean("SHOW_FULL_REGISTER_PAGE", false);
        }
        if (verboseLogging) {
            logger.debug("onCreateView - mShowFullRegisterPage:" + mShowFullRegisterPage, null);
        }

        // The default profile is applied before updateServiceName reads the selected profile to
        // pick the service name and enable the button.
        BootstrapManager.getInstance().applyDefaultProfile();
        updateServiceName();

        registerButton.setOnClickListener(clickListener);
        disclaimerText.setText(String.format(((LandingActivityV7) activity).getString(R.string.registration_disclaimer), "", "", "", ""));

        // Back on the password field moves focus to focusStealer, so focusChangeListener sees the
        // focus loss and hides the password popup.
        EvernoteEditText.BackListeningInterface backPressedListener = new EvernoteEditText.BackListeningInterface() {
            @Override
            public void onBackPressed() {
                focusStealer.requestFocus();
            }
        };

        // Puts back the email typed before recreation; it runs after the AppPrefs prefill, so this
        // saved value wins.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            emailEdit.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
        }

        passwordEdit.setBackListeningInterface(backPressedListener);

        refreshForSplitTestGroup();
        refreshOpenIdLayout();

        return rootLayout;
    }

    /**
     * Several lookups use the field this.rootLayout instead of the parameter, so the field must
     * already hold the inflated layout, as onCreateView ensures.
     */
    protected void bindViews(ViewGroup rootLayout) {
        disclaimerText = (TextView) rootLayout.findViewById(R.id.landing_disclaimer);
        registerButton = (TextView) rootLayout.findViewById(R.id.landing_register_button);
        tryAgainButton = (TextView) rootLayout.findViewById(R.id.landing_try_again);
        errorView = (TextView) rootLayout.findViewById(R.id.landing_error);

        emailCheckIcon = (ImageView) rootLayout.findViewById(R.id.landing_email_check);
        passwordCheckIcon = (ImageView) rootLayout.findViewById(R.id.landing_password_check);
        emailXIcon = (ImageView) rootLayout.findViewById(R.id.landing_email_x);
        passwordXIcon = (ImageView) rootLayout.findViewById(R.id.landing_password_x);

        emailPopup = (TextView) rootLayout.findViewById(R.id.email_popup);
        passwordPopup = (TextView) rootLayout.findViewById(R.id.password_popup);
        emailEdit = (TextView) rootLayout.findViewById(R.id.landing_email);
        // Only the visual-cleanup layout gets the email hint set in code.
        if (RegVisualCleanupTest.showVisualChange()) {
            emailEdit.setHint(R.string.email);
        }
        alreadyHaveAccountView = (TextView) rootLayout.findViewById(R.id.already_have_account_sign_in);
        passwordEdit = (EvernoteEditText) rootLayout.findViewById(R.id.landing_password);

        googleSsoLayout = (ViewGroup) this.rootLayout.findViewById(R.id.google_sso_layout);
        ssoOrContainer = (ViewGroup) this.rootLayout.findViewById(R.id.sso_or_container);
        confirmEmailLayout = (ViewGroup) this.rootLayout.findViewById(R.id.confirm_email_layout);
        scrollView = (EvernoteScrollView) this.rootLayout.findViewById(R.id.landing_scroll_view);
        focusStealer = this.rootLayout.findViewById(R.id.focus_stealer);

        emailPopup = (TextView) this.rootLayout.findViewById(R.id.email_popup);
        passwordPopup = (TextView) this.rootLayout.findViewById(R.id.password_popup);

        yxRegisterMsgView = (TextView) this.rootLayout.findViewById(R.id.yx_register_msg);
        registrationTitle = (TextView) this.rootLayout.findViewById(R.id.registration_title);
        registrationTitleOpenKeyboard = (TextView) this.rootLayout.findViewById(R.id.registration_title_open_keyboard);

        // yxRegisterMsgView is used without a null check and its params are cast to
        // LinearLayout.LayoutParams, so both layouts need that view inside a LinearLayout.
        LandingLayoutUtils.applyBottomMargin(yxRegisterMsgView, (LinearLayout.LayoutParams) yxRegisterMsgView.getLayoutParams(), getResources());
    }

    /**
     * Does nothing until the view exists and a profile is selected, so a bootstrap callback before
     * onCreateView leaves the disclaimer to onCreateView's own checkBootstrapError call.
     */
    private void handleBootstrapInfo() {
        logger.debug("handleBootstrapInfo", null);

        if (rootLayout == null) {
            logger.debug("handleBootstrapInfo - not initialized yet, so returning.", null);
            return;
        }

        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null) {
            return;
        }

        BootstrapManager.getInstance().applyDefaultProfile();
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

        // The formatted template is parsed as HTML, so its anchors become spans that the
        // LinkMovementMethod set above makes clickable.
        final String disclaimerString = Constants.formatLegalLinks(((LandingActivityV7) activity).getString(R.string.registration_disclaimer), null);
        disclaimerText.setText(Html.fromHtml(disclaimerString));

        int color;
        // Green links in the visual-cleanup variant, landing_link_text otherwise.
        if (RegVisualCleanupTest.showVisualChange()) {
            color = R.color.new_evernote_green;
        } else {
            color = R.color.landing_link_text;
        }
        disclaimerText.setLinkTextColor(((LandingActivityV7) activity).getResources().getColor(color));

        updateServiceName();
    }

    /**
     * Unlike handleBootstrapInfo, takes its text from the activity's getDisclaimerText and needs
     * profile info with at least one profile; any missing piece leaves the current disclaimer as
     * it is.
     */
    private void updateDisclaimer() {
        if (disclaimerText == null) {
            return;
        }

        final BootstrapSession.BootstrapInfoResult bootstrapInfoResult = BootstrapManager.getInstance().getBootstrapWrapper();

        if (bootstrapInfoResult == null) {
            return;
        }

        ActivityEvent info = bootstrapInfoResult.getProfileInfo();

        if (info == null || info.getProfiles() == null || info.getProfiles().size() <= 0) {
            return;
        }

        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        final String policyStr = ((LandingActivityV7) activity).getDisclaimerText(null);

        disclaimerText.setText(Html.fromHtml(policyStr));
        int color;
        if (RegVisualCleanupTest.showVisualChange()) {
            color = R.color.new_evernote_green;
        } else {
            color = R.color.landing_link_text;
        }
        disclaimerText.setLinkTextColor(((LandingActivityV7) activity).getResources().getColor(color));
    }

    /**
     * Profile info wins: a stored bootstrap error is only shown when no profile info has arrived,
     * and with no result and an empty error string nothing happens.
     */
    private void checkBootstrapError() {
        BootstrapSession.BootstrapInfoResult result = BootstrapManager.getInstance().getBootstrapWrapper();
        if (result != null) {
            if (result.getProfileInfo() != null) {
                handleBootstrapInfo();
            } else if (!TextUtils.isEmpty(((LandingActivityV7) activity).getBootstrapError())) {
                showBootstrapError(((LandingActivityV7) activity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((LandingActivityV7) activity).getBootstrapError())) {
            showBootstrapError(((LandingActivityV7) activity).getBootstrapError());
        }
    }

    /**
     * Any non-null enterFromBottom, true or false, opens the keyboard on the password field after
     * 200 ms; null skips it.
     */
    public void fragmentWillBeShown(@Nullable Boolean enterFromBottom) {
        if (emailEdit == null || passwordEdit == null) {
            logger.warn("fragmentWillBeShown - views are not loaded; aborting", null);
            return;
        }

        refreshEmailEditTextAdapterAndText();

        if (enterFromBottom != null) {
            KeyboardUtils.showKeyboardDelayed(passwordEdit, 200);
        }

        refreshOpenIdLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the trimmed email so onCreateView can put it back from EXTRA_PREFILL_USERNAME.
        outState.putString("EXTRA_PREFILL_USERNAME", getEmail());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Drops a queued password check so it does not run against views of a destroyed layout.
        handler.removeCallbacks(verifyPasswordRunnable);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        logger.debug("onResume", null);
        super.onResume();

        // Each resume reapplies the default profile and refreshes the bootstrap error, email
        // suggestion, disclaimer and message; the suggestion still yields to mbUserEdited.
        BootstrapManager.getInstance().applyDefaultProfile();
        checkBootstrapError();
        refreshEmailEditTextAdapterAndText();
        updateDisclaimer();
        updateYxRegisterMsg();
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean active) {
        if (registrationTitle != null) {
            registrationTitle.setVisibility(active ? View.GONE : View.VISIBLE);
        }
        if (registrationTitleOpenKeyboard != null) {
            registrationTitleOpenKeyboard.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        return false;
    }

    /**
     * Get the email.
     * The email address can't be null.
     */
    public String getEmail() {
        return emailEdit == null ? "" : emailEdit.getText().toString().trim();
    }

    public String getPassword() {
        // Trims like getEmail, so edge spaces are neither checked nor saved; unlike getEmail it
        // needs passwordEdit to be bound.
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public boolean handleRegistrationResult(final Intent intent) {
        // Cleared before any branch, so success and failure both reset the pending sync flag.
        landingHelper.setSyncPending(false);

        Bundle info = intent.getExtras();
        // For an OpenID association the email comes from the intent; the later
        // email.equals(getEmail()) checks then mark the field only when both match.
        String email = InviteUtils.isOpenIdAssociationRequired(intent) ?
                intent.getStringExtra("email")
                : getEmail();
        String password = getPassword();
        // A missing status reads as 0, so only an explicit 1 takes the success path.
        int result = info.getInt("status", 0);

        logger.debug("handleRegisterResult() for::email=" + email
                + "::result=" + result
                + "::status=" + info.getString("error"), null);

        // Status 1 is tracked and returns false without touching the screen.
        if (result == 1) {
            // Registration successful, tracking the registration.
            Tracker.trackEvent("account_signup",
                    "success_yx_signup",
                    "en_signup_redirect",
                    1L);

            return false;
        }

        // Defaults to "" so the checks below always have a string; an empty error normally ends in
        // the last branch and reaches showRegisterError.
        final String errorStr = info.getString("error", "");
        if (!TextUtils.isEmpty(errorStr)) {
            Tracker.trackEvent("internal_android_register",
                    "failure",
                    "registration/" + errorStr);
        }

        // Branch order matters: captcha is a substring match checked first, and account_exists is
        // an exact match, so an error that only contains account_exists with more text falls to
        // the last branch. The captcha screen receives the email and password through the
        // activity's intent.
        if (errorStr.contains(invalidCaptchaText)) {
            ((LandingActivityV7) activity).showFragment("CAPTCHA_FRAGMENT_TAG");
            Intent intent2 = ((LandingActivityV7) activity).getIntent();
            intent2.putExtra("email", email);
            intent2.putExtra("password", password);
            ((LandingActivityV7) activity).setIntent(intent2);
        } else if (errorStr.equals(((LandingActivityV7) activity).getString(R.string.cant_register))) {
            ((LandingActivityV7) activity).showRegisterError(errorStr + " " + ((LandingActivityV7) activity).getString(R.string.please_try_again_later));
        } else if (InviteUtils.isEmailConfirmationRequired(intent) && activity != null) {
            ((LandingActivityV7) activity).betterShowDialog(1056);
        } else if (InviteUtils.isOpenIdAssociationRequired(intent)) {
            ((LandingActivityV7) activity).startOpenIdAssociation(email);
        } else if (errorStr.equals(((LandingActivityV7) activity).getString(R.string.account_exists))) {
            // Marks the email field only when the result belongs to the email still in it.
            if (email.equals(getEmail())) {
                setFieldConfirmation(true, false);
                emailPopup.setText(errorStr);
            }

            ((LandingActivityV7) activity).msDialogMessage = ((LandingActivityV7) activity).getString(R.string.email_in_use_dialog);
            ((LandingActivityV7) activity).mCurrentDialog = 1053;

            // Message and id are stored first; when not resumed only mShouldShowDialog is set
            // instead of showing 1053, which buildDialog builds with an OK and a sign-in action
            // that opens the login page.
            if (resumed) {
                ((LandingActivityV7) activity).betterShowDialog(1053);
            } else {
                ((LandingActivityV7) activity).mShouldShowDialog = true;
            }
        } else {
            // Both checks can pass for one error, in which case the popup ends with the
            // account_exists text.
            if (errorStr.contains(accountDeactivatedText) && email.equals(getEmail())) {
                setFieldConfirmation(true, false);
                emailPopup.setText(R.string.account_deactivated);
            }

            if (errorStr.contains(accountExistsText) && email.equals(getEmail())) {
                setFieldConfirmation(true, false);
                emailPopup.setText(R.string.account_exists);
            }

            ((LandingActivityV7) activity).showRegisterError(errorStr);
        }

        return true;
    }

    /**
     * Used by both dialog actions in buildDialog; the sign-in link passes the same arguments
     * directly.
     */
    protected void showLoginPage() {
        ((LandingActivityV7) activity).showLoginPage(
                false,
                true,
                false,
                false,
                false);
    }

    @Override
    public boolean handleRegistrationUrlsResult(final Intent intent) {
        // Always false; registration URL results get no handling in this fragment.
        return false;
    }

    @Override
    public boolean handleLoginResult(final Intent intent) {
        int result = intent.getIntExtra("status", 0);
        String errorMessage = intent.getStringExtra("error");

        logger.info("handleLoginStatus()::result=" + result + " mesg=" + errorMessage, null);

        if (activity == null) {
            logger.warn("handleLoginResult(): mActivity is null", null);
            return false;
        }

        ((LandingActivityV7) activity).mCurrentDialog = null;

        // mCurrentDialog was cleared just above; statuses 1, 4 and 5 return false with no dialog.
        if (result == 1
                || result == 4
                || result == 5) {
            return false;
        }

        // The error text is compared with localized strings: the association text starts OpenID
        // association with the intent's extra value, the authentication-required text returns
        // false, and anything else is logged and falls through.
        if (errorMessage.equals(((LandingActivityV7) activity).getString(R.string.sso_associate_desc))) {
            ((LandingActivityV7) activity).startOpenIdAssociation(intent.getStringExtra("extra"));
            return true;
        } else if (errorMessage.equals(((LandingActivityV7) activity).getString(R.string.sso_authentication_required))) {
            return false;
        } else {
            logger.error(errorMessage, null);
        }

        // An unsupported app version replaces the generic dialog.
        if (showUnsupportedVersionDialogIfNeeded()) {
            return true;
        }

        ((LandingActivityV7) activity).msDialogMessage = ((LandingActivityV7) activity).getString(R.string.registered_but_cant_login);
        ((LandingActivityV7) activity).mCurrentDialog = 1054;

        // Same deferral as in handleRegistrationResult; buildDialog gives 1054 an OK action that
        // opens the login page.
        if (resumed) {
            ((LandingActivityV7) activity).betterShowDialog(1054);
        } else {
            ((LandingActivityV7) activity).mShouldShowDialog = true;
        }
        return true;
    }

    /**
     * Clearing the popup text keeps focusChangeListener, which only reshows popups with non-empty
     * text, from showing it again; exceptions such as unbound views are logged, not thrown.
     */
    protected void hideFieldConfirmation(boolean isEmail) {
        try {
            if (isEmail) {
                emailXIcon.setVisibility(View.GONE);
                emailCheckIcon.setVisibility(View.GONE);
                emailPopup.setVisibility(View.GONE);
                emailPopup.setText("");
            } else {
                passwordXIcon.setVisibility(View.GONE);
                passwordCheckIcon.setVisibility(View.GONE);
                passwordPopup.setVisibility(View.GONE);
                passwordPopup.setText("");
            }
        } catch (Exception e) {
            logger.error("hideFieldConfirmation - exception thrown: ", e);
        }
    }

    /**
     * With no selected profile, the name follows the device locale and the button is enabled at
     * once. With a profile, the name follows the profile's name, and the button is enabled only
     * once profile info exists; otherwise it stays disabled as onCreateView left it.
     */
    protected void updateServiceName() {
        BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();

        String serviceName;

        if (profile == null) {
            serviceName = !LocaleUtil.isChineseLocale(
                    ((LandingActivityV7) activity).getResources().getConfiguration().locale)
                    ? "Evernote" : "\u5370\u8c61\u7b14\u8bb0";
            updateRegisterButtonText(serviceName);
            errorView.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
            return;
        }

        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null)
            return;

        serviceName = !"Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())
                ? "Evernote"
                : "\u5370\u8c61\u7b14\u8bb0";

        BootstrapSession.BootstrapInfoResult result = BootstrapManager.getInstance().getBootstrapWrapper();

        // Reselects a profile by index: EVERNOTE_PROFILE_INDEX for the first name literal, 0 for
        // the other.
        if (result != null && result.getProfileInfo() != null) {
            BootstrapManager.getInstance().selectBootstrapProfile(
                    serviceName == "Evernote"
                            ? BootstrapConfig.EVERNOTE_PROFILE_INDEX
                            : 0
            );
            updateRegisterButtonText(serviceName);
            errorView.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle(Context context, int signInState) {
        // The same title for every sign-in state.
        return context.getString(R.string.create_account_caps);
    }

    public void refreshEmailEditTextAdapterAndText() {
        if (emailEdit == null) {
            logger.error("refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting", null);
            return;
        }

        // The non-short-circuit & evaluates all three parts every time; suggest needs an activity
        // that is not finishing, bootstrap info with emails and at least one account email.
        List<String> validEmails = DisplayUtils.getAccountEmails(activity);
        boolean suggest = !((LandingActivityV7) activity).isFinishing() & ((LandingActivityV7) activity).hasBootstrapInfoAndEmails() & validEmails.size() > 0;

        if (verboseLogging) {
            logger.debug("refreshEmailEditTextAdapterAndText - suggest = " + suggest + "; mbUserEdited = " + mbUserEdited, null);
        }

        if (suggest && !mbUserEdited) {
            String email = validEmails.get(0);
            emailEdit.setText(email);
            Tracker.trackEvent("internal_android_show", "PopulateCreateEmail", null, 0L);
        }
    }

    /**
     * The sign-in link is wired on every call; switching layouts needs the register button, the
     * Google layout and the confirm-email layout to exist.
     */
    public void refreshForSplitTestGroup() {
        if (alreadyHaveAccountView != null) {
            alreadyHaveAccountView.setVisibility(View.VISIBLE);
            alreadyHaveAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LandingActivityV7) activity).showLoginPage(
                            false,
                            true,
                            false,
                            false,
                            false);
                }
            });
        } else {
            logger.debug("refreshForSplitTestGroup - mAlreadyHaveAccountView is null", null);
        }

        if (registerButton == null || googleSsoLayout == null || confirmEmailLayout == null) {
            return;
        }

        // With OPENID_GOOGLE access the full-page flag decides the layout; without it the classic
        // form shows, the Google parts are hidden and the disclaimer is hidden only when a privacy
        // agreement is required.
        if (AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount())) {
            updateFullRegisterVisibility();
        } else {
            registerButton.setVisibility(View.VISIBLE);
            confirmEmailLayout.setVisibility(View.VISIBLE);

            googleSsoLayout.setVisibility(View.GONE);
            ssoOrContainer.setVisibility(View.GONE);

            if (!PrivacyPolicy.isAgreementRequired()) {
                disclaimerText.setVisibility(View.VISIBLE);
            } else {
                disclaimerText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true shows the register button, confirm-email layout and divider with the Google layout
     * hidden; false shows only the Google layout.
     */
    protected void updateFullRegisterVisibility() {
        registerButton.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);
        registerButton.setText(R.string.create_account_caps);
        confirmEmailLayout.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);

        googleSsoLayout.setVisibility(mShowFullRegisterPage ? View.GONE : View.VISIBLE);
        ssoOrContainer.setVisibility(mShowFullRegisterPage ? View.VISIBLE : View.GONE);

        // On the Google page, or in the visual-cleanup variant, the disclaimer follows the
        // privacy-agreement rule; on the full page otherwise it is hidden.
        if (!mShowFullRegisterPage || RegVisualCleanupTest.showVisualChange()) {
            if (!PrivacyPolicy.isAgreementRequired()) {
                disclaimerText.setVisibility(View.VISIBLE);
            } else {
                disclaimerText.setVisibility(View.GONE);
            }
        } else {
            disclaimerText.setVisibility(View.GONE);
        }

        // signInButton stays non-null after the first pass, so the sign-up listener and both
        // Google sign-in buttons are set up only while it is null.
        if (signInButton == null) {
            rootLayout.findViewById(R.id.sign_up_button).setOnClickListener(new RegistrationFullPageClickListener(this));

            signInButton = rootLayout.findViewById(R.id.sign_in_button);
            signInButton2 = rootLayout.findViewById(R.id.sign_in_button_2);

            ((LandingActivityV7) activity).initGoogleSignInButton(signInButton, 1201);
            ((LandingActivityV7) activity).initGoogleSignInButton(signInButton2, 1201);
        }
    }

    /**
     * Without OPENID_GOOGLE access the visibilities set by refreshForSplitTestGroup are left as
     * they are.
     */
    protected void refreshOpenIdLayout() {
        if (AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount())) {
            updateFullRegisterVisibility();
        }
    }

    /**
     * Shows the selected profile's localized message only when registration messages and signup
     * redirect are both enabled and the text is non-empty; otherwise the view is hidden.
     */
    protected void updateYxRegisterMsg() {
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null
                || yxRegisterMsgView == null) {
            return;
        }

        String text = BootstrapConfig.localizeMessage(BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings()
                .getYXRegisterViewMsg());

        if (BootstrapManager.getInstance().isRegisterMsgEnabled() && !TextUtils.isEmpty(text)
                && BootstrapManager.getInstance().isSignupRedirectEnabled()) {
            yxRegisterMsgView.setVisibility(View.VISIBLE);
            yxRegisterMsgView.setText(text);

            // The show event is tracked only while the fragment is visible and the user-visible
            // hint is true.
            if (this.isVisible() && userVisibleHint) {
                Tracker.trackEvent("account_signup",
                        "show_yx_signup_message",
                        "en_signup_redirect", null);
            }
        } else {
            yxRegisterMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * isEmail picks the field and isVerified picks check or X, hiding the other; the popup is left
     * to the caller.
     */
    protected void setFieldConfirmation(boolean isEmail, boolean isVerified) {
        try {
            if (isEmail) {
                if (isVerified) {
                    emailCheckIcon.setVisibility(View.VISIBLE);
                    emailXIcon.setVisibility(View.GONE);
                } else {
                    emailCheckIcon.setVisibility(View.GONE);
                    emailXIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (isVerified) {
                    passwordCheckIcon.setVisibility(View.VISIBLE);
                    passwordXIcon.setVisibility(View.GONE);
                } else {
                    passwordCheckIcon.setVisibility(View.GONE);
                    passwordXIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            logger.error("setFieldConfirmation - exception thrown: ", e);
        }
    }

    /**
     * Enabling here ends the waiting state set in onCreateView. Under OPENID_GOOGLE access the
     * label is create account; otherwise the service name fills the start_using_service template.
     */
    protected void updateRegisterButtonText(String serviceName) {
        registerButton.setEnabled(true);

        if (AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount())) {
            registerButton.setText(R.string.create_account_caps);
        } else {
            String template = ((LandingActivityV7) activity).getString(R.string.start_using_service);
            registerButton.setText(String.format(template, serviceName));
        }
    }

    @Override
    public int getDialogId() {
        return 1050;
    }

    /**
     * Only 1054 and 1053 are built; any other id returns null. For a
     * RegistrationFragmentFromWechat, 1053 uses the wechat_account_exist title and text.
     */
    @Override
    public Dialog buildDialog(int dialogID) {
        Dialog dialog = null;

        final boolean fromWechat = this instanceof RegistrationFragmentFromWechat;

        switch (dialogID) {
            case 1054: {
                dialog = ((LandingActivityV7) activity).buildErrorDialog(
                        ((LandingActivityV7) activity).getString(R.string.register_error),
                        ((LandingActivityV7) activity).getString(R.string.registered_but_cant_login),
                        ((LandingActivityV7) activity).getString(R.string.ok),
                        new Runnable() {
                            @Override
                            public void run() {
                                showLoginPage();
                            }
                        }, false);
            }
            // The break after the block keeps 1054 from falling into 1053.
            break;
            case 1053: {
                dialog = ((LandingActivityV7) activity).buildErrorNeutralActionDialog(
                        ((LandingActivityV7) activity).getString(
                                fromWechat ?
                                        R.string.wechat_account_exist_title :
                                        R.string.register_error),
                        ((LandingActivityV7) activity).getString(
                                fromWechat ?
                                        R.string.wechat_account_exist_desc :
                                        R.string.email_in_use_dialog),
                        ((LandingActivityV7) activity).getString(R.string.ok),
                        ((LandingActivityV7) activity).getString(R.string.sign_in),
                        new Runnable() {
                            @Override
                            public void run() {
                                showLoginPage();
                            }
                        });
            }
        }

        return dialog;
    }

    /**
     * Order: refresh bootstrap info and profile, stop on an unsupported version, cancel queued
     * field checks, then check email, password and network in turn, each failure returning early.
     * The finally block sets WidgetFleActivity's show flag on every exit, including early returns
     * and exceptions.
     */
    protected void submitRegistration() {
        ((LandingActivityV7) activity).getBootstrapInfo();

        try {
            BootstrapManager.getInstance().applyDefaultProfile();

            if (showUnsupportedVersionDialogIfNeeded()) {
                return;
            }

            // Queued checks are removed so they do not change the field markers once submission
            // starts.
            handler.removeCallbacks(verifyEmailRunnable);
            handler.removeCallbacks(verifyPasswordRunnable);

            String email = getEmail();
            String password = getPassword();

            Tracker.trackEvent("internal_android_register",
                    "submit",
                    "attempt",
                    0L);

            Tracker.trackEvent("account_signup",
                    "click_btn_yx_signup",
                    "en_signup_redirect",
                    null);

            logger.debug("submit()::email=" + email, null);

            if (activity != null && !((LandingActivityV7) activity).validateEmail(email)) {
                // onEmailValidationFailed does nothing in this class, so a bad email returns with
                // no message shown from here.
                onEmailValidationFailed(email, new EmailValidationCard(this));
                return;
            }

            /*
             * Validate the password. If it fails, show an error dialog.
             */
            if (!isPasswordValid(password)) {
                // A null message keeps the msDialogMessage that isPasswordValid just stored, so
                // the dialog shows the specific password error.
                showRegistrationErrorDialog(null, "passwordValidation");
                return;
            }

            if (DisplayUtils.isNetworkUnreachable(activity)) {
                showRegistrationErrorDialog(((LandingActivityV7) activity).getString(R.string.network_is_unreachable), "networkUnreachable");
                return;
            }

            ((LandingActivityV7) activity).showGenericProgressDialog();
            // onCreateView prefills the email from regAttemptedEmail on the next view; the mobile
            // entry is removed and regOneClick set to false.
            AppPrefs.regAttemptedEmail.setValue(getEmail());
            AppPrefs.regAttemptedMobile.remove();
            AppPrefs.regAttemptedPass.setValue(getPassword());
            AppPrefs.regOneClick.setValue(false);

            ((LandingActivityV7) activity).requestRegistrationUrls();
        } finally {
            WidgetFleActivity.setShouldShowWidgetFle(activity, true);
        }
    }

    /**
     * Empty here; receives the email that failed validateEmail and a card holding this fragment.
     */
    protected void onEmailValidationFailed(String email, Card card) {
    }

    /**
     * What onEmailValidationFailed is told about the failed check.
     */
    protected interface Card {
    }

    /**
     * A failed email check on the registration page: outer is the page whose email did not pass.
     */
    protected static class EmailValidationCard implements Card {
        final RegistrationFragment outer;

        EmailValidationCard(RegistrationFragment outer) {
            this.outer = outer;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read by updateYxRegisterMsg before tracking its show event.
        userVisibleHint = isVisibleToUser;
    }

    /**
     * Validates the email field and updates its confirmation state.
     */
    protected Runnable verifyEmailRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any queued copy of itself before running.
            handler.removeCallbacks(verifyEmailRunnable);

            String email = getEmail();

            // Pass shows the check and hides the popup. Fail shows the X and popup text only when
            // errorMessage is non-empty, the field isPasswordValid also writes, and makes the
            // popup visible only while the email field has focus.
            if (activity != null && ((LandingActivityV7) activity).validateEmail(email)) {
                logger.debug("validateEmail()::" + email + "::passed", null);
                setFieldConfirmation(true, true);
                emailPopup.setVisibility(View.GONE);
            } else {
                logger.debug("validateEmail()::" + email + "::failed", null);

                if (!TextUtils.isEmpty(errorMessage)) {
                    setFieldConfirmation(true, false);
                    emailPopup.setText(errorMessage);

                    if (emailEdit.hasFocus()) {
                        emailPopup.setVisibility(View.VISIBLE);
                    }
                } else {
                    logger.warn("mVerifyEmailRunnable - trying to show error dialog with no error text; aborting", null);
                }
            }
        }
    };

    /**
     * validatePassword gets both the trimmed argument and the raw field text. A failing result
     * stores its message in errorMessage and the activity's msDialogMessage; a valid one leaves
     * both as they were. invalid_password is the message when no case matches.
     */
    protected boolean isPasswordValid(String password) {
        boolean valid = false;
        String errorMesg = ((LandingActivityV7) activity).getString(R.string.invalid_password);

        switch (DisplayUtils.validatePassword(password, passwordEdit.getText().toString())) {
            case TOO_SHORT:
                // N is filled with "6" here and "64" for TOO_LONG; the formatter picks the plural
                // form for that number.
                errorMesg = plurals.format(R.string.plural_password_too_short,
                        "N",
                        Integer.toString(6));
                break;
            case TOO_LONG:
                errorMesg = plurals.format(R.string.plural_password_too_long,
                        "N",
                        Integer.toString(64));
                break;
            case EMPTY:
                errorMesg = ((LandingActivityV7) activity).getString(R.string.password_required);
                break;
            case INVALID:
                errorMesg = ((LandingActivityV7) activity).getString(R.string.invalid_password) + " " + ((LandingActivityV7) activity).getString(R.string.please_try_again);
                break;
            case VALID:
                valid = true;
                break;
        }

        if (!valid) {
            errorMessage = errorMesg;
            ((LandingActivityV7) activity).msDialogMessage = errorMesg;
        }

        return valid;
    }

    /**
     * Handle changes to the password field.
     */
    protected Runnable verifyPasswordRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(verifyPasswordRunnable);

            String password = getPassword();

            // The popup shows the errorMessage that isPasswordValid just set and appears only
            // while the password field has focus.
            if (isPasswordValid(password)) {
                setFieldConfirmation(false, true);
                passwordPopup.setVisibility(View.GONE);
            } else {
                setFieldConfirmation(false, false);
                passwordPopup.setText(errorMessage);

                if (passwordEdit.hasFocus()) {
                    passwordPopup.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable source) {
            // Any change, deletions included, sets mbUserEdited, after which
            // refreshEmailEditTextAdapterAndText no longer fills the email.
            mbUserEdited = true;

            hideFieldConfirmation(false);
            // Debounce: each edit cancels the queued check and, for non-empty text, queues a new
            // one 1200 ms out, so typing "abc" quickly runs one check 1200 ms after "c". Empty
            // text leaves no check queued and the markers hidden.
            handler.removeCallbacks(verifyPasswordRunnable);

            if (source.length() > 0) {
                handler.postDelayed(verifyPasswordRunnable, 1200);
            }
        }
    };

    /**
     * Shows the field's error popup on focus and scrolls the password field into view; hides the popups on focus loss.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            // Any view other than the password field takes the email branch.
            final boolean isPassword = view.getId() == R.id.landing_password;

            if (hasFocus) {
                boolean scrollToView = true;

                if (isPassword) {
                    String password = ((EditText) view).getText().toString();
                    // A popup reappears on focus only if it still has text and the value still
                    // fails, so text cleared by hideFieldConfirmation keeps it hidden.
                    if (passwordPopup != null && !TextUtils.isEmpty(passwordPopup.getText()) && !isPasswordValid(password)) {
                        passwordPopup.setVisibility(View.VISIBLE);
                    }
                } else {
                    logger.debug("onFocusChange()::email is in focus", null);
                    String email = ((EditText) view).getText().toString();
                    if (emailPopup != null
                            && !TextUtils.isEmpty(emailPopup.getText())
                            && activity != null
                            && !((LandingActivityV7) activity).validateEmail(email)) {
                        emailPopup.setVisibility(View.VISIBLE);
                    }
                    // Only the password field is scrolled into view.
                    scrollToView = false;
                }

                if (scrollToView) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 200 ms the scroll puts the field 20 px below the top, so a
                            // field with top 300 gives scrollTo(0, 280).
                            scrollView.scrollTo(0, view.getTop() - 20);
                        }
                    }, 200L);
                }
            } else {
                // The password branch returns after hiding its own popup; any other view hides the
                // email popup.
                if (isPassword && passwordPopup != null) {
                    passwordPopup.setVisibility(View.GONE);
                    return;
                }

                if (emailPopup != null) {
                    emailPopup.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Always tracks the failure under the action label and shows dialog 1052; a null message
     * reuses whatever msDialogMessage already holds.
     */
    final void showRegistrationErrorDialog(String msDialogMessage, String action) {
        Tracker.trackEvent("internal_android_register", "failure", action);

        if (msDialogMessage != null) {
            ((LandingActivityV7) activity).msDialogMessage = msDialogMessage;
        }

        ((LandingActivityV7) activity).mCurrentDialog = 1052;
        logger.debug("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog", null);
        ((LandingActivityV7) activity).betterShowDialog(1052);
    }

    /**
     * Returns true after asking the activity for dialog 3976 and setting mShouldShowDialog;
     * callers stop their flow on true.
     */
    private boolean showUnsupportedVersionDialogIfNeeded() {
        if (!VersionChecker.isLastVersionSupported()) {
            logger.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null);

            ((LandingActivityV7) activity).betterShowDialog(3976);
            ((LandingActivityV7) activity).mShouldShowDialog = true;

            return true;
        }

        return false;
    }

    /**
     * Records the id in mCurrentDialog before showing, as the other dialog paths here do.
     */
    static void showDialog2(RegistrationFragment fragment, int dialog) {
        ((LandingActivityV7) fragment.activity).mCurrentDialog = dialog;
        ((LandingActivityV7) fragment.activity).betterShowDialog(dialog);
    }

    @Override
    public void showBootstrapError(String errorMessage) {

        // The version dialog wins while its flag is set, otherwise 1059 shows once: with an
        // unsupported version, the first call shows 3976, the second 1059, and later calls
        // nothing.
        if (shouldShowVersionDialog && !VersionChecker.isLastVersionSupported()) {
            ((LandingActivityV7) activity).betterShowDialog(3976);
            shouldShowVersionDialog = false;
        } else if (shouldShowBootstrapDialog) {
            ((LandingActivityV7) activity).betterShowDialog(1059);
            shouldShowBootstrapDialog = false;
        }
    }

    @Override
    public void onFragmentSelected() {
        if (activity == null) {
            logger.warn("notifyVisible(): null mActivity", null);
            return;
        }

        // Same decision as checkBootstrapError, but profile info goes through
        // onBootstrapInfoReceived for a full refresh; the layout refresh runs in every case.
        BootstrapSession.BootstrapInfoResult result = BootstrapManager.getInstance().getBootstrapWrapper();

        if (result != null) {
            ActivityEvent info = result.getProfileInfo();
            if (info != null) {
                onBootstrapInfoReceived(info);
            } else if (!TextUtils.isEmpty(((LandingActivityV7) activity).getBootstrapError())) {
                showBootstrapError(((LandingActivityV7) activity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((LandingActivityV7) activity).getBootstrapError())) {
            showBootstrapError(((LandingActivityV7) activity).getBootstrapError());
        }

        refreshForSplitTestGroup();
    }

    @Override
    public void onBootstrapInfoReceived(ActivityEvent info) {
        logger.debug("bootstrapInfoReceived", null);

        // handleBootstrapInfo applies the default profile before the disclaimer and message read
        // the selected profile.
        handleBootstrapInfo();
        refreshEmailEditTextAdapterAndText();
        refreshOpenIdLayout();
        updateDisclaimer();
        updateYxRegisterMsg();
    }

    @Override
    public void onRefresh() {
        // Refreshes only the layout and the sign-in link; bootstrap-driven text is left unchanged.
        refreshForSplitTestGroup();
    }
}
