/*
 * Abstract host activity for the sign-in, registration, password-reset and logout flows. Actions
 * become intents queued on EvernoteService, and their results come back as broadcasts to
 * LandingReceiver, which init registers. Each result goes first to the current auth fragment,
 * tracked in mCurrentFragment, and is handled here only when that fragment declines it. Dialogs
 * are requested by numeric id, and mCurrentDialog and mShouldShowDialog can queue one for
 * onResume. The BootstrapManager singleton's flags tell onResume whether a login is in flight. A
 * successful login passes through handleLoginAfterWechatBinding to the subclass's
 * handleLoginSuccess, which leads to exitActivityOnSuccessfulLogin starting the next screen and
 * finishing.
 */
package com.evernote.ui.landing;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.permission.sharing.SharingUtilsKt;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountManager2;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.messages.MessageTypes;
import com.evernote.messaging.MessagingHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EmailAutofillCallback;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.InviteUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.LocaleUtil;
import com.evernote.util.PromoUtil;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.SnackbarUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.subapp.SubAppRouter;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WeChatSession;

import app.account.AuthResponseHolder;
import app.build.BuildChannel;
import app.component.ComponentResolver;
import buildinfo.BuildInfo;
import logging2.Logger2;
import app.provider.SdCardUtil;
import push.PushNotificationConfigHelper;
import app.auth.rpc.ActivityEvent;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public abstract class LandingActivity extends BetterFragmentActivity implements LoginResultHandler, LoginResultListener,
        ResetPasswordResultHandler, CaptchaResultListener, LandingHost, ProgressDialogHost, ToolbarHost,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, EmailAutofillCallback,
        WeChatSession {

    protected static final Logger2 LOGGER = Logger2.forClass(LandingActivity.class);
    /**
     * Key that onCreate reads to restore mTriedSmartLock from the saved instance bundle.
     */
    private static final String STATE_TRIED_SMART_LOCK = "RF_TRIED_SMART_LOCK";
    /**
     * Compared against the code field of a bind response. Of these four, only
     * BIND_BINDED_TO_ANOTHER_ACCOUNT is checked in this class, where it opens dialog 1063.
     */
    public static final int BIND_INVALID_TOKEN = 413;
    public static final int BIND_INVALID_SESSION = 404;
    public static final int BIND_BINDED_TO_ANOTHER_ACCOUNT = 423;
    public static final int BIND_USER_BINDED_WITH_GIVEN_WECHAT = 425;

    /**
     * Comma-joined emails of the device's accounts. init fills it and getDeviceEmailList returns
     * it.
     */
    protected String mDeviceAccountEmails = null;

    /**
     * Saved across recreation. handleBootstrapResult resets it to an empty string when a bootstrap
     * result holding at least one profile arrives.
     */
    @State
    protected String mUsedAccountEmails = null;

    /**
     * Email of the last registration attempt that failed.
     */
    protected String mEmailTryingToRegister;

    // If bootstrap data isn't ready at creation of LandingActivity,
    // due to a failed network connection, then we'll cache the error
    // and use it when a Fragment is ready to receive it.
    public String mBootstrapError;

    /**
     * {@code true} if we currently loading bootstrap info
     */
    protected boolean mBootstrapLoading;

    /**
     * contains a flag whether the autofill service was used to fill the email address
     */
    @State
    protected volatile boolean mAutofilledEmail;

    /**
     * whether Smart Lock was already tried in this lifecycle
     */
    @State
    protected volatile boolean mTriedSmartLock;

    /**
     * Set when a registration result reports a previous registration failure.
     */
    @State
    protected boolean mHadPreviousRegistrationFailure = false;

    /**
     * Used to tell whether a user has had an SSO failure.
     */
    @State
    protected boolean mHadSSOFailure = false;

    /**
     * log in info received after successfully logging in from opening a messaging invite page.
     * Used for new message threads started from email invite links.
     */
    @State
    protected MessageInviteInfo mInviteInfo;

    /**
     * The google id result when google authentication triggered. This value is used if the user lanuched
     * registration activity
     */
    @State
    protected String mGoogleIdResult = null;

    /**
     * Set when Smart Lock credentials are passed to loginAction. While it is true,
     * handleLoginResult skips the fragment's own result handler, and its value is passed on to
     * handleLoginSuccess.
     */
    protected volatile boolean mLoggingInFromSmartLockCredentials;
    /**
     * When true, the next failed login result shows no error dialog and the flag resets, so only
     * one error is suppressed.
     */
    private volatile boolean mDontShowErrorsForLogin;
    /**
     * Set true at the end of a full onResume, and false on that method's early-return and
     * auto-retry paths. Smart Lock credentials are requested only while it is true.
     */
    private volatile boolean mCanUseSmartLock;
    /**
     * Set in onPause and cleared in onResume. While it is true, showFragment defers the requested
     * tag to mFragmentToShow, and loadCredentialsFromSmartLock does nothing.
     */
    public volatile boolean mIsPaused;

    /**
     * The fragment currently shown.
     */
    protected BaseAuthFragment mCurrentFragment;

    /**
     * Marker put as the data extra of the result intent when exitActivity is called with
     * isStayAlive true.
     */
    static final String STAY_ALIVE = "STAY_ALIVE";
    protected android.view.inputmethod.InputMethodManager mInputManager;

    /**
     * Read from the launching intent's reauth extra. It decides whether LOGOUT_DONE.V2 is
     * registered, whether LOG_IN_PREP is queued, and whether a successful exit returns
     * RESULT_CANCELED or RESULT_OK.
     */
    protected boolean mReauth;

    protected boolean mHideKeyboardOnTransition = true;

    FragmentManager mFragmentManager;

    /**
     * Read from the from_miui_widget extra and forwarded unchanged on the register intent.
     */
    protected boolean mIsFromMiuiWidget = false;
    private BroadcastReceiver mLandingReceiver;
    /**
     * Shared holder for the account-manager response. finish answers it and then clears it, so it
     * is answered at most once.
     */
    private AuthResponseHolder mAccountAuthenticatorResponse;
    /**
     * Bundle that finish sends to a pending authenticator response. When it is still null at that
     * point, a cancel error is sent instead.
     */
    private Bundle mResultBundle;
    private static final int DLG_CHINA_NETWORK_DIALOG = 2346;
    protected final int REQUEST_CODE_QA = 23999;
    /**
     * Request code for the Smart Lock resolution screen. Its result is handled in onActivityResult
     * and is not forwarded to the current fragment.
     */
    private static final int RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK = 2;

    /**
     * Read in onCreate before any Smart Lock attempt. This class never assigns it, so it must be
     * set before onCreate reaches that check.
     */
    PlayServicesChecker mPlayServicesResolver;

    /**
     * Tag requested while paused. onResume replays it through showFragment, which treats null as
     * nothing to show.
     */
    private String mFragmentToShow = null;

    public static final String SSO_FRAGMENT_TAG_GOOGLE = "SSO_FRAGMENT_TAG_GOOGLE";
    public static final String SSO_FRAGMENT_TAG = "SSO_FRAGMENT_TAG";
    public static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    public static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    public static final String REG_PREF = "REG_PREF";
    public static final String WECHAT_REG_PREF = "WECHAT_REG_PREF";
    public static final String PASSWORD_HELP_FRAGMENT_TAG = "PASSWORD_HELP_FRAGMENT_TAG";
    public static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";

    public static final String CAPTCHA_FRAGMENT_TAG = "CAPTCHA_FRAGMENT_TAG";
    public static final String MOBILE_RESET_PWD_TAG = "MOBILE_RESET_PWD_TAG";
    public static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";
    public static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";

    /**
     * Static, so shared across instances. While it is set, onResume skips hiding the progress
     * dialog once, and then clears it.
     */
    public static boolean mWechatLoginLoading = false;
    public static boolean isWechatLoginFromOneClick = false;

    /**
     * Constant for EXTRA_FORCE_NO_HOME: when set on the intent, will prevent exit() from
     * launching the home activity.
     */
    public static final String EXTRA_FORCE_NO_HOME = "EXTRA_FORCE_NO_HOME";
    /**
     * Copied from the launching intent onto the activity started after a successful login,
     * defaulting to false.
     */
    public static final String EXTRA_FORCE_NO_REDIRECT_TO_MAIN = "EXTRA_FORCE_NO_REDIRECT_TO_MAIN";

    PluralFormatter mPlurr;

    BuildChannel mReleaseType;

    /**
     * Re-entry guard for exitActivityOnSuccessfulLogin. A second call still cancels the
     * revoked-token job and then returns.
     */
    private boolean mExiting;

    /**
     * Handler on the landing-activity HandlerThread started in onCreate. It runs the Smart Lock
     * account check and mInviteThreadReceiver, and onDestroy quits its looper.
     */
    protected Handler mWorkerHandler;

    /**
     * Built on the UI thread only after the worker's account check passes. It stays null when
     * Smart Lock is never attempted, which is why onDestroy checks for null.
     */
    protected GoogleApiClient mSmartLockClient;

    /**
     * Process-wide BootstrapManager singleton. Its initialized, sync-pending, paused, stopped,
     * configured and preloaded flags coordinate onResume with login, register, logout and reset
     * requests in flight.
     */
    protected final BootstrapManager mLogin;

    public LandingActivity() {
        mLogin = BootstrapManager.getInstance();
    }

    @Override
    public boolean hasAutofilledEmail() {
        return mAutofilledEmail;
    }

    /**
     * Signs the current active account out.
     *
     * @param needBackToFirstPage If you need to stay on current LandingActivity with login fragment, please make it false.
     */
    private void doSignoutSilently(boolean needBackToFirstPage) {
        Intent intent = makeSilentlySignoutIntent(needBackToFirstPage, true);
        AccountUtils.accountManager().putAccountExtra(intent, getAccount());
        EvernoteService.enqueueJob(intent);
    }

    /**
     * Signs the current active account out.
     *
     * @param backToFirstPage       If you need to stay on current LandingActivity with login fragment, please make it false.
     * @param needReservePrivacyArg passed as BACK_TO_FIRST_PAGE_RESERVE_PRIVACY on the sign-out intent.
     */
    private void doSignoutSilently(boolean backToFirstPage, boolean needReservePrivacyArg) {
        Intent intent = makeSilentlySignoutIntent(backToFirstPage, needReservePrivacyArg);
        AccountUtils.accountManager().putAccountExtra(intent, getAccount());
        EvernoteService.enqueueJob(intent);
    }

    /**
     * Builds the LOG_OUT intent with no account attached. Both callers add the current account
     * before queueing it.
     */
    private Intent makeSilentlySignoutIntent(boolean needBackToFirstPage, boolean needReserverPrivacyStartPageArg) {
        Log.d("login-check",
                "makeSilentlySignoutIntent: backToFirstPage:" + needBackToFirstPage + ",needClearPrivacy" + needReserverPrivacyStartPageArg);
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.LOG_OUT");
        intent.putExtra("EXTRA_BACK_TO_FIRST_PAGE", needBackToFirstPage);
        intent.putExtra("BACK_TO_FIRST_PAGE_RESERVE_PRIVACY", needReserverPrivacyStartPageArg);
        return intent;
    }

    @Override
    public void getBootstrapInfo() {
        if (BootstrapConfig.shouldSkipBootstrap())
            return;

        EvernoteService.enqueueJob(new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"));
        mBootstrapLoading = true;
        refreshToolbar();
    }

    @Override
    public void loginAction(EvernoteSession.LoginCredentials credentials) {
        // Credentials pass if they have a cmic token, or a wechat token, or a username together
        // with a password or bob token. For example, a username with an empty password and no
        // tokens is logged and dropped, and nothing is queued.
        if (TextUtils.isEmpty(credentials.cmicAuthToken) && TextUtils.isEmpty(credentials.wechatAuthToken) && (TextUtils.isEmpty(credentials.username) || (TextUtils.isEmpty(credentials.password)
                && TextUtils.isEmpty(credentials.bobAuthToken)))) {
            LOGGER.error("loginAction() called without proper params", null);
            return;
        }

        // The attempt is stored in prefs with auto retry on, so onResume can resend it if the
        // login was paused. exitActivityOnSuccessfulLogin and some login errors remove these
        // prefs.
        AppPrefs.loginAttemptedUser.setValue(credentials.username);
        AppPrefs.loginAttemptedPass.setValue(credentials.password);
        AppPrefs.loginAutoRetry.setValue(true);

        Account2 account = null;
        // An existing account matches when either its email or its username equals the entered
        // name, and the first match wins.
        for (Account2 accountLooped : AccountUtils.accountManager().getAccounts()) {
            if (TextUtils.equals(
                    accountLooped.getAccountInfo().getEmail(),
                    credentials.username) || TextUtils.equals(accountLooped.getAccountInfo().getUsername(), credentials.username)) {
                account = accountLooped;
                break;
            }
        }
        Intent intent;
        // A known user is reauthenticated by user id with clear_prefs false. A new user gets a
        // plain LOG_IN, and any pending Google login marker is removed.
        if (account != null) { // This username exists previously
            intent = new Intent("com.obnevio.action.REAUTHENTICATE");
            intent.putExtra("clear_prefs", false);
            intent.putExtra("userid", account.getUserId());
        } else {
            intent = new Intent("com.obnevio.action.LOG_IN");
            AppPrefs.googleLoginUnderGoint.remove();
        }
        credentials.writeToIntent(intent);
        intent.putExtra("port", 0);

        EvernoteService.enqueueJob(intent);

        showGenericProgressDialog();
        // Marks a login as in flight. handleLoginResult resets this, and onResume skips its
        // auto-retry and progress cleanup while it is set.
        mLogin.setInitialized(true);
    }

    public void loginOpenId(String tokenPayload) {
        loginOpenId(tokenPayload, false);
    }

    /**
     * Queues an OpenID login for the token payload, with registerAccount sent as newuser.
     * handleRegistrationResult passes true here after a successful Google sign-up. Any Google id
     * kept for registration is dropped first.
     */
    public void loginOpenId(String tokenPayload, boolean registerAccount) {
        Intent intent = new Intent("com.obnevio.action.LOG_IN_OPENID");
        intent.putExtra("token_payload", tokenPayload);
        mGoogleIdResult = null;
        intent.putExtra("port", 0);
        intent.putExtra("newuser", registerAccount);
        EvernoteService.enqueueJob(intent);

        showGenericProgressDialog();
        mLogin.setInitialized(true);
    }

    @Override
    public void logoutAction() {
        // Shows the signing-out progress dialog 981 and marks bootstrap configured before queueing
        // LOG_OUT. A later onResume that sees configured with no active account routes to
        // handleLogoutResult, which removes dialog 981.
        mCurrentDialog = 981;
        mShouldShowDialog = true;
        betterShowDialog(981);
        BootstrapManager.getInstance().setConfigured(true);
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.LOG_OUT");
        AccountUtils.accountManager().putAccountExtra(intent, AccountUtils.accountManager().getActiveAccountOrDefault());
        EvernoteService.enqueueJob(intent);
    }

    @Override
    public void requestRegistrationUrls() {
        EvernoteService.enqueueJob(new Intent("com.obnevio.action.GET_REGISTRATION_URLS"));
    }

    /**
     * Takes the registration fields from prefs rather than parameters, so they must already be
     * stored when the registration URLs are requested. Marking sync pending keeps onResume from
     * treating the activity as idle.
     */
    protected void register(String regUrl) {
        String email = AppPrefs.regAttemptedEmail.getValue();
        String username = AppPrefs.regAttemptedUserId.getValue();
        String pass = AppPrefs.regAttemptedPass.getValue();
        String mobile = AppPrefs.regAttemptedMobile.getValue();
        String otp = AppPrefs.regAttemptedOtp.getValue();
        boolean regOneClick = AppPrefs.regOneClick.getValue();

        mLogin.setSyncPending(true);
        mLogin.setPaused(false);
        Intent intent = new Intent("com.obnevio.action.REGISTER");
        intent.putExtra("auto_register", regOneClick);
        intent.putExtra("register_url", regUrl);
        intent.putExtra("email", email);
        intent.putExtra("username", username);
        intent.putExtra("password", pass);
        intent.putExtra("mobile_number", mobile);
        intent.putExtra("verify_code", otp);
        intent.putExtra("from_miui_widget", mIsFromMiuiWidget);
        // A pending Google id turns this into a Google registration. The id is consumed here, so a
        // later plain registration does not reuse it.
        if (mGoogleIdResult != null) {
            intent.putExtra("EXTRA_OPENID_PAYLOAD", mGoogleIdResult);
            intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", "GOOGLE");
            intent.putExtra("EXTRA_OPENID_TERMS", true);
            intent.putExtra("EXTRA_OPENID_REGISTER", true);          // google register
            intent.putExtra("reauth", mReauth);
            mGoogleIdResult = null;
        }

        EvernoteService.enqueueJob(intent);
        showGenericProgressDialog();
    }

    @Override
    public Dialog buildDialog(int id) {
        LOGGER.debug("buildDialog id=" + id, null);

        switch (id) {
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                return SdCardUtil.buildSdErrorDialog(this);
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                return SdCardUtil.buildCheckingSdDialog(this);
            case 1052: {
                // A missing message falls back to the generic sign-in text. The two SSO texts are
                // also replaced by that generic text and reported to CrashReporter.
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.sign_in_issue); // should never happen
                } else if (msDialogMessage.equals(getString(R.string.sso_cannot_find_account))
                        || msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    msDialogMessage = getString(R.string.sign_in_issue);// should never happen
                    CrashReporter.reportException(new Exception("Incomplete dialog message received in REGISTRATION_ERROR: " + msDialogMessage));
                }
                return buildErrorDialog(getString(R.string.register_error),
                        msDialogMessage, getString(R.string.ok), false);
            }
            case 977: { // login error
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.sign_in_issue); // should never happen
                } else if (msDialogMessage.equals(getString(R.string.sso_cannot_find_account))
                        || msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    msDialogMessage = getString(R.string.sign_in_issue);// should never happen
                    CrashReporter.reportException(new Exception("Incomplete dialog message received in LOGIN_ERROR: " + msDialogMessage));
                } else {
                    // If the user has accounts and the error is about a personal or business
                    // account issue, show it as a login error.
                    if (AccountUtils.accountManager().hasAccounts()
                            && (msDialogMessage.equals(getString(R.string.add_personal_account_issue))
                            || msDialogMessage.equals(getString(R.string.add_business_account_issue)))) {
                        return buildErrorDialog(getString(R.string.login_error),
                                msDialogMessage, getString(R.string.ok), true);
                    }

                    // Virtual mobile phone numbers get their own message.
                    if (msDialogMessage.equals(getString(R.string.landing_virtual_mobile_phone))) {
                        return buildErrorDialog(getString(R.string.landing_virtual_mobile_phone),
                                getString(isDoingWechatLogin() ? R.string.wechat_input_valid_mobile : R.string.landing_virtual_mobile_phone_desc), getString(R.string.ok), false);
                    }
                }

                return buildErrorDialog(getString(R.string.login_not_found_user_name),
                        msDialogMessage, getString(R.string.ok), false);
            }
            case 1055:
                return buildProgressDialog(getString(R.string.please_wait), false);
            case 976:
                return buildProgressDialog(getString(R.string.logging_in), false);
            case 1060:
                // The first SSO failure shows the try-again variant. mHadSSOFailure is set after
                // the dialog is built, so every later build shows the still-having-problems
                // variant, and the flag is saved with the activity state.
                String dlgMsg = mHadSSOFailure ? getString(R.string.sso_error_general_again) : getString(R.string.sso_error_general);

                Dialog dlg = mHadSSOFailure
                        ? buildErrorDialog(getString(R.string.still_having_problems), dlgMsg, getString(R.string.try_again_later), false)
                        : buildErrorDialog(getString(R.string.something_went_wrong_title), dlgMsg, getString(R.string.try_again), false);

                mHadSSOFailure = true;
                return dlg;
            // Accepting stores China data consent and retries the bootstrap fetch, and declining
            // finishes the activity. onResume requests this dialog whenever LocaleUtil reports the
            // restriction.
            case DLG_CHINA_NETWORK_DIALOG:
                dlg = new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LocaleUtil.setChinaDataAccepted(LandingActivity.this, true);
                                getBootstrapInfo();
                            }
                        }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
                return dlg;
            case 981:
                return buildProgressDialog(getString(R.string.signing_out), false);

            // Shown when binding returns BIND_BINDED_TO_ANOTHER_ACCOUNT, after dismissing any
            // current two-factor fragment. Try again signs out without going back to the first
            // page or reserving privacy. The other button signs out, goes back to the first page
            // and reserves privacy.
            case 1063: {
                Tracker.trackEvent(
                        "account_login",
                        "show_wechat_login_dialog",
                        "account_used",
                        null);
                if (mCurrentFragment != null && mCurrentFragment instanceof TwoFactorFragment) {
                    mCurrentFragment.dismiss();
                }

                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.login_error)
                        .setMessage(R.string.wechat_user_aready_binded)
                        .setCancelable(false)
                        .setPositiveButton(R.string.wechat_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSignoutSilently(false, false);
                            }
                        })
                        .setNegativeButton(R.string.wechat_signin_another_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSignoutSilently(true);
                            }
                        }).create();
            }

            // Shown from onCreate for a forced reauth. Its OK button only dismisses the dialog.
            case 1062: {
                dlg = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.sign_in_required)
                        .setMessage(R.string.signed_out_of_account)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(true).create();
                return dlg;
            }
            default: {
                BaseAuthFragment curFragment = getCurrentFragment();
                if (curFragment != null && SharingUtilsKt.isSameGroup(id, curFragment.getDialogId())) {
                    dlg = curFragment.buildDialog(id);
                    if (dlg != null) {
                        return dlg;
                    }
                } else {
                    Tracker.trackEvent("internal_android_login", "failureLoadingDialog", id + "", 0L);
                }
                return null;
            }
        }
    }

    /**
     * Removes dialog 3976 on the parent handler, but only when
     * AccountUtils.features().isCameraFeatureEnabled() is true. Otherwise it logs and returns.
     */
    public void dismissForcedUpgradeDialog() {
        if (!AccountUtils.features().isCameraFeatureEnabled()) {
            LOGGER.debug("dismissForcedUpgradeDialog - called on non-automation build; aborting", null);
            return;
        }
        LOGGER.debug("dismissForcedUpgradeDialog - called", null);
        mParentHandler.post(new Runnable() {
            @Override
            public void run() {
                betterRemoveDialog(3976);
            }
        });
    }

    protected String getDisclaimerText(String serviceHost) {
        return Constants.formatLegalLinks(getString(R.string.quick_start_registration_disclaimer), serviceHost);
    }

    @Override
    protected void onDestroy() {
        LOGGER.debug("onDestroy()", null);
        cleanup();
        try {
            unregisterReceiver(mInviteThreadReceiver);
        } catch (Exception e) {
            // not registered or already unregistered
        }

        if (mSmartLockClient != null) {
            mSmartLockClient.disconnect();
        }

        if (mWorkerHandler != null) {
            mWorkerHandler.getLooper().quit();
        }

        if (SyncService.isRunning()) {
            SyncService.setRunning(false);
        }

        SubAppRouter.INSTANCE.clearPendingUriAfter(5000L);
        super.onDestroy();
    }

    /**
     * The receiver is nulled only after a successful unregister, so a second call, as when
     * handleLogoutResult is followed by onDestroy, does nothing.
     */
    private void cleanup() {
        if (mLandingReceiver != null) {
            try {
                unregisterReceiver(mLandingReceiver);
                mLandingReceiver = null;
            } catch (Exception e) {
                // already unregistered
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        BaseAuthFragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            return (curFragment).onCreateDialog(id);
        }
        return null;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse.hasResponse()) {
            if (mResultBundle != null) {
                // pass the new account back to the account manager
                mAccountAuthenticatorResponse.sendResult(mResultBundle);
            } else {
                // send cancel message
                mAccountAuthenticatorResponse.sendError(AccountManager.ERROR_CODE_CANCELED,
                        "canceled");
            }
            mAccountAuthenticatorResponse.clearResponse();
        }
        super.finish();
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The LandingCallback is notified before super.onCreate, ahead of state restore and UI
        // setup.
        ComponentResolver.INSTANCE.getFromContext(this, LandingCallback.class).onLanding(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mReauth = intent.getBooleanExtra("reauth", false);
            mIsFromMiuiWidget = intent.getBooleanExtra("from_miui_widget", false);
        }

        mAccountAuthenticatorResponse = AuthResponseHolder.getInstance();
        if (intent != null) {
            // The account-manager response comes from the launching intent. sendRequestContinued
            // reports that work is ongoing, and finish sends the final answer.
            mAccountAuthenticatorResponse.setResponse(intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        }
        if (mAccountAuthenticatorResponse.hasResponse()) {
            // Tell the account manager that the request is still being processed.
            mAccountAuthenticatorResponse.sendRequestContinued();
        }

        HandlerThread ht = new HandlerThread("landing-activity");
        ht.start();
        mWorkerHandler = new Handler(ht.getLooper());

        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            window.setFormat(PixelFormat.RGBA_8888);
        }

        // Bundle.getBoolean yields false when the key is absent.
        if (savedInstanceState != null) {
            mTriedSmartLock = savedInstanceState.getBoolean(STATE_TRIED_SMART_LOCK);
        }

        // Only try if we haven't done it already in this lifecycle.
        if (!mTriedSmartLock && !AppPrefs.TestPrefs.disableSmartLock.getValue()) {

            // Without Play Services support Smart Lock is skipped, and mSmartLockClient stays
            // null.
            if (!mPlayServicesResolver.getAvailability().getSupported()) {
                LOGGER.debug("Didn't try smart lock yet ... but doesn't have play services ... skipping", null);

            } else {
                LOGGER.debug("Didn't try smart lock yet ... connecting ...", null);
                mWorkerHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // When CrashReporter.isMarshmallowOrLater() is false, the worker first
                        // requires at least one com.google account. Any error while reading
                        // accounts counts as none, and with none the client is never built.
                        if (!CrashReporter.isMarshmallowOrLater()) {
                            boolean foundAccount = false;
                            LandingActivity activity = LandingActivity.this;
                            // check for accounts
                            try {
                                if (AccountManager.get(activity).getAccountsByType("com.google").length >= 1) {
                                    // we found an account!
                                    foundAccount = true;
                                }
                            } catch (Throwable t) {
                                // ignored; treated as no account
                            }
                            if (!foundAccount) {
                                LOGGER.debug("no Google Accounts, NOT connecting to Smart Lock API", null);
                                return;
                            }
                        }
                        LOGGER.debug("found Google Account, connecting to Smart Lock API", null);
                        // The client is built and connected on the UI thread, and only if the
                        // activity has not exited or started finishing by then. onConnected then
                        // leads to the credential request.
                        runOnUiThread(new Runnable() { // call run on UI thread
                            @Override
                            public void run() {
                                if (!mbIsExited && !LandingActivity.this.isFinishing() && LocaleUtil.isGoogleAvailable()) {
                                    Auth.AuthCredentialsOptions.Builder googleSignInOptionsBuilder = new Auth.AuthCredentialsOptions.Builder();
                                    googleSignInOptionsBuilder.forceEnableSaveDialog();
                                    Auth.AuthCredentialsOptions options = new Auth.AuthCredentialsOptions(googleSignInOptionsBuilder);

                                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(LandingActivity.this);
                                    builder.addConnectionCallbacks(LandingActivity.this);
                                    builder.addOnConnectionFailedListener(LandingActivity.this);
                                    builder.addApi(Auth.CREDENTIALS_API, options);
                                    mSmartLockClient = builder.build();
                                    LOGGER.debug("mSmartLockClient.connect()", null);
                                    mSmartLockClient.connect();
                                }
                            }
                        });
                    }
                });
            }
        }

        // init registers the result receiver before getBootstrapInfo queues the fetch, so the
        // bootstrap result broadcast has a listener.
        init(savedInstanceState);
        initUI(savedInstanceState);

        // Only on a fresh start of a reauth with an active account. The pref makes the signed-out
        // notice appear once overall.
        if (mReauth && savedInstanceState == null && AccountUtils.accountManager() != null && AccountUtils.accountManager().hasActiveAccount()) {
            // show the "signed out" dialog once
            if (!AppPrefs.notifiedUserForciblySignedOut.getValue()) {
                // set the pref first, because onResume can be called twice before the dialog is shown.
                AppPrefs.notifiedUserForciblySignedOut.setValue(true);
                Account2 account = getAccount();
                String s = account.getAccountInfo().getSignOutReason();
                // A clientOutdated sign-out reason is cleared and dialog 3977 is shown instead of
                // the generic signed-out dialog 1062.
                if ("clientOutdated".equalsIgnoreCase(s)) {
                    account.getAccountInfo().setSignOutReason("");
                    betterShowDialog(3977);
                } else {
                    betterShowDialog(1062);
                }
            }
        }

        getBootstrapInfo();
    }

    /**
     * Sets up the fragment manager, the device email list, the login reset and LandingReceiver.
     * That receiver delivers the login, register, bootstrap, reset-password and captcha results
     * that this class handles.
     */
    private void init(Bundle savedInstanceState) {

        mFragmentManager = getSupportFragmentManager();
        // Keeps mCurrentFragment on the top back-stack entry, looked up by its name, since
        // showFragment names each entry with the fragment's tag. When the stack is empty, the
        // previous value stays.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    String tag = mFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                    setCurrentFragment((BaseAuthFragment) mFragmentManager.findFragmentByTag(tag));
                }
            }
        });

        // Store all the email addresses used on the device.
        mDeviceAccountEmails = TextUtils.join(",", DisplayUtils.getAccountEmails(this));
        // On a fresh start the BootstrapManager state is reset, and LOG_IN_PREP is queued only
        // when not reauthenticating.
        if (savedInstanceState == null) {
            // prepare for BE log in
            // Reset login process upon creating this activity.
            if (!mReauth) {
                EvernoteService.enqueueJob(new Intent("com.obnevio.action.LOG_IN_PREP"));
            }
            BootstrapManager.getInstance().reset();
        }

        mLandingReceiver = new LandingReceiver();

        IntentFilter filter = new IntentFilter();
        // Logout completion is listened for only during reauth.
        if (mReauth) {
            // Filter for when the logout completes
            filter.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        }
        filter.addAction("com.obnevio.action.REGISTER_RESULT");
        filter.addAction("com.obnevio.action.GET_REGISTRATION_URLS_RESULT");
        filter.addAction("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        filter.addAction("com.obnevio.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED");
        filter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        filter.addAction("com.obnevio.action.GET_CAPTCHA_RESULT");
        filter.addAction("com.obnevio.action.INSTALL_REFERRER");

        filter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");

        // Priority 3 sets this receiver's place among ordered-broadcast receivers for the same
        // actions.
        filter.setPriority(3);
        // From API 33 (TIRAMISU) the receiver is registered not exported. Before that, senders
        // must hold the APP_EVENT permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLandingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLandingReceiver, filter, "com.obnevio.android.permission.APP_EVENT", null);
        }
        // The same receiver also gets SD-card mount events, handled in LandingReceiver's SD-card
        // branches.
        SdCardUtil.registerMountReceiver(this, mLandingReceiver);
    }

    /**
     * Subclasses build their views here. onCreate calls it right after init.
     */
    protected abstract void initUI(Bundle savedInstanceState);

    /**
     * Retrieve the Fragment hosted by LandingActivity that the user is currently viewing.
     *
     * @return A reference to the currently visible Fragment.
     */
    @Override
    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Cache the currently viewed Fragment. Also refreshes the State of the Toolbar.
     *
     * @param fragment The Fragment to cache. <code>null</code> just hides the reference.
     */
    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
        refreshToolbar();
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getDeviceEmailList() {
        return mDeviceAccountEmails;
    }

    @Override
    public boolean hasValidBootstrapInfo() {
        BootstrapSession.BootstrapInfoResult result = BootstrapManager.getInstance().getBootstrapWrapper();
        return result != null && result.getProfileInfo() != null && result.getProfileInfo().getProfiles() != null
                && result.getProfileInfo().getProfiles().size() > 0;
    }

    public boolean hasBootstrapInfoAndEmails() {
        if (hasValidBootstrapInfo()) {
            BootstrapManager.getInstance().getBootstrapWrapper();
        }
        return false;
    }

    @Override
    public String getUsedEmailList() {
        return mUsedAccountEmails;
    }

    @Override
    public String getBootstrapError() {
        return mBootstrapError;
    }

    /**
     * Returns RESULT_OK with the current account attached, plus an authenticator bundle with
     * KEY_BOOLEAN_RESULT false that finish then sends. With isStayAlive, the result intent carries
     * action inline-data and the STAY_ALIVE marker.
     */
    public void exitActivity(boolean isStayAlive) {
        LOGGER.info("exitActivity()::stayAlive=" + isStayAlive, null);
        Bundle bundle;
        Intent intent = new Intent();
        if (isStayAlive) {
            intent = intent.setAction("inline-data").putExtra("data", STAY_ALIVE);
        }

        AccountUtils.accountManager().putAccountExtra(intent, getAccount());

        setResult(RESULT_OK, intent);
        bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        setAccountAuthenticatorResult(bundle);

        finish();
    }

    /**
     * Sets no authenticator bundle, so unless one was set earlier, finish sends a cancel error to
     * any pending authenticator request.
     */
    protected void exitActivitySoft() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Callback for Login/Register Fragments once they are considered 'complete'. Finishes this Activity
     * and advances the app to Home, following authentication.
     */
    @Override
    public void exitActivityOnSuccessfulLogin() {
        // The revoked-token job is cancelled on every call, before the re-entry guard.
        RevokedAuthTokenJob.cancelForAccount(AccountUtils.accountManager().getActiveAccountOrDefault());

        if (mExiting) {
            return;
        }
        mExiting = true;
        if (isSoftKeyboardVisible()) {
            KeyboardUtils.hideCurrentFocusKeyboard(this, true);
            LOGGER.debug("exitActivityOnSuccessfulLogin(): hide keyboard", null);
        }
        hideGenericProgressDialog();
        LOGGER.debug("exitActivityOnSuccessfulLogin", null);
        if (mReauth) {
            DisplayUtil.getNotificationManager(getApplicationContext()).cancel(4);
            DisplayUtil.getNotificationManager(getApplicationContext()).cancel(14);
        }

        LOGGER.info("exitActivityOnSuccessfulLogin() status Success", null);
        synchronized (mLogin) {
        }
        mLogin.clearFlags();
        // The class loader is set so the Parcelable preserved intent can be read from the extras.
        getIntent().setExtrasClassLoader(getClass().getClassLoader());
        Intent preservedIntent = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (preservedIntent != null) {
            // Grant flags are stripped, so relaunching the preserved intent passes on no read,
            // write, persistable or prefix URI grants.
            preservedIntent.setFlags(preservedIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        }
        // The preserved intent is reused only when its action is allowed, or it has no action but
        // an explicit component, and it also resolves to an exported activity. For example,
        // ACTION_VIEW is refused, while an action-less intent naming an exported component is
        // accepted.
        boolean canUsePreserved = preservedIntent != null && (canUsePreservedAction(preservedIntent.getAction())
                || canUsePreservedIntent(preservedIntent)) && isExportedTarget(preservedIntent);

        // Only launch home if requested to do so (it's requested by default,
        // unless the user passed the EXTRA_FORCE_NO_HOME extra to the intent
        // they used to start LandingActivity.)
        if (!getIntent().getBooleanExtra(EXTRA_FORCE_NO_HOME, false)) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - isTaskRoot branch", null);
                Intent intentToStart;
                if (canUsePreserved) {
                    LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; using preserved intent.", null);
                    intentToStart = preservedIntent;
                } else {
                    intentToStart = new Intent(this, HomeActivity.class);
                }
                // setFlags replaces every flag the intent had with FLAG_ACTIVITY_CLEAR_TASK, so
                // the started activity begins in a cleared task.
                if (!isTaskRoot()) {
                    LOGGER.debug("exitActivityOnSuccessfulLogin - we are not the task root, setting flag FLAG_ACTIVITY_CLEAR_TASK", null);
                    intentToStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intentToStart.putExtra(EXTRA_FORCE_NO_REDIRECT_TO_MAIN, getIntent().getBooleanExtra(EXTRA_FORCE_NO_REDIRECT_TO_MAIN, false));

                startActivity(intentToStart);

        }

        // If in some flow the user might be using one of these fragements, start the first-run tutorial
        Fragment fragment = getCurrentFragment();
        // The tutorial starts only for these four fragment types, and only when TutorialManager
        // reports a first launch is due. It receives the preserved intent only if that intent
        // passed the checks above.
        if ((fragment instanceof RegistrationFragment || fragment instanceof LoginFragment || fragment instanceof StateFragment || fragment instanceof BobLandingFragment)
                && TutorialManager.INSTANCE.shouldShowFirstLaunch()) {
            LOGGER.debug("exitActivityOnSuccessfulLogin - starting tutorial branch", null);

            if (canUsePreserved) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; passing to the TutorialManager", null);
            } else {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is not okay; starting the regular tutorial without it", null);
            }

            MessageTypes.startForAccount(getAccount(), canUsePreserved ? preservedIntent : null);
        }

        EvernoteEmployeeDialogActivity.showUpdateDialogIfEmployee(this);

        // Reauth exits with RESULT_CANCELED and a normal login with RESULT_OK. finish does not end
        // this method, so the pref cleanup below still runs.
        if (mReauth) {
            exitActivitySoft();
        } else {
            exitActivity(false);
        }

        // The one-click set-password URL is read before the login and registration prefs are
        // removed. When one was stored, it moves onto the active account's info with the current
        // time as the creation date.
        AppPrefs.StringPref urlPref = AppPrefs.regSetPasswordUrl;
        String url = urlPref.getValue();
        AppPrefs.loginAttemptedUser.remove();
        AppPrefs.loginAttemptedPass.remove();
        AppPrefs.loginAutoRetry.remove();
        AppPrefs.regAttemptedEmail.remove();
        AppPrefs.regAttemptedUserId.remove();
        AppPrefs.regAttemptedPass.remove();
        AppPrefs.regOneClick.remove();
        urlPref.remove();
        if (url != null) {
            AccountInfo2 info = null;
            AccountManager2 accountManager = AccountUtils.accountManager();
            if (accountManager != null) {
                info = accountManager.getActiveAccountOrDefault().getAccountInfo();
            }
            if (info != null) {
                info.setOneClickSetPasswordUrl(url);
                info.setOneClickAccountCreationDate((new Date()).getTime());
            }
        }
    }

    /**
     * Used by exitActivityOnSuccessfulLogin to determine whether it can go ahead and pass the
     * preserved action contained in EXTRA_PRESERVED_INTENT back to the
     * Evernote part of this app
     */
    private boolean canUsePreservedAction(String action) {
        return !TextUtils.isEmpty(action)
                && !action.equals("com.obnevio.action.LOGIN")
                && !action.equals("com.obnevio.action.VIEW_NOTE")
                && !action.equals("com.evernote.intent.action.VIEW")
                && !action.equals(Intent.ACTION_VIEW)
                && !action.equals(Intent.ACTION_EDIT)
                && !action.equals("com.obnevio.action.LOGIN");
    }

    /**
     * Used by exitActivityOnSuccessfulLogin to determine whether it can go ahead and pass the
     * preserved intent contained in EXTRA_PRESERVED_INTENT back to the
     * Evernote part of this app
     */
    private boolean canUsePreservedIntent(Intent intentToCheck) {
        return TextUtils.isEmpty(intentToCheck.getAction()) == true && intentToCheck.getComponent() != null;
    }

    /**
     * Checks that the activity the preserved intent resolves to is exported.
     */
    private boolean isExportedTarget(Intent intentToCheck) {
        ActivityInfo info = intentToCheck.resolveActivityInfo(getPackageManager(), 0);
        return info != null && info.exported;
    }

    /**
     * Always false here. Subclasses can return true to route successful logins through
     * bindAccountWithCTDID.
     */
    protected boolean isDoingCtdidLogin() {
        return false;
    }

    /**
     * True for the WeChat flow fragments, or for a reset-password or two-factor fragment carrying
     * its WeChat or reauth flag. showFragment sets those flags from this method, so the state
     * carries through those screens.
     */
    protected boolean isDoingWechatLogin() {
        return getCurrentFragment() instanceof WechatCreateWithMobileFragment
                || getCurrentFragment() instanceof LoginFragmentFromWechat
                || getCurrentFragment() instanceof RegistrationFragmentFromWechat
                || (getCurrentFragment() instanceof ResetPasswordFragmentFullScreen && ((ResetPasswordFragmentFullScreen) getCurrentFragment()).isWechatLogin())
                || (getCurrentFragment() instanceof TwoFactorFragment && ((TwoFactorFragment) getCurrentFragment()).isReauthorizing());
    }

    /**
     * Handles the registration result broadcast.
     */
    @Override
    public boolean handleRegistrationResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);
        LOGGER.info("handleRegistrationResult() started", null);

        // Invoke listener on fragment that taps into Login/Register events.
        BaseAuthFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof LoginResultListener && ((LoginResultListener) currentFragment).handleRegistrationResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        // Status 1 is success. First-run prefs are set and the new user is logged in at once,
        // through OpenID if a Google token was stored, or otherwise with the stored email and
        // password.
        if (status == 1) {

            if (AutofillTest.Companion.isGroupB()) {
                Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_success");
            }
            LOGGER.info("handleRegistrationResult() success", null);
            Tracker.trackEvent("internal_android_register", "success", "registration");

            String passwordUrl = intent.getStringExtra("passwordUrl");
            LOGGER.info("setting new user to true", null);
            Evernote.setProcessing(true);
            AppPrefs.showFirstReminderExperimentAtXNotes.setValue(1);
            AppPrefs.userFirstLanding.remove();
            SharePrefsUtil.setBoolean(getApplicationContext(), "sp_home_main_tab_create_note_show_prompt", false);
            AppPrefs.promptCreateFirstTextNote.setValue(true);
            AppPrefs.promptEditFirstTextNote.setValue(true);

            // Read before regOneClick and regGoogleToken are removed. The email and password prefs
            // remain until exitActivityOnSuccessfulLogin clears them.
            String useRegEmail = AppPrefs.regAttemptedEmail.getValue();
            String usrRegAttempt = AppPrefs.regAttemptedPass.getValue();
            String openIdPayload = AppPrefs.regGoogleToken.getValue();

            AppPrefs.regOneClick.remove();
            AppPrefs.regGoogleToken.remove();
            // The set-password URL stays in prefs until exitActivityOnSuccessfulLogin moves it
            // onto the account.
            AppPrefs.regSetPasswordUrl.setValue(passwordUrl);
            AppPrefs.userInactiveNotificationSent.remove();

            try {
                String packageName = getPackageName();
                AppPrefs.registrationAppVersion.setValue("10.8.89");
            } catch (Exception ex) {
                // do nothing
            }

            if (openIdPayload != null) {
                loginOpenId(openIdPayload, true); // automatically launch exit when finished.
            } else {
                EvernoteSession.LoginCredentials credentials = new EvernoteSession.LoginCredentials();
                credentials.username = useRegEmail;
                credentials.password = usrRegAttempt;
                loginAction(credentials);
                // Tracks the sign-up as email or phone by calling validateEmail. For a phone
                // number, that call also sets msDialogMessage.
                doGaForWechatRegistration(useRegEmail);
            }
        } else {
            hideGenericProgressDialog();
            // On failure the register error dialog is shown. Then either the previous-failure flag
            // is set, or, when OpenID is required and an email is known, the Google association
            // fragment opens.
            boolean account_previous_failure = InviteUtils.isPreviousFailure(intent);
            boolean open_id_required = InviteUtils.isOpenIdRequired(intent);

            if (intent.hasExtra("email")) {
                mEmailTryingToRegister = intent.getStringExtra("email");
            }

            showRegisterError(intent.getStringExtra("error"));

            if (account_previous_failure) { // notify the register fragment that there was a previous failure.
                mHadPreviousRegistrationFailure = true;
            } else if (open_id_required) { // prompt the user to login with open id
                if (mEmailTryingToRegister != null) {
                    startOpenIdAssociation(mEmailTryingToRegister);
                }
            }
        }
        return false;
    }

    private void doGaForWechatRegistration(String useRegEmail) {
        if (validateEmail(useRegEmail)) {
            Tracker.trackEvent(
                    "account_signup",
                    "success_wechat_signup",
                    "signup_with_email",
                    null);
        } else {
            Tracker.trackEvent(
                    "account_signup",
                    "success_wechat_signup",
                    "signup_with_phone",
                    null);
        }
    }

    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(1055);
        mCurrentDialog = null;
        mShouldShowDialog = false;
    }

    @Override
    public void hideProgress() {
        hideGenericProgressDialog();
    }

    public void showProgress() {
        showGenericProgressDialog();
    }

    @Override
    public void showGenericProgressDialog() {
        boolean isShowingGenericProgress = ((mCurrentDialog != null)
                && (mCurrentDialog == 1055) && isDialogShowing(1055));

        if (!isShowingGenericProgress) {
            mCurrentDialog = 1055;
            mShouldShowDialog = true;
            betterShowDialog(1055);
        }
    }

    /**
     * Handles the login result broadcast.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        // Clears the in-flight mark as soon as any result arrives, before the outcome is known.
        mLogin.setInitialized(false);
        int status = intent.getIntExtra("status", 0);
        String err = intent.getStringExtra("error");
        LOGGER.info("handleLoginResult() started", null);
        AppPrefs.regGoogleToken.remove();
        // Smart Lock logins also skip the fragment's handler below, so this activity processes
        // their results itself.
        if (mLoggingInFromSmartLockCredentials && status == 1) {
            Tracker.trackEvent("internal_android_login", "smart_lock", "success", null);
        }

        if (AutofillTest.Companion.isGroupB()) {
            Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_login_success");
        }

        // Invoke listener on fragment that taps into Login/Register events.
        BaseAuthFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof LoginResultHandler && !mLoggingInFromSmartLockCredentials) {
            LoginResultHandler handler = (LoginResultHandler) currentFragment;
            if (handler.handleLoginResult(intent)) {
                hideGenericProgressDialog();
                return true;
            }
        }

        // Status 4 opens the two-factor fragment after merging the result's extras into this
        // activity's intent. During reauth, the fragment gets reauth true only when the result's
        // user id equals the active account's.
        if (status == 4) { // two factor support
            onShowTwoFactorFragment();
            hideGenericProgressDialog();

            // This may be a bootstrap result
            Intent localIntent = getIntent();
            localIntent.putExtras(intent.getExtras());
            setIntent(localIntent);

            Bundle bundle = new Bundle();
            if (intent.hasExtra("token_payload")) {
                bundle.putString("token_payload", intent.getStringExtra("token_payload"));
            }
            if (mReauth) {
                Account2 account = AccountUtils.accountManager().getActiveAccountOrDefault();
                if (account.isActive()) {
                    bundle.putBoolean("reauth", account.getUserId() == intent.getIntExtra("userid", 0));
                }
            }
            showFragment(TWO_FACTOR_FRAGMENT_TAG, bundle);

            // If the user is logging in as an OpenID / SSO user, we'll open the OpenID association screen to continue.
        } else if (status == 5) { // sso support
            hideGenericProgressDialog();
            BootstrapManager.getInstance().setPreloaded(true);
            // This may be a bootstrap result
            Intent localIntent = getIntent();
            localIntent.putExtras(intent.getExtras());
            setIntent(localIntent);
            showFragment(SSO_FRAGMENT_TAG);
        } else if (status == 1) {
            // Success goes through handleLoginAfterWechatBinding, which may bind a WeChat or CTDID
            // account before calling handleLoginSuccess.
            handleLoginAfterWechatBinding(intent);
        } else if (getString(R.string.sso_associate_desc).equals(err)) {
            // Errors are recognised by equality with string resources. The SSO association error
            // carries the email in the extra named extra.
            String email = intent.getStringExtra("extra");
            // first start the association activity
            startOpenIdAssociation(email);
            hideGenericProgressDialog();
        } else if (getString(R.string.sso_authentication_required).equals(err)) {
            // Every credential in the result, plus the service host, goes to SSOBobActivity
            // started with request code 1204. onActivityResult passes that result on to the
            // current fragment.
            Bundle bundle = intent.getExtras();
            String login = bundle.getString("username");
            String password = bundle.getString("password");
            String token = bundle.getString("token_payload");
            String bobAuthToken = bundle.getString("bob_auth_token");
            String wechatToken = bundle.getString("wechat_auth_token");
            String cmicAuthToken = bundle.getString("cmic_auth_token");
            Intent ssoBobIntent = new Intent(this, SSOBobActivity.class);
            ssoBobIntent.putExtra("username", login);
            ssoBobIntent.putExtra("password", password);
            ssoBobIntent.putExtra("token_payload", token);
            ssoBobIntent.putExtra("bob_auth_token", bobAuthToken);
            ssoBobIntent.putExtra("wechat_auth_token", wechatToken);
            ssoBobIntent.putExtra("cmic_auth_token", cmicAuthToken);
            ssoBobIntent.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
            startActivityForResult(ssoBobIntent, 1204);
            hideGenericProgressDialog();
        } else {
            hideGenericProgressDialog();
            if (!mDontShowErrorsForLogin) {
                showLoginError(err);
            } else {
                mDontShowErrorsForLogin = false;
            }
            // Invalid username, invalid password or an unsupported version stop auto retry and
            // drop the set-password URL. Any other error, including null, leaves auto retry on for
            // the next onResume.
            if (err != null
                    && (getString(R.string.invalid_username).equals(err)
                    || getString(R.string.invalid_password).equals(err)
                    || getString(R.string.version_unsupported_dlg).equals(err))) {
                AppPrefs.regSetPasswordUrl.remove();
                AppPrefs.loginAutoRetry.remove();
            } else {
                // For other errors, it is safe to auto retry login when
                // the user resumes LandingActivity
                AppPrefs.loginAutoRetry.setValue(true);
            }
        }
        return false;
    }

    /**
     * Hook for the profile-selection-changed broadcast, empty here.
     */
    protected void onActionBootstrapProfileSelectionChanged() {

    }

    /**
     * Hook for the code from ACTION_AFTER_GET_WECHAT_CODE. The code is null when the WECHAT_CODE
     * extra is absent.
     */
    protected void onWechatCodeReturned(String wxCode) {

    }

    public void onShowTwoFactorFragment() {
        // Override to take other actions related to showing the 2fa fragment.
    }

    /**
     * The text stays in msDialogMessage, where buildDialog reads it when creating dialog 977.
     */
    public void showLoginError(String err) {
        msDialogMessage = err;
        LOGGER.debug("showLoginError(): showing LOGIN_ERROR dialog", null);
        showDialogIfPossible(977);
    }

    public void showRegisterError(String err) {
        msDialogMessage = err;
        LOGGER.debug("showRegisterError() launching REGISTRATION_ERROR dialog", null);
        showDialogIfPossible(1052);
    }

    /**
     * While finishing, the dialog is only queued for onResume; otherwise it is shown now. Either
     * way it becomes mCurrentDialog.
     */
    private void showDialogIfPossible(int dialog) {
        mCurrentDialog = dialog;
        if (!isFinishing()) {
            betterShowDialog(dialog);
        } else {
            mShouldShowDialog = true;
        }
    }

    /**
     * Handles the registration urls result broadcast.
     */
    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);
        LOGGER.info("handleRegistrationUrlsResult() started", null);

        BaseAuthFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof LoginResultListener) {
            LoginResultListener cast = (LoginResultListener) currentFragment;
            if (cast.handleRegistrationUrlsResult(intent)) {
                hideGenericProgressDialog();
                return true;
            }
        }

        if (status == 1) {
            LOGGER.info("handleRegistrationUrlsResult() status: success", null);
            // COMPAT: Only do auto reg if service is up to date
            if ("1".equals(intent.getStringExtra("client_version"))) {
                register(intent.getStringExtra("register_url"));
            } else {
                // Old version, guide user to use web view
                hideGenericProgressDialog();
                String url = "https://" + BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost();
                String code = Constants.registrationCode;
                url += "/Registration.action?code=" + Constants.registrationCode;
                startActivity(WebActivity.createUriIntent(this, Uri.parse(url)));
            }
        } else {
            hideGenericProgressDialog();
            LOGGER.debug("handleRegistrationUrlsResult() launching REGISTRATION_ERROR dialog", null);
            msDialogMessage = intent.getStringExtra("error");
            mCurrentDialog = 1052;
            betterShowDialog(1052);
            Tracker.trackEvent("internal_android_register", "failure", "registrationUrls", 0L);
        }
        return false;
    }

    @Override
    public boolean handleCaptchaResult(Intent intent) {
        BaseAuthFragment currentFragment = getCurrentFragment();
        return currentFragment instanceof CaptchaResultListener
                && ((CaptchaResultListener) currentFragment).handleCaptchaResult(intent);
    }

    @Override
    public void resetPasswordAction(String username, String email) {
        mLogin.setStopped(true);
        mLogin.setDirty(false);
        Tracker.trackEvent("internal_android_show", getGAName(), "/reset_password", 0L);
        Intent intent = new Intent("com.obnevio.action.RESET_PASSWORD");
        intent.putExtra("username", username);
        intent.putExtra("email", email);
        AccountUtils.accountManager().putAccountExtra(intent, AccountUtils.accountManager().getActiveAccountOrDefault());
        EvernoteService.enqueueJob(intent);
        mCurrentDialog = 1651;
        mShouldShowDialog = true;
        betterShowDialog(1651);
    }

    @Override
    public boolean launchResetPasswordWebActivity(String serviceUrl, String emailValue, int activityRequestCode) {
        try {
            Intent intent = WebActivity.createUriIntent(this, Uri.parse(
                    serviceUrl + "/Login.action"
                            + "?username=" + URLEncoder.encode(emailValue, "UTF-8")
                            + "&targetUrl=" + URLEncoder.encode("/ChangePassword.action?v1=true", "UTF-8")));
            startActivityForResult(intent, activityRequestCode);
            return true;
        } catch (Exception ex) {
            LOGGER.error("launchResetPasswordWebActivity()", ex);
            return false;
        }
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 with RESULT_OK counts as a finished web password change, and
            // notifications 4 and 14 are cancelled.
            case 1:
                // Assume that a successful result means that the user completed
                // a successful password change in the web interface.
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("onActivityResult()::came back from webview with successful password change", null);
                    Tracker.trackEvent("internal_android_show", getGAName(), "/BckWVEnterPassword", 0L);
                    DisplayUtil.getNotificationManager(getApplicationContext()).cancel(4);
                    DisplayUtil.getNotificationManager(getApplicationContext()).cancel(14);
                }
                break;
            // The chosen Smart Lock credential is logged in with dontShowErrors true, and the
            // result is not forwarded to the fragment.
            case RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK:
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    onCredentialRetrieved(credential, true);
                }
                return;
            // Returning from REQUEST_CODE_QA always refetches bootstrap info, without the
            // shouldSkipBootstrap check that getBootstrapInfo makes.
            case REQUEST_CODE_QA:
                Intent intent = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
                EvernoteService.enqueueJob(intent);
                mBootstrapLoading = true;
                refreshToolbar();
                break;
            default:
                break;
        }

        // Every other result, including code 1, also reaches the current fragment.
        Fragment frag = getCurrentFragment();
        if (frag == null) {
            return;
        }

        frag.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Enables hosted Fragments to show/hide themselves.
     */
    @Override
    public boolean showFragment(String tag) {
        return showFragment(tag, null);
    }

    /**
     * A null tag counts as success with nothing shown, which lets onResume pass mFragmentToShow
     * without checking it. While paused the tag is stored, replacing any earlier one, and true is
     * returned.
     */
    public boolean showFragment(@Nullable String tag, @Nullable Bundle params) {
        if (tag == null) {
            return true;
        }

        if (mIsPaused) {
            mFragmentToShow = tag;
            return true;
        }
        mFragmentToShow = null;

        BaseAuthFragment fragment = null;

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        switch (tag) {
            // The SSO fragment is added to R.id.root rather than shown as a dialog. A current
            // fragment showing a dialog and any Google SSO fragment are dismissed first, and the
            // commit allows state loss. The method returns here after hiding the keyboard.
            case SSO_FRAGMENT_TAG:
                fragment = new AskSSOFragment();

                fragment.setFullScreen(true);
                BaseAuthFragment currentFragment = getCurrentFragment();
                if (currentFragment != null && currentFragment.isShowingDialog()) {
                    LOGGER.debug("showFragment(): SSO_FRAGMENT_TAG:" + mCurrentFragment, null);
                    mCurrentFragment.dismiss();
                    mCurrentFragment = null;
                }
                Fragment fragment1 = mFragmentManager.findFragmentByTag(SSO_FRAGMENT_TAG_GOOGLE);
                if (fragment1 instanceof SSOLoginFragment) {
                    SSOLoginFragment fragmentWithProgress = (SSOLoginFragment) fragment1;
                    fragmentWithProgress.dismiss();
                }
                findViewById(R.id.root).bringToFront();
                ft.add(R.id.root, fragment, tag);
                ft.addToBackStack(tag);
                ft.commitAllowingStateLoss();
                mInputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            case SSO_FRAGMENT_TAG_GOOGLE:
                fragment = new SSOLoginFragment();
                break;
            case TWO_FACTOR_FRAGMENT_TAG:
                fragment = new TwoFactorFragment();
                ((TwoFactorFragment) fragment).setReauthorizing(isDoingWechatLogin());
                break;
            case PASSWORD_HELP_FRAGMENT_TAG:
                fragment = new PasswordHelpFragment();
                break;
            case RESET_FRAGMENT_TAG:
                fragment = new ResetPasswordFragmentFullScreen();
                ((ResetPasswordFragmentFullScreen) fragment).setWechatLogin(isDoingWechatLogin());
                break;
            case CAPTCHA_FRAGMENT_TAG:
                fragment = new CaptchaFragment();
                break;
            case MOBILE_RESET_VERIFY_TAG:
                fragment = new MobileResetVerifyFragment();
                break;
            // Unknown tags, including LOGIN_FRAGMENT_TAG, MOBILE_RESET_PWD_TAG and
            // MOBILE_RESET_FINAL_TAG, create nothing and return false.
            default:
                break;
        }

        if (fragment != null) {
            if (params != null) {
                fragment.setArguments(params);
            }
            ft.addToBackStack(tag);
            // Reset-password and Google SSO fragments are not set full-screen here; every other
            // fragment is.
            if (!(fragment instanceof ResetPasswordFragmentFullScreen) && !(fragment instanceof SSOLoginFragment)) {
                fragment.setFullScreen(true);
            }
            // The transaction already holds addToBackStack(tag), which the back-stack listener in
            // init uses to find this fragment again.
            fragment.show(ft, tag);
            return true;
        }

        return false;
    }

    @Override
    public boolean showErrorIfNoNetwork(int dialogType) {
        if (DisplayUtils.isNetworkUnreachable(this)) {
            LOGGER.debug("startAutoRegistration(): network unreachable, launching REGISTRATION_ERROR dialog", null);
            msDialogMessage = getString(R.string.network_is_unreachable);
            mCurrentDialog = dialogType;
            betterShowDialog(dialogType);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        LOGGER.debug("onResume()", null);
        super.onResume();
        mIsPaused = false;

        // Configured with no active account means a logout has completed. The logout path starts
        // MainActivity and finishes, and the rest of onResume is skipped.
        if (BootstrapManager.getInstance().isConfigured()
                && !AccountUtils.accountManager().hasActiveAccount()) {
            handleLogoutResult(new Intent());
            mCanUseSmartLock = false;
            return;
        }

        // Preloaded, set on an SSO result, also skips the rest, including any queued dialog.
        if (BootstrapManager.getInstance().isPreloaded()) {
            mCanUseSmartLock = false;
            return;
        }

        // A dialog marked pending is shown once, and the mark is cleared.
        if (mShouldShowDialog && mCurrentDialog != null) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }

        // Check if we need to prompt the user to begin a login sync
        if (!mLogin.isSyncPending() && !mLogin.isInitialized()) {
            // With no login or sync in flight, a paused login with auto retry on is resent from
            // the stored credentials. Otherwise progress is hidden, unless bootstrap is loading
            // during messaging onboarding or a WeChat login is loading.
            if (mLogin.isPaused() && AppPrefs.loginAutoRetry.getValue()) {
                LOGGER.info("onResume() login continuing", null);
                EvernoteSession.LoginCredentials login = new EvernoteSession.LoginCredentials();
                login.username = AppPrefs.loginAttemptedUser.getValue();
                login.password = AppPrefs.loginAttemptedPass.getValue();
                mCanUseSmartLock = false;
                loginAction(login);

            } else if ((!mBootstrapLoading || !isMessagingOnboarding()) && !mWechatLoginLoading) {
                hideGenericProgressDialog();
            }

            mWechatLoginLoading = false;
        }

        // A non-null SD-card status shows dialog 829 when it equals the checking text, or dialog
        // 826 otherwise. onStop removes both.
        String status = SdCardUtil.getSdCardStatus(this);
        if (status != null) {
            if (status.equals(getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=829", null);
                betterShowDialog(829);
            } else {
                LOGGER.debug("showing Dialog=826", null);
                betterShowDialog(826);
            }
        }

        // Replays a tag deferred while paused. mIsPaused is already false, so the fragment is
        // shown now.
        showFragment(mFragmentToShow);

        handleChinaDataRestriction();
        // Smart Lock becomes usable only after a full resume.
        mCanUseSmartLock = true;
    }

    protected boolean isMessagingOnboarding() {
        return false;
    }

    @Override
    public void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        LOGGER.debug("onStop()", null);
        super.onStop();
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.warn("onNewIntent - called; an intent tried to start another LandingActivity while we were already showing one", null);
    }

    /**
     * Called when the logout has completed.
     */
    public boolean handleLogoutResult(Intent intent) {
        BootstrapManager.getInstance().setConfigured(false);
        betterRemoveDialog(981);
        mCurrentDialog = null; // clear any queued up dialog
        mShouldShowDialog = false;
        DisplayUtil.getNotificationManager(getApplicationContext()).cancel(4);
        DisplayUtil.getNotificationManager(getApplicationContext()).cancel(14);
        cleanup();
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return false;
    }

    /**
     * Opens the Google SSO fragment with the email under KEY_EMAIL.
     */
    public void startOpenIdAssociation(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_EMAIL", email);
        showFragment(SSO_FRAGMENT_TAG_GOOGLE, bundle);
    }

    /**
     * Listen to Connection Events for the Google Smart Lock Api Service.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connecting alone requests nothing; loadCredentialsFromSmartLock still applies its own
        // checks.
        LOGGER.debug("Smart Lock: onConnected", null);
        loadCredentialsFromSmartLock();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGGER.debug("Connection to Smart Lock service failed.", null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            // Reconnect failures are only logged.
            mSmartLockClient.reconnect();
        } catch (Exception e) {
            LOGGER.error("onConnectionSuspended() error reconnecting", e);
        }
    }

    /**
     * Use Credentials API to retrieve saved email and password to autofill initial bootstrap request.
     */
    private void loadCredentialsFromSmartLock() {

        // Requests at most once per activity lifetime, and only when connected, resumed, allowed
        // by mCanUseSmartLock and not in offline mode.
        if (mTriedSmartLock || !mSmartLockClient.isConnected() || !mCanUseSmartLock || mIsPaused || BootstrapManager.getInstance().isOfflineMode()) {
            if (mTriedSmartLock) {
                LOGGER.debug("Already tried in the current lifecycle of this Activity.", null);
            }
            if (!mSmartLockClient.isConnected()) {
                LOGGER.debug("Not connected to Smart Lock yet", null);
            }
            if (!mCanUseSmartLock) {
                LOGGER.debug("Not a flow where we can use Smart Lock", null);
            }
            return;
        }

        // Marked as tried before the request, so a reconnect and a second onConnected do not
        // request again.
        mTriedSmartLock = true;

        CredentialRequest.Builder bob = new CredentialRequest.Builder();
        bob.setPasswordLoginSupported(true);
        CredentialRequest request = bob.build();
        LOGGER.debug("requesting against CredentialsApi", null);
        CredentialsApi credentialsApi = Auth.CredentialsApi;
        credentialsApi.request(mSmartLockClient, request).setResultCallback(new ResultCallback<CredentialRequestResult>() {
            @Override
            public void onResult(@NonNull CredentialRequestResult result) {
                CredentialRequestResult cr = result;
                // A returned credential is logged in with dontShowErrors false. A failure with a
                // resolution opens the resolution screen, whose result returns as
                // RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK.
                if (cr.getStatus().isSuccess()) {
                    LOGGER.debug("CredentialsApi callback -- success!", null);
                    onCredentialRetrieved(cr.getCredential(), false);

                } else {
                    LOGGER.debug("CredentialsApi callback -- failure.", null);
                    resolveResult(cr.getStatus(), RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK);
                }
            }
        });
    }

    /**
     * Uses the credential id as the username. mDontShowErrorsForLogin becomes the negation of the
     * argument, so the direct path (false) suppresses the first error dialog and the resolution
     * path (true) shows it.
     */
    protected void onCredentialRetrieved(Credential credential, boolean dontShowErrors) {
        LOGGER.debug("Credential Retrieved: " + credential.getId(), null);
        EvernoteSession.LoginCredentials credentials = new EvernoteSession.LoginCredentials();
        credentials.username = credential.getId();
        credentials.password = credential.getPassword();

        mLoggingInFromSmartLockCredentials = true;
        mDontShowErrorsForLogin = !dontShowErrors;
        loginAction(credentials);
    }

    /**
     * Resolves a Smart Lock API Result.
     *
     * @param status the status to resolve
     */
    protected void resolveResult(Status status, int requestCode) {
        LOGGER.debug("Resolving: " + status, null);
        // Resolves only when the status has a resolution and a status code other than 4; anything
        // else is just logged.
        if (status.hasResolution() && status.getStatusCode() != 4) {
            LOGGER.debug("STATUS: RESOLVING", null);
            try {
                status.startResolutionForResult(this, requestCode);
            } catch (IntentSender.SendIntentException e) {
                LOGGER.debug("STATUS: Failed to send resolution.", e);
            }
        } else {
            LOGGER.debug("STATUS: FAIL", null);
        }
    }

    /**
     * Notifies registration fragment handlers that the BE result just returned.
     */
    public void handleBootstrapResult(Intent intent) {
        // The loading flag is cleared even when the activity has already exited, and then it
        // returns.
        mBootstrapLoading = false;
        LOGGER.debug("handleBootstrapResult()", null);
        if (mbIsExited) {
            return;
        }

        BaseAuthFragment currentFragment = getCurrentFragment();

        // If we have a valid result, then broadcast it upward to the fragment that's being refreshed.
        if (intent != null && 1 == intent.getIntExtra("status", 0)) {
            LOGGER.debug("handleBootstrapResult() was successful", null);
            BootstrapSession.BootstrapInfoResult res = BootstrapManager.getInstance().getBootstrapWrapper();
            if (res != null) {
                LOGGER.debug("handleBootstrapResult() reading data from wrapper", null);
                ActivityEvent bootstrapInfo = res.getProfileInfo();
                if (bootstrapInfo != null) {
                    if (bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 0) {
                        mBootstrapError = null;
                        mUsedAccountEmails = "";
                        if (currentFragment != null && !currentFragment.isRemoving()) {
                            LOGGER.debug("bootstrapInfoReceived call on fragment:" + currentFragment, null);
                            currentFragment.onBootstrapInfoReceived(bootstrapInfo);
                            refreshToolbar();
                        }

                        // Download promotions on a background thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                PromoUtil promoUtil = new PromoUtil();
                                promoUtil.downloadNewPromos2(LandingActivity.this.getAccount(), LandingActivity.this, false);
                            }
                        };
                        thread.start();
                        return;
                    }
                }
            }
        }

        // The error text depends on network reachability. It is kept in mBootstrapError for
        // fragments that ask later through getBootstrapError.
        if (DisplayUtils.isNetworkUnreachable(getApplicationContext())) {
            mBootstrapError = getString(R.string.contacting_server_failed_network);
        } else {
            mBootstrapError = getString(R.string.contacting_server_failed);
        }
        if (currentFragment != null) {
            currentFragment.showBootstrapError(mBootstrapError);
        }

        refreshToolbar();
    }

    /**
     * Handles the result of a password reset request.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        // Clears the reset dialog, any queued dialog and the stopped flag before the fragment sees
        // the result. If the fragment declines, status 1 shows a success snackbar and anything
        // else shows the error text.
        betterRemoveDialog(1651);
        mCurrentDialog = null; // clear any queued up dialog
        mShouldShowDialog = false;
        mLogin.setStopped(false);
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof ResetPasswordResultHandler
                && ((ResetPasswordResultHandler) fragment).handleResetPasswordResult(intent)) {
            return true;
        }

        Bundle bundle = intent.getExtras();
        int status = bundle.getInt("status", 0);
        if (status == 1) {
            SnackbarUtil.showViewSnackbar(getRootView(), R.string.password_reset_success, 0);
        } else {
            SnackbarUtil.showSnackbarWithAction(getRootView(), bundle.getString("error"), null, null, 0);
        }
        return false;
    }

    private void handleChinaDataRestriction() {
        if (LocaleUtil.isChinaDataRestricted(this)) {
            betterShowDialog(DLG_CHINA_NETWORK_DIALOG);
        }
    }

    /**
     * When messaging onboarding applies, exit waits for a message sync, with mInviteThreadReceiver
     * running on the worker handler until MESSAGE_SYNC_DONE arrives. Otherwise it exits at once.
     * Push configuration and the pending sub-app URI cleanup run in both cases.
     */
    protected void handleFinishLoginSuccess() {
        boolean mShouldMessageAfterLogin = MessagingHelper.shouldMessageAfterLogin(this);
        if (mShouldMessageAfterLogin) {
            // Part of the message onboarding process is to wait for message threads to download
            // and potentially open an existing thread for the user.
            MessageInviteInfo info = mInviteInfo = new MessageInviteInfo();
            String deferredAppLinkPlatform = BuildInfo.getInstance(this).getPlatform();
            Map<String, String> extras;
            String threadIdStr;
            // The thread id comes from the referral tid parameter, used only when the
            // deferred-link platform is android; otherwise it is -1.
            if (!TextUtils.isEmpty(deferredAppLinkPlatform) &&
                    deferredAppLinkPlatform.equals("android")
                    && (extras = ReferralTrackingReceiver.getReferralParams(this)) != null
                    && !TextUtils.isEmpty(threadIdStr = extras.get("tid"))) {
                // The thread id comes from the deferred app link parameters.
                try {
                    // A tid that is not a number falls back to -1.
                    info.mThreadId = Long.parseLong(threadIdStr);
                } catch (NumberFormatException e) {
                    info.mThreadId = -1L;
                }
            } else {
                info.mThreadId = -1L;
            }
            IntentFilter filter = new IntentFilter("com.obnevio.action.MESSAGE_SYNC_DONE");
            registerReceiver(mInviteThreadReceiver, filter, null, mWorkerHandler);
            MessageSyncService.startSync(AccountUtils.accountManager().getActiveAccountOrDefault());
        } else {
            exitActivityOnSuccessfulLogin();
        }

        PushNotificationConfigHelper.configure(this);

        SubAppRouter.INSTANCE.clearPendingUriSoon();
    }

    /**
     * Starts the invited-user tutorial and attaches mInviteInfo to the preserved intent when both
     * exist. It then exits as after any login and fades out.
     */
    protected void handleInviteThreadReceived() {
        TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.TutorialType.MessagingInvitedNewUser);
        Intent preservedIntent = null;
        getIntent().setExtrasClassLoader(getClassLoader());
        preservedIntent = (Intent) getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (preservedIntent != null && mInviteInfo != null) {
            preservedIntent.setExtrasClassLoader(getClassLoader());
            preservedIntent.putExtra("MSG_INVITE_INFO_EXTRA", mInviteInfo);
        }

        exitActivityOnSuccessfulLogin();

        // animates with a fade out
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    /**
     * Checks the stored thread id against the message-thread provider and resets it to -1 when no
     * row matches. It then hands off to the UI thread and unregisters itself, so it acts once.
     */
    protected final BroadcastReceiver mInviteThreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("InviteThreadReceiver onReceive() called", null);
            Cursor cursor = null;

            if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
                LOGGER.debug("got MESSAGE_SYNC_DONE", null);
                try {
                    // An id of -1 skips the query.
                    if (mInviteInfo != null && mInviteInfo.mThreadId > -1L) {
                        // check that the thread with that thread ID exists.
                        cursor = AccountUtils.defaultAccount()
                                .getProviderClient()
                                .query(EvernoteContract.MessageThreads.CONTENT_URI,
                                new String[]{"message_thread_id"},
                                "message_thread_id=?",
                                new String[]{String.valueOf(mInviteInfo.mThreadId)}, null);

                        if (cursor == null || !cursor.moveToFirst()) {
                            // couldn't find the thread but that's ok
                            mInviteInfo.mThreadId = -1L;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleInviteThreadReceived();
                        }
                    });

                    try {
                        unregisterReceiver(mInviteThreadReceiver);
                    } catch (Exception e) {
                        // already unregistered
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };

    /**
     * Empty here. An override must call the callback, because the WeChat branch hides progress and
     * continues the login only inside it.
     */
    protected void bindAccountWithWechat(final JsonCallback calllback) {
    }

    /**
     * Empty here. An override must call the callback, because the CTDID branch hides progress and
     * continues the login only inside it.
     */
    protected void bindAccountWithCTDID(final JsonCallback calllback) {

    }

    /**
     * Called once a login succeeds, with whether the credentials came from Smart Lock.
     */
    protected abstract void handleLoginSuccess(Account2 account, boolean loginFromSmartlockCredentials);

    private void handleLoginAfterWechatBinding(Intent result) {
        AccountManager2 accountManager = AccountUtils.accountManager();
        // The account named in the result intent wins; otherwise the active or default account is
        // used.
        Account2 account = accountManager.getAccountFromIntent(result);
        if (account == null) {
            account = accountManager.getActiveAccountOrDefault();
        }

        if (isDoingWechatLogin()) {
            // LandingActivityV7.loginResultCode 1026 with LoginFragment.skipWechatBinding set
            // skips binding once and resets that flag. Otherwise binding runs: code 200 or any
            // code except BIND_BINDED_TO_ANOTHER_ACCOUNT continues the login, and that code opens
            // dialog 1063.
            if (LandingActivityV7.loginResultCode == 1026 && LoginFragment.skipWechatBinding) {
                LoginFragment.skipWechatBinding = false;
                handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
            } else {
                Account2 finalAccount = account;
                bindAccountWithWechat(new JsonCallback() {
                    @Override
                    public void onResult(JSONObject json) {
                        hideGenericProgressDialog();

                        int code = json.optInt("code");
                        if (code == 200) {
                            Tracker.trackEvent("account_login", "wechat_login", "success_login_to_connect", null);

                            setAccount(finalAccount, false);
                            handleLoginSuccess(finalAccount, mLoggingInFromSmartLockCredentials);
                        } else if (code == BIND_BINDED_TO_ANOTHER_ACCOUNT) {
                            betterShowDialog(1063);

                        } else {
                            setAccount(finalAccount, false);
                            handleLoginSuccess(finalAccount, mLoggingInFromSmartLockCredentials);
                        }
                    }
                });
            }
        } else if (isDoingCtdidLogin()) {
            Account2 finalAccount1 = account;
            bindAccountWithCTDID(new JsonCallback() {
                @Override
                public void onResult(JSONObject json) {
                    hideGenericProgressDialog();
                    int code = json.optInt("code");
                    if (code == 200) {
                        setAccount(finalAccount1, false);
                        handleLoginSuccess(finalAccount1, mLoggingInFromSmartLockCredentials);
                    } else if (code == BIND_BINDED_TO_ANOTHER_ACCOUNT) {
                        betterShowDialog(1063);
                    } else {
                        setAccount(finalAccount1, false);
                        handleLoginSuccess(finalAccount1, mLoggingInFromSmartLockCredentials);
                    }
                }
            });

        } else {
            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
        }
    }

    public boolean validateEmail(String email) {
        boolean isValid = false;
        String error = getString(R.string.cant_register);

        if (TextUtils.isEmpty(email)) {
            error = getString(R.string.email_required);
        } else if (email.length() < 6) {
            error = mPlurr.format(R.string.plural_email_too_short, "N", Integer.toString(6));
        } else if (email.length() > 255) {
            error = mPlurr.format(R.string.plural_email_too_long, "N", Integer.toString(255));
        } else if (!email.matches("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$")) {
            error = getString(R.string.invalid_email);
        } else {
            isValid = true;
        }

        if (!isValid) {
            // On failure the message goes to msDialogMessage, and to a registration fragment's
            // errorMessage; no dialog is shown here.
            updateErrorDialogForEmailValidationFailure(error);
        }

        return isValid;
    }

    private void updateErrorDialogForEmailValidationFailure(String error) {
        msDialogMessage = error;
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof RegistrationFragment) {
            ((RegistrationFragment) fragment).errorMessage = error;
        }
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        // Any autofill event sets the flag, whatever the number of values.
        LOGGER.debug("onAutofill(): " + values.size(), null);
        mAutofilledEmail = true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getGAName() {
        return "LandingActivity";
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    /**
     * The Receiver that handles Bootstrap and Login data.
     */
    private class LandingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obnevio.action.GET_REGISTRATION_URLS_RESULT".equals(action)) {
                handleRegistrationUrlsResult(intent);
            } else if ("com.obnevio.action.REGISTER_RESULT".equals(action)) {
                handleRegistrationResult(intent);
            } else if ("com.obnevio.action.LOGIN_RESULT".equals(action)) {
                handleLoginResult(intent);
            } else if ("com.obnevio.action.LOGOUT_DONE.V2".equals(action)) {
                handleLogoutResult(intent);
            } else if ("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT".equals(action)) {
                handleBootstrapResult(intent);
            } else if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(action)) {
                handleResetPasswordResult(intent);
            } else if ("com.obnevio.action.GET_CAPTCHA_RESULT".equals(action)) {
                handleCaptchaResult(intent);
            } else if (Intent.ACTION_UMS_CONNECTED.equals(action)) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(action)) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (SdCardUtil.isSdCardEvent(intent)) { // sd card state changed
                betterRemoveDialog(829);
                betterShowDialog(826);
            } else if ("com.obnevio.action.INSTALL_REFERRER".equals(action)) {
                LOGGER.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast received", null);
            } else if ("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED".equals(action)) {
                onActionBootstrapProfileSelectionChanged();
            } else if ("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE".equals(action)) {
                String code = intent.getStringExtra("WECHAT_CODE");
                onWechatCodeReturned(code);
            }
        }
    }
}
