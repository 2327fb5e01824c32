/*
 * Runs the PIN lock screen in one of three modes read from the launching intent: verify,
 * non-blocking verify, or setting up a new PIN that must be typed twice. Digits from the on-screen
 * pad land in four one-digit TextViews, and each field's PasswordTextWatcher forwards its digit to
 * handleKeyEvent. That method records the digit, masks the previous field and, on the fourth
 * digit, calls handlePinEnter. After more than ten wrong PINs, or when a locked state was
 * persisted earlier, the pad is replaced by a password form whose re-authentication result arrives
 * by broadcast in handleLoginResult and, on success, turns the PIN lock off. A retained
 * FingerprintFragment supplies biometric results that unlock just as a correct PIN does, while
 * static fields track the current instance, a widget launch and the last cancel time across
 * instances.
 */
package com.evernote.ui.pinlock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.sharing.SharingUtilsKt;
import com.evernote.android.state.State;
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator;
import com.evernote.client.Account2;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.AppPrefs;
import com.evernote.MiscUtils;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.AskSSOActivity;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LoginResultHandler;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.ui.landing.ResetPasswordResultHandler;
import com.evernote.ui.landing.TwoFactorFragment;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.TabletUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SessionManager;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil2;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.R;
import com.obnevio.privacy.PrivacyPolicy;

import app.biometric.BiometricSession;
import app.component.ComponentResolver;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import com.evernote.lifecycle.LifecycleTransformers;

import logging2.Logger2;

import io.reactivex.internal.functions.Functions;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * Activity used by the pin lock process as lock screen,
 * for users to enter pin to verify/unlock/create pin, etc.
 */
public class PinLockActivity extends LandingActivity {

    public static class Extra {

        /**
         * MODE_SETUP asks for a new PIN twice, and both verify modes check the stored PIN. In
         * handleCancelOrBackPressed, only the non-blocking mode without a widget launch can cancel
         * without broadcasting the failed-passcode action.
         */
        public static final int MODE_VERIFY = 0;
        public static final int MODE_VERIFY_NONBLOCKING = 1;
        public static final int MODE_SETUP = 2;

        public static final String MODE = "MODE";

        /**
         * When true, cancelling ends the whole task through finishAffinity rather than only this
         * activity.
         */
        public static final String LAUNCHED_FROM_CAMERA = "LAUNCHED_FROM_CAMERA";

        public static final String RESULT_PINLOCK_DEACTIVATED = "RESULT_PINLOCK_DEACTIVATED";
    }

    /**
     * Keys for the entry state that onSaveInstanceState writes and restoreFromSavedInstanceState
     * reads; the two setup keys are only read back in MODE_SETUP.
     */
    private static final String SI_INTERNAL_MODE = "SI_INTERNAL_MODE";
    private static final String SI_INITIAL_PIN = "SI_INITIAL_PIN";

    private static final String SI_PIN1 = "SI_PIN1";
    private static final String SI_PIN2 = "SI_PIN2";
    private static final String SI_PIN3 = "SI_PIN3";
    private static final String SI_PIN4 = "SI_PIN4";

    private static final String SI_IS_AUTHENTICATING = "SI_IS_AUTHENTICATING";

    /**
     * Used as both back-stack entry name and fragment tag in showFragment, which is what lets the
     * back-stack listener in init find the fragment by the entry name.
     */
    private static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    private static final String PASSWORD_RESET = "PASSWORD_RESET";

    /**
     * Bullet that replaces a digit once the next digit has been typed.
     */
    private static final String SECURITY_SYMBOL = "\u2022";
    /**
     * Request code used by launch when the caller is an Activity, so that caller's
     * onActivityResult receives this screen's result.
     */
    public static final int PIN_LOCK_ACTIVITY_REQUEST_CODE = 33200;

    protected static final String GA_NAME = "PinLockActivity";

    /**
     * Injected in onCreate before init runs, because init already calls canUseFingerprint, which
     * reads it.
     */
    @VisibleForTesting
    @Inject
    public BiometricAuthenticator mBiometricsAuthenticator;
    /**
     * The fingerprint error that caused the fingerprint auth
     * to stop working permanently.
     */
    @State
    CharSequence mFingerPrintError;
    /**
     * Whether a non-recoverable fingerprint error went off
     */
    @State
    boolean mFingerprintFailedPermanently;
    /**
     * Whether the pin pad is locked, so the password is required.
     */
    private boolean mIsPinPadLocked = false;
    private Button mLockOutForgotPasswordButton;
    private RelativeLayout mNumpadLyt;
    private ImageView mEvernoteLogo;
    private ImageView mLockOutLogo;
    private View mPinLyt;
    private View mLockOutLogoHeaderTextViewContainerView;
    private View mLogoHeaderTextViewContainerView;
    private View mPinLayoutInnerRootView;
    protected EditText mPassword;
    protected TextView mPin1;
    protected TextView mPin2;
    protected TextView mPin3;
    protected TextView mPin4;
    protected TextView mTitleMsg;
    protected TextView mSubTitleMsg;
    /**
     * Digits 0 to 9 for the four PIN positions; -1 means the position is empty, and isPinEntered
     * needs all four set.
     */
    private int mPinText1 = -1;
    private int mPinText2 = -1;
    private int mPinText3 = -1;
    private int mPinText4 = -1;
    /**
     * One of the modes in Extra
     */
    private int mMode = Extra.MODE_VERIFY;
    /**
     * Title resource shown when no transient message is up; handleKeyEvent and
     * mChangeTitleRunnable put it back after an error text, and lockPinPad and
     * showFingerprintError replace it.
     */
    protected int mInitialTitleRes = -1;
    /**
     * Used to track if the activity was launched from the widget.
     * It is used in conjunction with mode (see {@link #mMode} ).
     */
    private static boolean sLaunchedFromWidget = false;

    private boolean mLaunchedFromCamera = false;

    /**
     * The most recently created instance. onCreate finishes an older one still open, and finish
     * clears this only while it points at the finishing instance, so a later finish of an older
     * instance cannot unset a newer one.
     */
    protected static PinLockActivity sCurrentPinLockActivity = null;

    protected FragmentManager mFragmentManager;
    protected View mPinLockOutView;
    protected TextView mLockOutLandscapeHeaderTextView;
    protected TextView mLockOutHeaderTextView;
    protected Button mLockOutSignInButton;
    private BaseAuthFragment mFragment;
    /**
     * Name of a fragment requested while paused; onResume passes it to showFragment, which clears
     * it once shown.
     */
    private String mFragmentToShow;
    private BroadcastReceiver mLoginBroadcastReceiver;

    protected boolean mIsPaused;
    private List<TextView> mDisplayEntryList;
    /**
     * True while a password re-authentication request is outstanding; it is saved across
     * recreation so init can show the progress dialog again.
     */
    protected boolean mIsAuthenticating;
    protected Dialog mProgressDialog;
    /**
     * The what value of the delayed message that gives up waiting for a re-authentication result
     * after 20000 ms.
     */
    protected int MSG_ABORT_PROGRESS = 1;
    /**
     * Besides the abort message, this handler also runs the title-reset and delayed runnables
     * posted elsewhere in the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ABORT_PROGRESS) {
                try {
                    // Any error from dismissing is swallowed so the dialog reference and
                    // mIsAuthenticating are still reset below, letting a new sign-in start.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // ignore
                }
                mProgressDialog = null;
                mIsAuthenticating = false;

            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Stays false for the first 200 ms after onCreate, so playErrorAnimation does nothing during
     * that window.
     */
    private boolean mShakeAnimationEnabled;
    private SpringSystem mSpringSystem;

    /**
     * Holds the fingerprint error subscription; setupFingerprint does not subscribe again while it
     * is not disposed.
     */
    private Disposable mFingerprintDisposable;
    /**
     * Set from every fingerprint error; if it is true when a correct PIN is entered,
     * handlePinEnter asks mBiometricsAuthenticator for a new secret key.
     */
    @State
    boolean mFingerprintKeyPermanentlyInvalided;
    /**
     * Handles every pad key, but only while one of the four PIN fields has focus, so in lock-out
     * mode, where the password field holds focus, the pad changes nothing.
     */
    private View.OnClickListener mNumericPadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View current = getCurrentFocus();
            TextView tv = null;
            if (current instanceof TextView) {
                tv = (TextView) current;
            }
            if ((tv != null) && (tv.equals(mPin1) || tv.equals(mPin2) || tv.equals(mPin3) || tv.equals(mPin4))) {
                int keyTag = -1;
                switch (v.getId()) {
                    case R.id.num_one:
                        keyTag = 1;
                        break;
                    case R.id.num_two:
                        keyTag = 2;
                        break;
                    case R.id.num_three:
                        keyTag = 3;
                        break;
                    case R.id.num_four:
                        keyTag = 4;
                        break;
                    case R.id.num_five:
                        keyTag = 5;
                        break;
                    case R.id.num_six:
                        keyTag = 6;
                        break;
                    case R.id.num_seven:
                        keyTag = 7;
                        break;
                    case R.id.num_eight:
                        keyTag = 8;
                        break;
                    case R.id.num_nine:
                        keyTag = 9;
                        break;
                    case R.id.num_zero:
                        keyTag = 0;
                        break;
                    case R.id.num_delete:
                        deletePressed(tv);
                        break;
                    // The pad's OK key cancels the screen, the same path Back takes on an unlocked
                    // pad.
                    case R.id.num_ok:
                        handleCancelOrBackPressed("cancel");
                        break;
                }
                if (keyTag != -1) {
                    // Only puts the digit in the focused field; that field's PasswordTextWatcher
                    // then calls handleKeyEvent, which stores it and moves focus. Example:
                    // pressing 7 with mPin2 focused ends with mPinText2 = 7, a bullet in mPin1 and
                    // focus on mPin3.
                    tv.setText(keyTag + "");
                    setTextSizeForNumber(tv);
                }
            }
        }
    };

    /**
     * Evaluated once when the class loads; it gates logd output only.
     */
    private static final boolean DEBUG = AccountUtils.features().isEnabled();

    /* The time that PinLockActivity was last finished, or -1 if it was not last finished.
    Note: "finished" is used loosely here - if the task was moved to the background, that call
    is considered to be finishing. */
    private static long sTimeLastStopped = -1;

    protected static final Logger2 LOGGER = Logger2.forTag(GA_NAME);

    /**
     * Logs the given message only when DEBUG is enabled.
     */
    private static void logd(String outputStr) {
        if (DEBUG) {
            LOGGER.debug(outputStr, null);
        }
    }

    /**
     * Marks the next lock screen as started from the widget; handleCancelOrBackPressed reads the
     * flag and then resets it to false.
     */
    public static void setLaunchedFromWidgetFlag() {
        sLaunchedFromWidget = true;
    }

    /**
     * Starts the pin lock process for unlocking.
     *
     * @param context            The Context in which the activity will be launched.
     * @param launchedFromCamera Flag indicating if the activity was launched from the camera
     */
    public static void launch(Context context, String caller, boolean launchedFromCamera) {

        if (PinLockHandler.DEBUG) {
            LOGGER.debug("launch - called from caller = " + caller, null);
        }

        Intent intent = new Intent();
        intent.setClass(context, PinLockActivity.class);
        intent.putExtra(Extra.LAUNCHED_FROM_CAMERA, launchedFromCamera);
        boolean isActivity = context instanceof Activity;
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context; an Activity caller instead starts it for a result with
        // PIN_LOCK_ACTIVITY_REQUEST_CODE.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isActivity) {
            ((Activity) context).startActivityForResult(intent, PIN_LOCK_ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    private void addNumberPadClickListenerToView(View v) {
        v.setOnClickListener(mNumericPadClickListener);
    }

    /**
     * Finds the views of pin_layout; init calls it right after setContentView, before anything
     * else touches these fields.
     */
    private void bindViews() {
        initNumericPad();
        mPinLyt = findViewById(R.id.pin_box_lyt);
        mPin1 = (TextView) findViewById(R.id.pin1);
        mPin2 = (TextView) findViewById(R.id.pin2);
        mPin3 = (TextView) findViewById(R.id.pin3);
        mPin4 = (TextView) findViewById(R.id.pin4);
        mPin1.requestFocus();

        // Indexes 0 to 2 of this list are the fields handleKeyEvent masks with the bullet when the
        // next digit arrives.
        mDisplayEntryList = new ArrayList<>(Arrays.asList(mPin1, mPin2, mPin3, mPin4));
        for (TextView textView : mDisplayEntryList) {
            // TYPE_NULL keeps the soft keyboard from editing the PIN fields, so their text is set
            // only by code.
            textView.setInputType(InputType.TYPE_NULL);
        }

        mPinLockOutView = findViewById(R.id.pin_lock_out_view);
        mPassword = (EditText) findViewById(R.id.password);
        mLockOutForgotPasswordButton = (Button) findViewById(R.id.btn_lock_out_forgot_password);
        if (mLockOutForgotPasswordButton != null) {
            // This null check, like the ones on the landscape header later, allows layouts that
            // lack these views.
            mLockOutForgotPasswordButton.setPaintFlags(mLockOutForgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        mLockOutLandscapeHeaderTextView = (TextView) findViewById(R.id.lock_out_header_text_view_landscape);
        // The lock-out view and the inner PIN layout both contain views with these ids, so each
        // lookup is scoped to its parent to get the right copy.
        mLockOutLogoHeaderTextViewContainerView = mPinLockOutView.findViewById(R.id.logo_header_text_view_container);
        mLockOutHeaderTextView = (TextView) mPinLockOutView.findViewById(R.id.headerText);
        mLockOutLogo = (ImageView) mPinLockOutView.findViewById(R.id.evernote_logo);
        mLockOutSignInButton = (Button) findViewById(R.id.btn_lock_out_sign_in);

        mPinLayoutInnerRootView = findViewById(R.id.pin_layout_inner_root_view);

        mLogoHeaderTextViewContainerView = mPinLayoutInnerRootView.findViewById(R.id.logo_header_text_view_container);
        mEvernoteLogo = (ImageView) mPinLayoutInnerRootView.findViewById(R.id.evernote_logo);
        mTitleMsg = (TextView) mPinLayoutInnerRootView.findViewById(R.id.headerText);
        mSubTitleMsg = (TextView) mPinLayoutInnerRootView.findViewById(R.id.header_subText);
    }

    /**
     * Empties all positions and fields and puts focus back on the first. It also cancels a pending
     * title reset, so resetPins posts a new one only after calling this. The empty text makes each
     * watcher return early.
     */
    private void clearPins() {
        mPinText1 = -1;
        mPinText2 = -1;
        mPinText3 = -1;
        mPinText4 = -1;
        mPin1.setText("");
        mPin2.setText("");
        mPin3.setText("");
        mPin4.setText("");
        mPin1.requestFocus();
        mHandler.removeCallbacks(mChangeTitleRunnable);
    }

    /**
     * Shared end of a successful PIN check, a confirmed new PIN and a fingerprint success: marks
     * the screen as no longer running, refreshes the last-active time, releases the locked
     * activities, then finishes.
     */
    private void finishAfterPinVerification() {

        LOGGER.info("finishAfterPinVerification - called", null);

        PinLockHelper.setPinLockActivityRunning(false);

        PinLockHelper.refreshTimeLastActive(true);

        /*
         * Unlock all the activities and let them resume
         */
        PinLockHandler.unlockCurrentActivityList();

        finish();
    }

    /**
     * Only sends the action through LocalBroadcastManager; receivers in the lockable activities
     * decide what to do with it.
     */
    private void finishAllLockableActivities() {
        // Inform all lockable activities that the user failed to get the passcode.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obnevio.action.USER_FAILED_PASSCODE"));
    }

    /**
     * If launched from the camera, the whole task with all activities should be finished
     * otherwise just finish the current PinLockActivity
     */
    private void finishThis() {
        if (mLaunchedFromCamera) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Moves focus back one field; mPin1 keeps focus because there is no field before it.
     */
    private void focusPrevious(View v) {
        switch (v.getId()) {
            case R.id.pin1:
                mPin1.requestFocus();
                break;
            case R.id.pin2:
                mPin1.requestFocus();
                break;
            case R.id.pin3:
                mPin2.requestFocus();
                break;
            case R.id.pin4:
                mPin3.requestFocus();
                break;
        }
    }

    /**
     * Joins the digits in order, so 1, 2, 0, 9 gives "1209". It returns null while any position is
     * still -1, which handlePinEnter treats as nothing entered.
     */
    private String getEnteredPin() {
        if (isPinEntered()) {
            return "" + mPinText1 + mPinText2 + mPinText3 + mPinText4;
        }
        return null;
    }

    /**
     * Reads mode and camera flag, builds the UI, picks the title, restores or prepares state,
     * applies a persisted lock, registers for login results and, if a re-authentication was in
     * progress, shows its progress dialog again.
     */
    private void init(Bundle bundle) {
        Intent startupIntent = getIntent();
        mMode = startupIntent.getIntExtra(Extra.MODE, Extra.MODE_VERIFY);
        mLaunchedFromCamera = getIntent().getBooleanExtra(Extra.LAUNCHED_FROM_CAMERA, false);

        setContentView(R.layout.pin_layout);

        mFragmentManager = getSupportFragmentManager();
        // Keeps mFragment pointing at the top back-stack fragment, which works because
        // showFragment uses one string for both back-stack name and tag. When the stack empties,
        // mFragment keeps its old value.
        mFragmentManager.addOnBackStackChangedListener(
            new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    String str = null;
                    int count = mFragmentManager.getBackStackEntryCount();
                    if (count > 0) {
                        str = mFragmentManager.getBackStackEntryAt(count - 1).getName();
                        setCurrentFragment((BaseAuthFragment) mFragmentManager.findFragmentByTag(str));
                    }
                }
            });

        bindViews();
        setPinDisplayTagsAndTextChangeListeners();

        boolean isVerifyNb = mMode == Extra.MODE_VERIFY_NONBLOCKING;
        // In setup the sign-in button reads Continue, since outside lock-out it submits through
        // handlePinEnter.
        if (mMode == Extra.MODE_SETUP) {
            mInitialTitleRes = R.string.set_pinlock;
            mLockOutSignInButton.setText(R.string.btn_continue);
        } else if (!PinLockHelper.isEnabled("init/PinLockActivity", isVerifyNb)) {
            LOGGER.info("init - PIN is not enabled; finishing PinLockActivity", null);
            finish();
            return;
        } else {
            // The fingerprint title is used only when fingerprint is usable and this activity
            // draws its own fingerprint UI rather than relying on the system biometric prompt.
            boolean dependsOnBiometricPrompt = canUseFingerprint() && shouldHandleFingerprintUi();
            mInitialTitleRes = dependsOnBiometricPrompt ? R.string.pinlock_fingerprint_try : R.string.pinlock_try;
            mLockOutSignInButton.setText(R.string.ok);
        }

        mTitleMsg.setText(mInitialTitleRes);

        // A non-null but empty bundle skips both the restore and the bootstrap request below.
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                restoreFromSavedInstanceState(bundle);
            }
        } else {
            //populate the bootstrap info
            BootstrapSession.BootstrapInfoResult wrapper = BootstrapManager.getInstance().getBootstrapWrapper();
            // A missing wrapper, profile info or profile list, or a list with zero profiles,
            // counts as no bootstrap info and queues a job to fetch it for the current account.
            if (Objects.isNull(wrapper) ||
                Objects.isNull(wrapper.getProfileInfo()) ||
                Objects.isNull(wrapper.getProfileInfo().getProfiles()) ||
                wrapper.getProfileInfo().getProfiles().size() == 0) {
                //No bootstrap info available, so request it
                Intent bopIntent = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
                AccountUtils.accountManager().addAccountExtras(bopIntent, getAccount());
                EvernoteService.enqueueJob(bopIntent);
            }

            // Ensure the first pin field has focus
            mPin1.requestFocus();
        }

        // The lock is read back from PinLockHelper, so a pad locked in an earlier instance stays
        // locked here.
        mIsPinPadLocked = PinLockHelper.isPinPadLocked(getApplicationContext());

        if (mIsPinPadLocked) {
            LOGGER.debug("password is required to disable pinlock.", null);
            lockPinPad();
        }

        IntentFilter loginIntentFilter = new IntentFilter("com.obnevio.action.LOGIN_RESULT");
        loginIntentFilter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");

        mLoginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(intent.getAction())) {
                    handleResetPasswordResult(intent);
                } else {
                    handleLoginResult(intent);
                }
            }
        };
        // The receiver is registered as not exported, or below API 33 behind the app's signature
        // permission, so broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginBroadcastReceiver, loginIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginBroadcastReceiver, loginIntentFilter, "com.obnevio.android.permission.APP_EVENT", null);
        }

        // At this point mIsAuthenticating can only be true if restoreFromSavedInstanceState read
        // it back. The rebuilt dialog is cancelable, and MSG_ABORT_PROGRESS drops it after 20
        // seconds if no login result arrives.
        if (mIsAuthenticating) {
            mProgressDialog = buildProgressDialog(getString(R.string.authenticating), true);
            mProgressDialog.show();
            mHandler.sendEmptyMessageDelayed(MSG_ABORT_PROGRESS, 20000);
        }
    }

    /**
     * Wires the ten digit keys, OK and delete to the one shared pad listener.
     */
    private void initNumericPad() {
        mNumpadLyt = (RelativeLayout) findViewById(R.id.numpad_lyt);
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_one));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_two));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_three));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_four));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_five));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_six));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_seven));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_eight));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_nine));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_zero));
        addNumberPadClickListenerToView(mNumpadLyt.findViewById(R.id.num_ok));
        ImageButton iBtn = (ImageButton) mNumpadLyt.findViewById(R.id.num_delete);
        iBtn.setOnClickListener(mNumericPadClickListener);
    }

    private boolean isPinEntered() {
        return mPinText1 != -1 && mPinText2 != -1 && mPinText3 != -1 && mPinText4 != -1;
    }

    /**
     * Closes a lock screen that is created or resumed within 500 ms of a widget-launched cancel,
     * then sends the user home. Example: a cancel at t = 1000 ms and onResume at t = 1300 ms gives
     * 300 < 500, so it finishes; at t = 1600 ms it stays. Resetting the timestamp makes this fire
     * once per cancel.
     */
    private void killIfNeeded(String caller) {
        long timeSinceLastFinished = System.currentTimeMillis() - sTimeLastStopped;

        LOGGER.debug("killIfNeeded - caller = " + caller + "; timeSinceLastFinished = " + timeSinceLastFinished, null);

        if ((sTimeLastStopped != -1) && (timeSinceLastFinished < 500)) {
            LOGGER.warn("killIfNeeded - conditions met; calling finish", null);
            finish();
            sendTaskToBackground();
            sTimeLastStopped = -1;
        }
    }

    /**
     * Switches to the password form: hides the PIN boxes and pad, shows the lock-out view with the
     * password field focused, and removes the fingerprint fragment, since canUseFingerprint is
     * false from now on.
     */
    private void lockPinPad() {

        // Writes the persisted flag only on the first transition, so a call from init for a pad
        // that is already locked skips the write.
        if (!mIsPinPadLocked) {
            // Persist the locked state so the password is required to unlock
            PinLockHelper.setLockPinPad(getApplicationContext(), true);
        }
        mIsPinPadLocked = true;
        mPinLyt.setVisibility(View.GONE);
        mNumpadLyt.setVisibility(View.GONE);
        mInitialTitleRes = R.string.pinlock_reset;
        mTitleMsg.setText(R.string.pinlock_reset);
        mTitleMsg.setMaxLines(7);
        // Landscape layouts carry a separate header for the lock-out message; otherwise the
        // lock-out view's own header takes it and the main title is hidden.
        if (mLockOutLandscapeHeaderTextView != null) {
            mLockOutLandscapeHeaderTextView.setText(R.string.pinlock_reset);
        } else if (mLockOutHeaderTextView != null) {
            mLockOutHeaderTextView.setText(R.string.pinlock_reset);
            mLockOutHeaderTextView.setMaxLines(7);
            mTitleMsg.setVisibility(View.GONE);
        }
        mLockOutSignInButton.setText(R.string.sign_in);
        mLogoHeaderTextViewContainerView.setVisibility(View.GONE);
        mEvernoteLogo.setVisibility(View.GONE);
        // The lock-out logo is shown in portrait or on tablets and left as laid out in landscape
        // on phones.
        if (!ViewUtil2.isLandscape(PinLockActivity.this) || TabletUtils.isTablet()) {
            mLockOutLogo.setVisibility(View.VISIBLE);
        }
        mPinLockOutView.setVisibility(View.VISIBLE);
        mPassword.requestFocus();
        removeFingerprintFragmentIfNecessary();
    }

    /**
     * Steps focus back one field, clears the last filled position, then empties the newly focused
     * field. Example with two digits typed and focus on mPin3: focus goes to mPin2, mPinText2
     * becomes -1 and mPin2 is emptied, leaving mPinText1 set.
     */
    protected void deletePressed(TextView tv) {
        focusPrevious(tv);
        View focusedView = getCurrentFocus();
        if (mPinText4 != -1) {
            mPinText4 = -1;
        } else if (mPinText3 != -1) {
            mPinText3 = -1;
        } else if (mPinText2 != -1) {
            mPinText2 = -1;
        } else if (mPinText1 != -1) {
            mPinText1 = -1;
        }
        if (focusedView instanceof TextView) {
            try {
                ((TextView) focusedView).setText("");
            } catch (Exception e) {
                LOGGER.error("deletePressed - exception thrown: ", e);
            }
        }
    }

    /**
     * Left empty, like the other landing-screen callbacks below that return nothing; this screen
     * closes only through its own finish paths.
     */
    @Override
    public void exitActivity(boolean autoExit) {
        // no-op
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {
        // no-op
    }

    /**
     * Clears the static instance only when it is this one, so a later finish of an older instance
     * leaves a newer one registered.
     */
    @Override
    public void finish() {
        if (sCurrentPinLockActivity == this) {
            sCurrentPinLockActivity = null;
        }
        super.finish();
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return mFragment;
    }

    @Override public String getGAName() {
        return GA_NAME;
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override public String getRegistrationTag() {
        return null;
    }

    /**
     * Sets RESULT_CANCELED, then ends the screen by mode. Setup just finishes. Non-blocking verify
     * refreshes the last-active time when not from the widget; from the widget it records the
     * cancel time for killIfNeeded and broadcasts the failure. Blocking verify always broadcasts
     * the failure and records the time only for a widget launch.
     */
    protected void handleCancelOrBackPressed(String caller) {

        LOGGER.debug("handleCancelOrBackPressed - caller = " + caller, null);

        setResult(Activity.RESULT_CANCELED);

        if (!sLaunchedFromWidget && (mMode == Extra.MODE_VERIFY_NONBLOCKING)) {
            PinLockHelper.refreshTimeLastActive(true, true);
        }

        if (mMode == Extra.MODE_SETUP) {
            LOGGER.debug("handleCancelOrBackPressed - MODE_SETUP", null);
            finish();
        } else if (mMode == Extra.MODE_VERIFY_NONBLOCKING) {
            LOGGER.debug("handleCancelOrBackPressed - MODE_VERIFY_NONBLOCKING; sLaunchedFromWidget = " + sLaunchedFromWidget, null);
            if (sLaunchedFromWidget) {
                sTimeLastStopped = System.currentTimeMillis();
                finishAllLockableActivities();
            }
            finishThis();
        } else {
            LOGGER.debug("handleCancelOrBackPressed - else branch; sLaunchedFromWidget = " + sLaunchedFromWidget, null);

            if (sLaunchedFromWidget) {
                sTimeLastStopped = System.currentTimeMillis();
            }

            finishAllLockableActivities();
            finishThis();
        }

        // Reset so that a later launch not from the widget is not treated as one.
        sLaunchedFromWidget = false;
    }

    /**
     * Called by PasswordTextWatcher when a field gets a digit. It clears any fingerprint error,
     * restores the title, stores the digit for that position and moves focus on. The field before
     * the current one is masked, so only the newest digit stays readable, and the fourth digit
     * calls handlePinEnter at once.
     */
    protected void handleKeyEvent(View v, int keyTag) {
        if (keyTag != -1) {
            ToastUtils.cancel();
            mFingerPrintError = null;
            if (Objects.nonNull(mFingerprintFragment) && shouldHandleFingerprintUi()) {
                mFingerprintFragment.resetError();
            }

            TextView tv = (TextView) v;
            // Setting the same text again fires this field's watcher a second time; the watcher's
            // mBlockCompletion flag stops that nested call from reaching this method.
            tv.setText(Integer.toString(keyTag));
            setTextSizeForNumber(tv);
            mHandler.removeCallbacks(mChangeTitleRunnable);
            mTitleMsg.setText(mInitialTitleRes);
            mSubTitleMsg.setVisibility(View.INVISIBLE);
            switch (v.getId()) {
                case R.id.pin1:
                    mPin2.requestFocus();
                    mPinText1 = keyTag;
                    break;
                case R.id.pin2:
                    mPin3.requestFocus();
                    // Writing the bullet fires the earlier field's watcher too, but the bullet
                    // does not parse as a number, so nothing is recorded.
                    mDisplayEntryList.get(0).setText(SECURITY_SYMBOL);
                    setTextSizeForSecuritySymbol(mDisplayEntryList.get(0));
                    mPinText2 = keyTag;
                    break;
                case R.id.pin3:
                    mPin4.requestFocus();
                    mDisplayEntryList.get(1).setText(SECURITY_SYMBOL);
                    setTextSizeForSecuritySymbol(mDisplayEntryList.get(1));
                    mPinText3 = keyTag;
                    break;
                case R.id.pin4:
                    mPinText4 = keyTag;
                    mDisplayEntryList.get(2).setText(SECURITY_SYMBOL);
                    setTextSizeForSecuritySymbol(mDisplayEntryList.get(2));
                    handlePinEnter();
                    break;
            }
        }
    }

    @Override
    protected void handleLoginSuccess(Account2 account, boolean firstTimeLogin) {
        // no-op
    }

    /**
     * Handles the re-authentication broadcast. The current fragment, such as the two-factor
     * screen, gets first chance, and its true ends here. Otherwise the wait state is cleared and
     * the status extra picks the outcome: 1 unlocks, 4 shows the two-factor fragment, 5 marks SSO
     * as required, unlocks and opens AskSSOActivity, and any other value is a failure shown with
     * the error extra.
     */
    @Override
    public boolean handleLoginResult(final Intent intent) {
        betterRemoveDialog(976);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        LOGGER.info("handleLoginResult() started", null);

        BaseAuthFragment frag = getCurrentFragment();
        if (frag != null && frag instanceof LoginResultHandler) {
            if (((LoginResultHandler) frag).handleLoginResult(intent)) {
                return true;
            }
        }
        mIsAuthenticating = false;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // Cancels the 20-second abort so it cannot fire after a result has already arrived.
        mHandler.removeMessages(MSG_ABORT_PROGRESS);
        int result = intent.getIntExtra("status", 0);
        final String errorStr = intent.getStringExtra("error");

        MiscUtils.appendAndLog(
            new StringBuilder("handleLoginResult - result = ")
                .append(result == 1 ? "success"
                : "failure")
                .append("; errorStr = ")
                , TextUtils.isEmpty(errorStr)
                    ? "EMPTY_STRING"
                    : errorStr
            , LOGGER, null);

        switch (result) {
            case 1:
                mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            unlockPinLockSuccessful();
                        }
                    });
                break;
            // Java matches case labels regardless of their order, so statuses 4 and 5 still reach
            // their own branches below although default is listed first.
            default:
                mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            unlockPinlockFailed(errorStr);
                        }
                    });
                break;
            case 4:
                // Copies the two-factor details from the broadcast onto this activity's intent,
                // with reauth set, before showing the two-factor fragment.
                Intent i = getIntent();
                i.putExtra("username", intent.getStringExtra("username"));
                i.putExtra("userid", intent.getIntExtra("userid", 0));
                i.putExtra("two_factor_hint", intent.getStringExtra("two_factor_hint"));
                i.putExtra("reauth", true);
                setIntent(i);
                showFragment(TWO_FACTOR_FRAGMENT_TAG);
                break;
            case 5:
                hideGenericProgressDialog();
                BootstrapManager.getInstance().setSsoRequired(true);
                //add login result extras to the current intent
                i = getIntent();
                i.putExtras(intent.getExtras());
                setIntent(i);
                unlockPinLockSuccessful();
                startActivity(new Intent(this, AskSSOActivity.class));
                break;
        }

        return false;
    }

    /**
     * Evaluates the four digits once the last is typed, or when sign-in is pressed outside
     * lock-out. Setup takes two passes: the first stores the PIN and asks for confirmation, and
     * the second saves it only if both match. Verify checks the stored PIN, and each miss adds one
     * to the persisted failedAttempts. The pad locks once the count passes 10, so the eleventh
     * consecutive miss locks it, and any success removes the count.
     */
    protected void handlePinEnter() {

        String pin = getEnteredPin();
        // Reached with fewer than four digits, for example when the setup Continue button is
        // pressed early.
        if (TextUtils.isEmpty(pin)) {
            resetPins(R.string.pinlock_not_entered);
            return;
        }

        if (mMode == Extra.MODE_SETUP) {
            if (mInternalMode == INTERNAL_MODE_ENTER) {
                // save the first PIN and update the title msg
                mInternalMode = INTERNAL_MODE_CONFIRM;
                mInitialPin = pin;
                mInitialTitleRes = R.string.confirm_pinlock;
                mTitleMsg.setText(R.string.confirm_pinlock);
                mLockOutSignInButton.setText(R.string.ok);
                // reset PINs only and reseat focus
                resetPins(-1);
            } else {
                // verify against the initial PIN
                if (pin.equals(mInitialPin)) {
                    PinLockHelper.setPin(getApplicationContext(), pin);
                    String message = getResources().getString(R.string.pin_lock_activated);
                    ToastUtils.show(message, Toast.LENGTH_LONG);
                    AppPrefs.failedAttempts.remove();
                    finishAfterPinVerification();
                } else {
                    resetPins(R.string.confirm_mismatch);
                }
            }
        } else {
            if (PinLockHelper.verifyPin(getApplicationContext(), pin)) {
                setResult(Activity.RESULT_OK);

                AppPrefs.failedAttempts.remove();

                // finish only schedules the close, so the key renewal below still runs.
                finishAfterPinVerification();

                // ensure that after an unlock we reset the key if the fingerprint reader detected a change
                if (mFingerprintKeyPermanentlyInvalided) {
                    // A failure to create the key is logged and treated as completion, so the
                    // subscription ends without an error.
                    mBiometricsAuthenticator.createNewSecretKey().onErrorComplete(new Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable throwable) throws Exception {
                            LOGGER.error("A new secret key couldn't be created", throwable);
                            return true;
                        }
                    }).subscribe();
                }
            } else {
                AppPrefs.failedAttempts.add(1);
                if (AppPrefs.failedAttempts.getValue() > 10) {
                    lockPinPad();
                } else {
                    mTitleMsg.setText(getResources().getString(R.string.pinlock_failed));
                    resetPins(-1);
                    playErrorAnimation();
                }
            }
        }
    }

    /**
     * Removes dialog 1651, which resetPasswordAction showed, and lets the current fragment consume
     * the result first. Otherwise it shows a success snackbar for status 1, or the error extra for
     * any other status.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        betterRemoveDialog(1651);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        BaseAuthFragment frag = getCurrentFragment();
        if (frag != null && frag instanceof ResetPasswordResultHandler) {
            if (((ResetPasswordResultHandler) frag).handleResetPasswordResult(intent)) {
                return true;
            }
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

    @Override
    public void hideGenericProgressDialog() {
        // no-op
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // no-op
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean launchResetPasswordWebActivity(final String email, String username, int requestCode) {
        return false;
    }

    @Override
    public void loginAction(EvernoteSession.LoginCredentials credentials) {
        // no-op
    }

    @Override
    public void logoutAction() {
        // no-op
    }

    @Override
    public boolean showErrorIfNoNetwork(int message) {
        return false;
    }

    @Override
    public void showGenericProgressDialog() {
        // no-op
    }

    @Override
    public boolean showFragment(String fragName) {
        return showFragment(fragName, null);
    }

    /**
     * Returns true when there is nothing to show or the request is deferred, and false for an
     * unknown name. While paused the name is kept for onResume; otherwise the fragment is shown as
     * a dialog and added to the back stack under its own name.
     */
    @Override
    public boolean showFragment(String fragName, Bundle bundle) {
        if (fragName == null) {
            return true;
        }

        if (mIsPaused) {
            mFragmentToShow = fragName;
            return true;
        }

        mFragmentToShow = null;
        BaseAuthFragment fragment;

        if (fragName.equals(PASSWORD_RESET)) {
            fragment = new ResetPasswordFragmentFullScreen();
        } else if (fragName.equals(TWO_FACTOR_FRAGMENT_TAG)) {
            fragment = new TwoFactorFragment<>();
        } else {
            return false;
        }

        // Create and show the dialog.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.addToBackStack(fragName);

        fragment.setShowsDialog(true);
        fragment.show(ft, fragName);
        return true;
    }

    @Override
    public void showLoginPage(boolean clearLogin, boolean firstLoginStep, boolean forgotPassword, boolean refreshAccounts, boolean show2fa) {
        // no-op
    }

    @Override
    public void showMobilePage() {
        // no-op
    }

    @Override
    public void showRegisterError(String result) {
        // no-op
    }

    @Override public void showRegistrationPage(boolean refreshAccountsFirst) {
        // no-op
    }

    @Override public void showWechatCreateWithMobilePage() {
        // no-op
    }

    /**
     * Clears the entry, then either shows msgResId as a long toast at the pin boxes' screen
     * height, or with -1 leaves the caller's title for 2 seconds before mChangeTitleRunnable
     * restores it. Example: pins at y = 400 px give a top-gravity toast shifted 400 px down.
     */
    private void resetPins(@StringRes int msgResId) {

        clearPins();

        if (msgResId != -1) {

            int[] location = new int[2];
            mPinLyt.getLocationOnScreen(location);
            ToastUtils.Builder toastBuilder = new ToastUtils.Builder(msgResId, Toast.LENGTH_LONG);
            toastBuilder.setGravity(Gravity.TOP);
            toastBuilder.setOffset(0, location[1]);
            toastBuilder.show();
        } else {
            mHandler.postDelayed(mChangeTitleRunnable, 2000);
        }
    }

    /**
     * Restores the mode's normal title; resetPins posts it and clearPins cancels it.
     */
    private Runnable mChangeTitleRunnable = new Runnable() {

        @Override
        public void run() {
            mTitleMsg.setText(mInitialTitleRes);
        }
    };

    /**
     * Reads back the digits and setup phase saved by onSaveInstanceState. Restored digits are
     * shown as numbers, and because the watchers are already attached, each setText also runs
     * handleKeyEvent as if the digit were typed. In verify modes a failure count above 10 locks
     * the pad again.
     */
    private void restoreFromSavedInstanceState(Bundle savedInstanceState) {
        mPinText1 = savedInstanceState.getInt(SI_PIN1, -1);
        mPinText2 = savedInstanceState.getInt(SI_PIN2, -1);
        mPinText3 = savedInstanceState.getInt(SI_PIN3, -1);
        mPinText4 = savedInstanceState.getInt(SI_PIN4, -1);

        if (mPinText1 != -1) {
            mPin1.setText(String.valueOf(mPinText1));
            setTextSizeForNumber(mPin1);
        }
        if (mPinText2 != -1) {
            mPin2.setText(String.valueOf(mPinText2));
            setTextSizeForNumber(mPin2);
        }
        if (mPinText3 != -1) {
            mPin3.setText(String.valueOf(mPinText3));
            setTextSizeForNumber(mPin3);
        }
        if (mPinText4 != -1) {
            mPin4.setText(String.valueOf(mPinText4));
            setTextSizeForNumber(mPin4);
        }

        if (mMode == Extra.MODE_SETUP) {
            // getInt returns 0, which is INTERNAL_MODE_ENTER, when the key is absent.
            mInternalMode = savedInstanceState.getInt(SI_INTERNAL_MODE);
            mInitialPin = savedInstanceState.getString(SI_INITIAL_PIN);
            if (mInternalMode == INTERNAL_MODE_CONFIRM) {
                mInitialTitleRes = R.string.confirm_pinlock;
                mTitleMsg.setText(R.string.confirm_pinlock);
                mLockOutSignInButton.setText(R.string.ok);
            }
        } else if (AppPrefs.failedAttempts.getValue() > 10) {
            lockPinPad();
        }
        mIsAuthenticating = savedInstanceState.getBoolean(SI_IS_AUTHENTICATING, false);
    }

    /**
     * Setup phases: first entering the new PIN, then confirming it against mInitialPin.
     */
    private static final int INTERNAL_MODE_ENTER = 0;
    private static final int INTERNAL_MODE_CONFIRM = 1;
    private int mInternalMode = INTERNAL_MODE_ENTER;
    private String mInitialPin = null;

    /**
     * Every result is also passed on to the current auth fragment, if there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment frag = getCurrentFragment();
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The order here matters. The old instance is finished and this one registered first,
     * RESULT_OK becomes the default, injection precedes init, and the fingerprint fragment is
     * looked up only after init has settled the lock state that canUseFingerprint checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch replaces a lock screen that is already open and finishes it with
        // RESULT_OK; a recreation has saved state and skips this.
        if (sCurrentPinLockActivity != null && savedInstanceState == null) {
            logd("sCurrentPinLockActivity = " + sCurrentPinLockActivity + " and new pin lock launched. Finishing " +
                sCurrentPinLockActivity);
            sCurrentPinLockActivity.setResult(RESULT_OK);
            sCurrentPinLockActivity.finish();
        }

        sCurrentPinLockActivity = this;
        logd("sCurrentPinLockActivity is now " + sCurrentPinLockActivity);

        killIfNeeded("onCreate");

        // Default result; the cancel path replaces it with RESULT_CANCELED.
        setResult(Activity.RESULT_OK);

        PinLockHelper.setPinLockActivityRunning(true);

        // Must come before init, which reads mBiometricsAuthenticator through canUseFingerprint.
        ComponentResolver.INSTANCE.getFromContext(this, PinLockComponent.class).inject(this);

        init(savedInstanceState);

        // find the retained fragment or instantiate one if necessary
        mFingerprintFragment = (FingerprintFragment) getSupportFragmentManager().findFragmentByTag("FingerprintFragment");
        // The fragment retains its instance, so after recreation it is found by tag and keeps its
        // session; a new one is added only when fingerprint can be used.
        if (mFingerprintFragment == null && canUseFingerprint()) {
            mFingerprintFragment = new FingerprintFragment();
            getSupportFragmentManager().beginTransaction().add(mFingerprintFragment, "FingerprintFragment").commit();
        }

        // Enables the shake only after 200 ms, so errors raised while the screen is still starting
        // do not animate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShakeAnimationEnabled = true;
            }
        }, 200);

        if (mFingerPrintError != null) {
            // Deferred until mEvernoteLogo is first measured, because showFingerprintError shifts
            // the subtitle by the title's measured height, which reads 0 before layout.
            ViewUtil.waitForFirstMeasureMent(mEvernoteLogo, new ViewUtil.MeasureMeantCallback() {

                @Override
                public void onMeasured(View view, int width, int height) {
                    // the error may have been cleared in the meantime
                    if(mFingerPrintError != null) {
                        showFingerprintError(mFingerPrintError);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Any error from unregistering is ignored so the reference is still cleared and
        // super.onDestroy still runs.
        if (mLoginBroadcastReceiver != null) {
            try {
                unregisterReceiver(mLoginBroadcastReceiver);
            } catch (Exception e) {
            }
            mLoginBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Back on a locked pad only moves the task to the background, so the password form cannot be
     * dismissed; on an unlocked pad Back cancels like the OK key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsPinPadLocked) {
                moveTaskToBack(true);
            } else {
                handleCancelOrBackPressed("onKeyDown");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    /**
     * Subscribes to fingerprint results unless already subscribed, repeats the widget-cancel
     * check, hides the keyboard and shows a fragment deferred while paused. mIsPaused is cleared
     * before showFragment so that request is not deferred again.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupFingerprint();

        killIfNeeded("onResume");
        KeyboardUtils.hideCurrentFocusKeyboard(this, true);

        Tracker.trackPageView("/passcode");

        mIsPaused = false;
        SessionManager.getInstance().recordLoginEvent(getAccount());
        showFragment(mFragmentToShow);
    }

    /**
     * The four digits are stored as plain numbers, with -1 for empty, so
     * restoreFromSavedInstanceState can show them again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt(SI_INTERNAL_MODE, mInternalMode);
        outState.putString(SI_INITIAL_PIN, mInitialPin);

        outState.putInt(SI_PIN1, mPinText1);
        outState.putInt(SI_PIN2, mPinText2);
        outState.putInt(SI_PIN3, mPinText3);
        outState.putInt(SI_PIN4, mPinText4);

        outState.putBoolean(SI_IS_AUTHENTICATING, mIsAuthenticating);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PrivacyPolicy.shouldShowUpdateNotice()) {
            Tracker.activityStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PrivacyPolicy.shouldShowUpdateNotice()) {
            Tracker.activityStopped();
        }
    }

    /**
     * Queues the reset request for the current account and shows dialog 1651 until
     * handleResetPasswordResult removes it.
     */
    @Override
    public void resetPasswordAction(String username, String email) {
        Tracker.trackEvent("internal_android_show", "PinLockActivity", "/reset_password", 0);

        Intent i = new Intent("com.obnevio.action.RESET_PASSWORD");
        i.putExtra("username", username);
        i.putExtra("email", email);
        AccountUtils.accountManager().addAccountExtras(i, getAccount());
        EvernoteService.enqueueJob(i);

        mCurrentDialog = 1651;
        mShouldShowDialog = true;
        betterShowDialog(mCurrentDialog);
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mFragment = fragment;
    }

    protected void setTextSizeForNumber(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, NUMBER_TEXT_SIZE);
    }

    private void setTextSizeForSecuritySymbol(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SECURITY_ASTERISK_TEXT_SIZE);
    }

    private static final float NUMBER_TEXT_SIZE = 24;
    private static final float SECURITY_ASTERISK_TEXT_SIZE = 50;

    /**
     * Attaches a watcher to each PIN field and routes both lock-out buttons, and the password
     * keyboard's action, to mLockOutClickListener.
     */
    private void setPinDisplayTagsAndTextChangeListeners() {
        mPin1.setTag(2);
        mPin2.setTag(3);
        mPin3.setTag(4);
        mPin4.setTag(5);
        mPin1.addTextChangedListener(new PasswordTextWatcher(mPin1));
        mPin2.addTextChangedListener(new PasswordTextWatcher(mPin2));
        mPin3.addTextChangedListener(new PasswordTextWatcher(mPin3));
        mPin4.addTextChangedListener(new PasswordTextWatcher(mPin4));
        mLockOutSignInButton.setOnClickListener(mLockOutClickListener);
        if (mLockOutForgotPasswordButton != null) {
            mLockOutForgotPasswordButton.setOnClickListener(mLockOutClickListener);
        }
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action counts as pressing sign-in; returning false leaves the
                // keyboard's default handling in place.
                mLockOutClickListener.onClick(mLockOutSignInButton);
                return false;
            }
        });
    }

    /**
     * Starts the home screen, which moves this task to the background.
     */
    private void sendTaskToBackground() {
        LOGGER.debug("sendTaskToBackground called", null);
        int notFinishFlags = CrashReporter.NONE;
        Intent intentActiviry = new Intent();
        intentActiviry.setAction(Intent.ACTION_MAIN);
        intentActiviry.addCategory(Intent.CATEGORY_HOME);
        startActivity(intentActiviry);
    }

    /**
     * The sign-in button does two jobs. With the lock-out view visible it re-authenticates with
     * the typed password; otherwise it submits the PIN through handlePinEnter. The forgot-password
     * button opens the reset fragment.
     */
    protected View.OnClickListener mLockOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_lock_out_sign_in:
                    if (mPinLockOutView.getVisibility() == View.VISIBLE) {
                        // When offline nothing is sent; a toast at the button's screen height says
                        // why.
                        if (DisplayUtils.isNetworkUnreachable(PinLockActivity.this)) {
                            LOGGER.warn("mLockOutClickListener - sign in button clicked but user is not online", null);
                            int[] location = new int[2];
                            mLockOutSignInButton.getLocationOnScreen(location);
                            ToastUtils.Builder toastBuilder = new ToastUtils.Builder(R.string.network_is_unreachable, Toast.LENGTH_LONG);
                            toastBuilder.setGravity(Gravity.TOP);
                            toastBuilder.setOffset(0, location[1]);
                            toastBuilder.show();
                            return;
                        }

                        String password = app.helper.ValueBuilders.getTrimmedText(mPassword);
                        // Passwords under 6 characters are rejected locally with the standard
                        // invalid-password message, without contacting the service.
                        if (password.length() < 6) {
                            unlockPinlockFailed(null);
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // This dialog is not cancelable, unlike the one init rebuilds after
                            // recreation.
                            mProgressDialog = buildProgressDialog(getString(R.string.authenticating), false);
                            mProgressDialog.show();

                            Account2 accountInfo = getAccount();
                            if (accountInfo.getAccountInfo() != null && !TextUtils.isEmpty(accountInfo.getAccountInfo().getUsername())) {
                                Intent reAuthIntent = new Intent("com.obnevio.action.REAUTHENTICATE");
                                reAuthIntent.putExtra("userid", getAccount().getUserId());
                                reAuthIntent.putExtra("username", getAccount().getAccountInfo().getUsername());
                                reAuthIntent.putExtra("password", password);
                                reAuthIntent.putExtra("clear_prefs", false);

                                // Set only once the request is actually queued; the answer comes
                                // back through the receiver registered in init.
                                mIsAuthenticating = true;

                                EvernoteService.enqueueJob(reAuthIntent);
                            } else {
                                LOGGER.warn("mLockOutClickListener - accountInfo is null", null);
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }
                    } else {
                        handlePinEnter();
                    }
                    break;

                case R.id.btn_lock_out_forgot_password:
                    showFragment(PASSWORD_RESET);
                    break;
            }
        }
    };

    /**
     * Shakes the PIN boxes with a spring moving from 1 to 0. Each update sets translationX to the
     * value times 150, so the boxes start 150 px to the right and settle at 0, with friction 2
     * against tension 100.
     */
    private void playErrorAnimation() {
        if (!mShakeAnimationEnabled) {
            return;
        }

        if (mSpringSystem == null) {
            // Created once and reused by later shakes.
            mSpringSystem = SpringSystem.create();
        }
        final Spring spring = mSpringSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 2));
        spring.setCurrentValue(1);
        spring.setEndValue(0);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float mappedValue = (float) spring.getCurrentValue();
                mPinLyt.setTranslationX(mappedValue * 150);
            }
        });
    }

    /**
     * After a password sign-in the PIN lock is turned off, not just unlocked: the locked flag is
     * cleared, the lock is disabled, and the result carries RESULT_PINLOCK_DEACTIVATED = true.
     */
    protected void unlockPinLockSuccessful() {
        PinLockHelper.setLockPinPad(getApplicationContext(), false);
        PinLockHelper.disable(getApplicationContext());
        if (!mIsPaused) {
            ToastUtils.show(R.string.pinlock_deactivated, 0, 0);
        }
        Intent result = new Intent();
        result.putExtra(Extra.RESULT_PINLOCK_DEACTIVATED, true);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Does nothing while paused. An empty message or the invalid-password text becomes the full
     * retry message and clears the password field; any other message is shown as given. After 2
     * seconds the headers return to the password prompt unless the screen has paused by then.
     */
    protected void unlockPinlockFailed(String errorMessage) {

        if (mIsPaused) {
            return;
        }

        LOGGER.debug("unlockPinlockFailed - error message = " + errorMessage, null);

        mPassword.requestFocus();

        if (getString(R.string.invalid_password).equals(errorMessage) || TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.invalid_password) + " " + getString(R.string.please_try_again);
            mPassword.setText("");
        }
        mTitleMsg.setText(errorMessage);
        if (mLockOutLandscapeHeaderTextView != null) {
            mLockOutLandscapeHeaderTextView.setText(errorMessage);
        } else if (mLockOutHeaderTextView != null) {
            mLockOutHeaderTextView.setText(errorMessage);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsPaused) {
                    return;
                }

                mTitleMsg.setText(R.string.pinlock_password);
                if (mLockOutLandscapeHeaderTextView != null) {
                    mLockOutLandscapeHeaderTextView.setText(R.string.pinlock_password);
                } else if (mLockOutHeaderTextView != null) {
                    mLockOutHeaderTextView.setText(R.string.pinlock_password);
                }
            }
        }, 2000);
    }

    private FingerprintFragment mFingerprintFragment;

    /**
     * Fingerprint is offered only in the verify modes, with the pad unlocked, no permanent
     * fingerprint failure and the authenticator enabled.
     */
    private boolean canUseFingerprint() {
        return !mFingerprintFailedPermanently && !mIsPinPadLocked && mMode != Extra.MODE_SETUP && mBiometricsAuthenticator.isEnabled();
    }

    /**
     * Removes the fingerprint fragment once fingerprint can no longer be used for this screen.
     */
    private void removeFingerprintFragmentIfNecessary() {
        if (Objects.nonNull(mFingerprintFragment) && (mFingerprintFailedPermanently || mIsPinPadLocked)) {
            getSupportFragmentManager().beginTransaction().remove(mFingerprintFragment).commit();
            mFingerprintFragment = null;
        }
    }

    /**
     * Subscribes to the fragment's result stream, bound to the activity lifecycle. A success
     * unlocks as a correct PIN does. An error clears the entry and shows its message, and a
     * non-recoverable one also turns fingerprint off for this screen and its saved state.
     */
    private void setupFingerprint() {

        // Skips when there is no fragment or the error subscription is still live, which keeps
        // each onResume from subscribing again.
        if (mFingerprintFragment == null || (mFingerprintDisposable != null && !mFingerprintDisposable.isDisposed())) {
            return;
        }

        final Observable<BiometricAuthenticator.AuthenticationResult> authResult = mFingerprintFragment.observeFingerprint().compose(
            LifecycleTransformers.bindActivityTransformer(this));

        Observable<BiometricAuthenticator.AuthenticationSuccess> success = authResult.ofType(BiometricAuthenticator.AuthenticationSuccess.class);

        success.subscribe(new Consumer<BiometricAuthenticator.AuthenticationSuccess>() {
            @Override
            public void accept(BiometricAuthenticator.AuthenticationSuccess authenticationSuccess) throws Exception {
                LOGGER.debug("Fingerprint success", null);
                setResult(RESULT_OK);
                AppPrefs.failedAttempts.remove();
                finishAfterPinVerification();
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());

        Observable<BiometricAuthenticator.AuthenticationErrorType> error = authResult.ofType(BiometricAuthenticator.AuthenticationErrorType.class);
        mFingerprintDisposable = error.subscribe(new Consumer<BiometricAuthenticator.AuthenticationErrorType>() {
            @Override
            public void accept(BiometricAuthenticator.AuthenticationErrorType t) throws Exception {
                LOGGER.debug("Fingerprint error " + t, null);
                clearPins();
                if (t.recoverable()) {
                    mTitleMsg.setText(t.messageId());
                    mSubTitleMsg.setVisibility(View.INVISIBLE);
                } else {
                    mFingerprintFailedPermanently = true;
                    mFingerPrintError = getString(t.messageId());
                    showFingerprintError(mFingerPrintError);
                }
                // Overwritten by every error, recoverable or not, so only the latest error decides
                // whether a correct PIN renews the key.
                mFingerprintKeyPermanentlyInvalided = t.keyPermanentlyInvalidated();
                removeFingerprintFragmentIfNecessary();
                playErrorAnimation();
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * True when the authenticator does not use the system biometric prompt, so this activity must
     * show fingerprint state in its own title.
     */
    private boolean shouldHandleFingerprintUi() {
        return !mBiometricsAuthenticator.usesBiometricPrompt();
    }

    /**
     * Falls back to the plain PIN title, which also becomes the title restored after resets, and
     * shows the error in the subtitle. Example: a 60 px title plus 2 dp at density 2 shifts the
     * subtitle 64 px down.
     */
    private void showFingerprintError(CharSequence errorMessage) {
        mInitialTitleRes = R.string.pinlock_try;
        mTitleMsg.setText(R.string.pinlock_try);
        mSubTitleMsg.setVisibility(View.VISIBLE);
        mSubTitleMsg.setText(errorMessage);
        if (!ViewUtil2.isLandscape(PinLockActivity.this) || TabletUtils.isTablet()) {
            // move the subtitle below the title
            int offset = mTitleMsg.getMeasuredHeight() + ViewUtil.dpToPixels(this, 2);
            mSubTitleMsg.setTranslationY(offset);
        }
    }

    /**
     * Headless fragment whose retained instance keeps one fingerprint session alive across
     * activity recreation. Its owner id is fixed in onCreate, so a recreated activity observes the
     * same session's results.
     */
    public static final class FingerprintFragment extends Fragment {

        public static final String TAG = "FingerprintFragment";
        @VisibleForTesting
        @Inject
        public BiometricSession mFingerprintSubjectHolder;
        private long mOwnerId;

        public FingerprintFragment() {
            setRetainInstance(true);
        }

        public Observable<BiometricAuthenticator.AuthenticationResult> observeFingerprint() {
            return mFingerprintSubjectHolder.resultFor(mOwnerId);
        }

        @Override public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Taken from the retained instance, so it stays the same when the activity is
            // recreated.
            mOwnerId = hashCode();
            ComponentResolver.INSTANCE.getFromFragment(this, FingerprintFragmentComponent.class).inject(this);
            mFingerprintSubjectHolder.beginSession(mOwnerId);
        }

        @Override public void onDestroy() {
            mFingerprintSubjectHolder.finishSession(mOwnerId);
            super.onDestroy();
        }

        /**
         * Pushes the idle result into this session's stream, replacing the last error result.
         */
        public void resetError() {
            mFingerprintSubjectHolder.resultFor(mOwnerId).onNext(BiometricSession.getIdleResult());
        }
    }

    /**
     * This class draws number on the text views and moves the
     * focus to the next one
     */
    public class PasswordTextWatcher implements TextWatcher {

        private TextView mText;

        /**
         * Use to block the completion to handleKeyEvent on textView, otherwise this will result in a stackoverflow
         */
        private boolean mBlockCompletion = false;

        public PasswordTextWatcher(View view) {
            this.mText = (TextView) view;
        }

        /**
         * Non-empty text that parses as an integer goes to handleKeyEvent. Empty text from
         * clearPins and the bullet written by masking are ignored. The flag makes the nested call
         * caused by handleKeyEvent's own setText return at once.
         */
        @Override
        public void afterTextChanged(Editable content) {

            String password = content.toString();

            if (TextUtils.isEmpty(password)) {
                return;
            }

            int number = getNumber(password);
            if (number != -1) {
                if (mBlockCompletion) {
                    return;
                }
                mBlockCompletion = true;
                handleKeyEvent(mText, number);
                mBlockCompletion = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence c, int start, int before, int count) {
            // no-op
        }

        /**
         * Returns -1 for anything that is not an integer after trimming.
         */
        private int getNumber(String str) {
            int number = -1;
            try {
                number = Integer.parseInt(str.trim());
            } catch (Exception e) {
                // ignore
            }
            return number;
        }
    }

    /**
     * Lets the current auth fragment build dialogs whose id is in the same group as its own dialog
     * id; any other id, or a null from the fragment, gives null.
     */
    @Override
    public Dialog buildDialog(int id) {
        BaseAuthFragment fragment = getCurrentFragment();
        Dialog d;
        if (fragment != null &&
            SharingUtilsKt.isSameGroup(id, fragment.getDialogId())) {
            d = fragment.buildDialog(id);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Cancelling, which is only possible when cancelable is true, is reported as a failed sign-in
     * with the standard invalid-password text.
     */
    @Override
    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(PinLockActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unlockPinlockFailed(null);
            }
        });
        return progressDialog;
    }
}
