/*
 * Landing screen that hosts sign-up and sign-in. A two-page outer ViewPager shows a
 * BobLandingFragment at page 0 and a BobLandingStateFragment at page 1, and the latter holds eight
 * auth forms chosen by position. The show...Page methods switch forms through a two-stage handoff:
 * a page-ready listener on the outer adapter sets the inner position and installs an inner
 * listener, and each removes itself after one run. Google, WeChat, CTDID and activity results
 * become login credentials. The header, toolbar and illustrations are sized and hidden by screen
 * size, orientation and keyboard state.
 */
package com.evernote.ui.landing;

import com.evernote.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.autofill.AutofillManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.constants.Constants;
import com.evernote.engine.oem.JalriDex;
import com.evernote.help.ThrottledTaskQueue;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.SplitTestPreferenceActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.ActivityUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.FeatureGate;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.KeyboardVisibilityDetector;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtil2;
import com.evernote.util.SmartLockHelper;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.TabletUtils;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.tencent.android.tpush.XGPushManager;
import com.obnevio.R;
import com.obnevio.abtest.AbTest;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.login.LoginHelper;
import com.obnevio.login.ctdid.CtdidLoginClient;
import com.obnevio.login.ctdid.CtdidLoginManager;
import com.obnevio.material.vip.common.sync.MaterialSyncService;
import com.obnevio.jalnolix.sync.NodeGraphSyncService;
import com.obnevio.privacy.PrivacyDialog;
import com.obnevio.privacy.PrivacyListener;
import com.obnevio.privacy.PrivacyPolicy;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WechatAuthCallback;
import com.obnevio.wxapi.WechatLoginHelper;
import app.config2.ConfigManager;
import logging3.Timber;
import app.auth.rpc.ActivityEvent;
import kotlin.Pair;
import logging2.Logger2;

import java.util.HashMap;

import org.json.JSONObject;

public class LandingActivityV7 extends LandingActivity implements ViewPager.OnPageChangeListener, CtdidLoginClient {
    /**
     * Shared by all instances. -1 is the reset state; onActivityResult stores 1026 when that
     * result code arrives, and back handling and showWechatCreateWithMobilePage branch on it.
     */
    public static int loginResultCode = -1;
    /**
     * Session id from the 1026 result's sessionId extra, later handed to LoginHelper.createUser.
     */
    private static String wechatSessionId;

    protected static final Logger2 LOG = Logger2.forClass(LandingActivityV7.class);
    protected RangedViewPager viewPager;
    protected FragmentPagerAdapter2 pagerAdapter;
    private InterceptableRelativeLayout rootLayout;
    private View testButtonsContainer;
    private TextView testSettingsView;
    private TextView splitTestTextView;
    private TextView toggleServiceView;
    private ViewGroup visualSection;
    protected ImageView backButton;

    // 隐私
    private View privacyPolicyMask;
    /**
     * Privacy dialog currently open, or null once it is accepted or declined or was never needed;
     * onResume dismisses it if agreement happened elsewhere.
     */
    protected PrivacyDialog privacyDialog;

    /**
     * Header views come from the landing_original_view_stub and stay null until
     * refreshOriginalSVGLayouts first inflates it.
     */
    protected LinearLayout originalLayout;
    protected View animatedSvgStackContainer;
    protected TextView explanationView;
    protected AppCompatImageView evernoteLogoView;
    /**
     * Stays null when the inflated layout has no image_illustration view, so each use checks for
     * null.
     */
    @Nullable
    private AppCompatImageView illustrationView;
    protected Toolbar toolbar;

    /**
     * Main-thread handler that prepareAuthLayout posts to. onCreate creates it before it first
     * calls onConfigurationChanged.
     */
    private Handler handler;
    private boolean isTablet;

    /**
     * Built lazily by getGoogleApiClient and left null when Play Services or Google are
     * unavailable; startGoogleSignIn then only logs an error.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Self-resubmitting bootstrap poll. onResume submits it, onPause drops pending work, and
     * onDestroy shuts it down and sets the field to null, which stops the resubmission.
     */
    protected ThrottledTaskQueue<Void> pollingTask;
    private AutofillManager.AutofillCallback autofillCallback;
    /**
     * Holds the CTDID session; isDoingCtdidLogin reads its session id and logged-in state, and
     * bindAccountWithCTDID uses it to check the binding token.
     */
    protected CtdidLoginManager ctdidLoginHelper = new CtdidLoginManager();

    /**
     * Blocks a second privacy dialog while one is open; both listener outcomes reset it.
     */
    private boolean privacyShowing = false;

    /**
     * Entry point for the privacy mask. It ignores the view argument and reopens the privacy
     * dialog, which does nothing while one is already showing or the activity is finishing.
     */
    public static void onBackPressedFromPrivacy(LandingActivityV7 activityV7, View privacyMask) {
        activityV7.showPrivacyDialogAndGet(activityV7);
    }

    /**
     * refreshHeader attaches this to the toolbar only when it shows a back arrow.
     */
    private View.OnClickListener homeIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionBarHomeIconClicked();
        }
    };

    @State
    protected boolean mIsTestUnset = false;

    public LandingActivityV7() {
        Evernote.isOfflineMode();
    }

    /**
     * Builds outer page 0 for FragmentPagerAdapter2.getItem; in reauth mode the fragment also gets
     * the prefill username arguments.
     */
    static BobLandingFragment createBobLandingFragment(LandingActivityV7 mActivity) {

        BobLandingFragment bobLandingFragment = new BobLandingFragment();
        mActivity.applyPrefillArguments(bobLandingFragment);

        return bobLandingFragment;
    }

    /**
     * Built for dialog id 3976. The positive button opens the app market through MarketUtils; the
     * negative one only logs.
     */
    public static Dialog buildUnsupportedVersionDialog(final Context context) {
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LOG.debug("buildUnsupportedVersionDialog - positive button clicked", null);
                MarketUtils.openMarket(context);
            }
        };

        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LOG.debug("buildUnsupportedVersionDialog - negative button clicked", null);
            }
        };

        return new ENAlertDialogBuilder(context).setTitle(R.string.version_unsupported_dlg)
                .setPositiveButton(R.string.update, positiveClick).setNegativeButton(R.string.later_word, negativeClick)
                .create();
    }

    /**
     * Built for dialog id 3977, with the same button pattern as the unsupported-version dialog but
     * with update texts.
     */
    public static Dialog buildUpdateAppVersionDialog(final Context context) {
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LOG.debug("buildUpdateAppVersionDialog - positive button clicked", null);
                MarketUtils.openMarket(context);
            }
        };

        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LOG.debug("buildUpdateAppVersionDialog - negative button clicked", null);
            }
        };
        return new ENAlertDialogBuilder(context).setTitle(R.string.update_evernote_title)
                .setMessage(R.string.update_evernote_error_message)
                .setPositiveButton(R.string.update_evernote, positiveClick)
                .setNegativeButton(R.string.cancel, negativeClick)
                .create();
    }

    protected void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /**
     * Showing the back button also takes the privacy mask off the screen.
     */
    protected void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
        privacyPolicyMask.setVisibility(View.GONE);
    }

    // true hides the animated header views, false shows them
    private void setAnimatedViewsVisible(boolean visible) {
        // The stack container and illustration come from an inflated stub and may be null, so each
        // is checked.
        if (visible) {
            if (animatedSvgStackContainer != null)
                animatedSvgStackContainer.setVisibility(View.GONE);

            if (illustrationView != null) {
                illustrationView.setVisibility(View.GONE);
            }
        } else {
            if (animatedSvgStackContainer != null)
                animatedSvgStackContainer.setVisibility(View.VISIBLE);

            if (illustrationView != null) {
                illustrationView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only in reauth mode: the fragment gets a Bundle holding EXTRA_PREFILL_USERNAME when the
     * launching intent has it, otherwise an empty Bundle. Any exception is logged and not
     * rethrown, so the fragment is still returned and used.
     */
    private void applyPrefillArguments(Fragment loginFragment) {
        try {
            if (mReauth) {
                Bundle prefillArgs = new Bundle();
                if (getIntent().hasExtra("EXTRA_PREFILL_USERNAME")) {
                    prefillArgs.putString("EXTRA_PREFILL_USERNAME", getIntent().getStringExtra("EXTRA_PREFILL_USERNAME"));
                }
                loginFragment.setArguments(prefillArgs);
            }
        } catch (Exception e) {
            LOG.error("getItem(): tried to prefill email but account info is null", e);
        }
    }

    /**
     * Opens the privacy dialog only while the policy is not agreed. The first guard stops stacked
     * dialogs and the second skips a finishing activity. Accepting hides the mask and declining
     * shows it; both clear the showing flag and the dialog field. When the policy is already
     * agreed, the (null, FALSE) pair clears both fields instead.
     */
    private void showPrivacyDialogAndGet(final Activity activity) {
        if (privacyShowing) {
            return;
        }
        // Activity 销毁后不再处理
        if (activity.isFinishing()) {
            return;
        }
        PrivacyListener mPrivacyListener = new PrivacyListener() {
            @Override
            public void onAccepted() {
                privacyShowing = false;
                privacyDialog = null;
                privacyPolicyMask.setVisibility(View.GONE);
            }

            @Override
            public void onDeclined() {
                privacyShowing = false;
                privacyDialog = null;
                privacyPolicyMask.setVisibility(View.VISIBLE);
            }
        };

        Pair<Dialog, Boolean> result;
        if (!PrivacyPolicy.isPrivacyAgreed()) {
            if (Timber.isLoggable(4, null)) {
                Timber.log(4, null, null,
                        "\u3010privacy\u3011PrivacyUtil showPrivacyDialogAndGet-> showPrivacyIfNeeded()\u4e3atrue  \u5f00\u59cb\u5c55\u793adialog");
            }
            Dialog dialog = new PrivacyDialog(activity, mPrivacyListener);
            dialog.show();
            result = new Pair<>(dialog, Boolean.TRUE);
        } else {
            result = new Pair<>(null, Boolean.FALSE);
        }
        privacyShowing = result.getSecond();
        privacyDialog = (PrivacyDialog) result.getFirst();
    }

    /**
     * Chooses the outer page from intent extras. EXTRA_LAND_ON_LOGIN selects page 1, the
     * StateFragment holding the auth forms. Register, reauth and the default case all select page
     * 0 and differ only in the debug log. The header is then rebuilt for the new page.
     */
    private void processIntent(@Nullable Intent intent) {
        if (intent == null) {
            LOG.warn("processIntent - intent is null; aborting", null);
            return;
        }

        if (intent.getBooleanExtra("EXTRA_LAND_ON_LOGIN", false)) {
            LOG.debug("processIntent - EXTRA_LAND_ON_LOGIN is true", null);

            viewPager.setCurrentItem(1);
        } else {
            // EXTRA_LAND_ON_REGISTER or reauth or default; REGISTRATION_POSITION

            if (intent.getBooleanExtra("EXTRA_LAND_ON_REGISTER", false)) {
                LOG.debug("processIntent - EXTRA_LAND_ON_REGISTER is true", null);
            } else if (mReauth) {
                LOG.debug("processIntent - mReauth is true", null);
            } else {
                LOG.debug("processIntent - defaulting to REGISTRATION_POSITION", null);
            }

            viewPager.setCurrentItem(0);
        }

        refreshOriginalSVGLayouts();
    }

    private void refreshLayoutForKeyboard() {
        // The header stays only while the keyboard is hidden and no WeChat login runs; otherwise
        // the auth layout takes the space. Header and form gravity are then updated for the new
        // state.
        if (!mIsKeyboardVisible && !isDoingWechatLogin()) {
            showHeaderLayout();
        } else {
            prepareAuthLayout();
        }
        refreshHeader();
        updateFragmentGravity();
    }

    /**
     * Uses the outer page's root view and falls back to the resolved current auth fragment's root
     * when the page root is not a LinearLayout. With the keyboard up the content keeps its default
     * gravity; with it down the form sits at the bottom. A root that is not a LinearLayout is left
     * unchanged.
     */
    private void updateFragmentGravity() {
        View view = pagerAdapter.getItem(viewPager.getCurrentItem()).getView();
        LinearLayout viewGroup = null;
        if (view instanceof LinearLayout) {
            viewGroup = (LinearLayout) view;
        } else if (getCurrentFragment() != null && getCurrentFragment().getView() instanceof LinearLayout) {
            viewGroup = (LinearLayout) getCurrentFragment().getView();
        }

        if (viewGroup != null) {
            if (mIsKeyboardVisible) {
                viewGroup.setGravity(Gravity.NO_GRAVITY);
            } else {
                viewGroup.setGravity(Gravity.BOTTOM);
            }
        }

    }

    /**
     * A true argument hides the visual section and false shows it. During WeChat login the section
     * is not touched. While the CTDID mobile sign-up form is current, the section is always hidden
     * whatever the argument.
     */
    private void updateVisualSectionVisibility(boolean visible) {
        if (isDoingWechatLogin()) {
            return;
        }
        visualSection.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (getCurrentFragment() instanceof CTDIDCreateWithMobileFragment) {
            visualSection.setVisibility(View.GONE);
        }
    }

    /**
     * Selects outer item 1, or 5 in WeChat mode, with a smooth scroll and tracks the
     * create-account click. It does nothing until initUI has created the pager and its adapter.
     */
    private void selectCreateAccountPage(boolean isDoingWechatLogin) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        int position = 1;
        if (isDoingWechatLogin) {
            position = 5;
        }
        viewPager.setCurrentItem(position, true);

        Tracker.trackEvent("internal_android_click", "ActionCreateAccount", null, 0L);
    }

    /**
     * Builds the landing view tree. The visual-cleanup split test chooses both the layout and the
     * theme, and both must agree because the theme is set before inflation.
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {
        mInputManager = DisplayUtil.getInputManager(getApplicationContext());

        int layoutId = RegVisualCleanupTest.showVisualChange() ? R.layout.landing_activity_v7_layout_visual_cleanup : R.layout.landing_activity_v7_layout;
        if (RegVisualCleanupTest.showVisualChange())
            setTheme(R.style.LandingScreenVisualCleanup);

        rootLayout = (InterceptableRelativeLayout) getLayoutInflater().inflate(layoutId, null, false);
        setContentView(rootLayout);

        backButton = (ImageView) findViewById(R.id.landing_activity_back);
        backButton.setOnClickListener(new LandingBackClickListener(this));
        backButton.setVisibility(View.GONE);

        testButtonsContainer = findViewById(R.id.test_buttons_container);
        testSettingsView = (TextView) findViewById(R.id.test_settings);
        splitTestTextView = (TextView) findViewById(R.id.split_test_text_view);
        toggleServiceView = (TextView) findViewById(R.id.toggle_service);

        visualSection = (ViewGroup) findViewById(R.id.landing_visual_section);

        viewPager = (RangedViewPager) findViewById(R.id.landing_activity_view_pager);

        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);
        // The mask covers the screen until the privacy policy is agreed; taps on it go to
        // LandingActionClickListener.
        privacyPolicyMask.setVisibility(PrivacyPolicy.isPrivacyAgreed() ? View.GONE : View.VISIBLE);
        privacyPolicyMask.setOnClickListener(new LandingActionClickListener(this, 0));

        // QuickLoginActivity instances skip the automatic privacy dialog here.
        if (!(this instanceof QuickLoginActivity)) {
            showPrivacyDialogAndGet(this);
        }

        // Developer buttons appear only when AccountUtils.features() is enabled. Test settings
        // opens with request 23999, which onActivityResult leaves to the base class. The service
        // toggle switches the bootstrap service and then relabels itself.
        if (AccountUtils.features().isEnabled()) {
            testButtonsContainer.setVisibility(View.VISIBLE);
            testSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(LandingActivityV7.this,
                            TestPreferenceActivity.class), 23999);
                }
            });

            splitTestTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LandingActivityV7.this, SplitTestPreferenceActivity.class));
                }
            });

            toggleServiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BootstrapConfig.toggleService();
                    refreshSignInTestButton();
                }
            });
        }

        // ViewPager keeps up to eight pages on each side of the current one instead of destroying
        // them when pages change.
        viewPager.setOffscreenPageLimit(8);

        pagerAdapter = new FragmentPagerAdapter2(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Listeners are cleared first, so this activity ends up as the pager's only page-change
        // listener.
        viewPager.clearOnPageChangeListeners();

        viewPager.addOnPageChangeListener(this);

        Intent intent = getIntent();
        // An engine-helper launch takes its page from the intent only on a fresh start. After
        // recreation, the index saved by onSaveInstanceState is used, defaulting to 0. Other fresh
        // starts keep the pager's default item.
        if (savedInstanceState == null && intent != null &&
                intent.hasExtra("FROM_ENGINE_HELPER_EXTRA")) {
            // intent was started by engine helper
            // process so correct pager fragment is displayed
            processIntent(intent);
        } else if (savedInstanceState != null) {
            // use saved index in case of screen rotation
            viewPager.setCurrentItem(savedInstanceState.getInt("current_page_index", 0));
        }

        // The swipeable range is set to 0..0 here. onPageSelected enables the range only while
        // page 0 is selected, and the show...Page methods disable it before switching.
        if (viewPager instanceof RangedViewPager) {
            viewPager.setContiguousRangeEnabled(true);
            viewPager.setSwipeableContiguousRange(0, 0);
        }


    }

    /**
     * Returns the tag of outer page 1, the StateFragment, not of the registration form inside it;
     * getLoginTag returns the same tag.
     */
    @Override
    public String getRegistrationTag() {
        return pagerAdapter.getItem(1).getTag();
    }


    /**
     * Resolves through the StateFragment at outer page 1 to its inner slot 0.
     */
    public RegistrationFragment getRegistrationFragment() {
        return (RegistrationFragment) getStateFragment().getFragment(0);
    }


    /**
     * Returns to outer page 0 and clears the WeChat result code, so back handling starts from the
     * default branch.
     */
    public void resetToDefaultPage() {
        loginResultCode = -1;
        showHeaderLayout();
        viewPager.setCurrentItem(0, true);
    }

    public void showHeaderLayout() {
        visualSection.setVisibility(View.VISIBLE);
        visualSection.requestLayout();
        if (originalLayout != null) {
            originalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the header so the form gets the screen. After the layout pass, focus moves to the
     * hidden focusStealer and back to the login username or registration password field that held
     * it, so the field regains focus after the resize. The posted task stops if the activity is
     * finishing.
     */
    public void prepareAuthLayout() {
        visualSection.setVisibility(View.GONE);
        visualSection.requestLayout();
        if (originalLayout != null) {
            originalLayout.setVisibility(View.GONE);
        }

        // re-request focus on the focused input field once the layout has changed
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                LoginFragmentV7 loginFrag = getLoginFragment();
                RegistrationFragment regFrag = getRegistrationFragment();
                Fragment frag = getCurrentFragment();

                if (frag != null && loginFrag != null && frag.equals(loginFrag)) {
                    if (getCurrentFocus() == loginFrag.usernameEdit) {
                        loginFrag.focusStealer.requestFocus();
                        loginFrag.usernameEdit.requestFocus();
                    }
                } else if (frag != null && regFrag != null && frag.equals(regFrag)
                        && getCurrentFocus() == regFrag.passwordEdit) {
                    regFrag.focusStealer.requestFocus();
                    regFrag.passwordEdit.requestFocus();
                }
            }
        });
    }

    /**
     * Outer page 0. Page 1 is getStateFragment, whose inner slots 1 and 0 back getLoginFragment
     * and getRegistrationFragment.
     */
    public BobLandingFragment getBobLandingFragment() {
        return (BobLandingFragment) pagerAdapter.getItem(0);
    }

    public LoginFragmentV7 getLoginFragment() {
        return (LoginFragmentV7) getStateFragment().getFragment(1);
    }

    public StateFragment getStateFragment() {
        return (StateFragment) pagerAdapter.getItem(1);
    }

    /**
     * Returns the outer page fragment at the current item, or null if the lookup or the cast
     * throws.
     */
    protected BaseAuthFragment getCurrentAuthFragment() {
        try {
            return (BaseAuthFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The inner adapter uses this for slot 1, so reauth prefill also reaches the login form.
     */
    @NonNull
    protected LoginFragmentV7 createLoginFragment() {
        LoginFragmentV7 loginFragment = new LoginFragmentV7();
        applyPrefillArguments(loginFragment);
        return loginFragment;
    }

    /**
     * Caches the outer page fragment on first use. If it is the StateFragment, the result is the
     * inner fragment at its current position, so callers get the visible form rather than its
     * container. Otherwise the base class answers.
     */
    @Override
    public BaseAuthFragment getCurrentFragment() {
        if (mCurrentFragment == null) {
            mCurrentFragment = getCurrentAuthFragment();
        }

        if (mCurrentFragment instanceof StateFragment) {
            StateFragment sf = (StateFragment) mCurrentFragment;
            return (BaseAuthFragment) sf.getFragment(sf.getPosition());
        } else {
            return super.getCurrentFragment();
        }
    }


    /**
     * Reapplies header sizing and keyboard layout on every configuration change. On large-screen
     * layouts the animated header views are then forced visible, overriding any hiding done by the
     * refreshes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshOriginalSVGLayouts();
        refreshLayoutForKeyboard();

        if (TabletUtils.isLargeScreenLayout()) {
            setAnimatedViewsVisible(false);
        }
    }

    /**
     * Inflates the header stub on the first call, then resizes and restyles the header for the
     * current screen and split tests, and refreshes toolbar, colors, developer buttons and both
     * forms. Later calls skip inflation: an inflated ViewStub is removed from the hierarchy, so
     * findViewById returns null.
     */
    public void refreshOriginalSVGLayouts() {
        final int greenColor =
                getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_ffffff : R.color.new_evernote_green);

        // The toolbar header stub is used when OPENID_GOOGLE is available for the account or the
        // visual-cleanup test is on.
        boolean loadOval = AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount())
                || RegVisualCleanupTest.showVisualChange();
        ViewStub originalViewStub = (ViewStub) findViewById(R.id.landing_original_view_stub);
        if (originalViewStub != null) {
            originalViewStub.inflate();

            originalLayout = (LinearLayout) findViewById(R.id.landing_original_view);
            animatedSvgStackContainer = findViewById(R.id.animated_svg_stack_container);
            illustrationView = (AppCompatImageView) findViewById(R.id.image_illustration);

            explanationView = (TextView) findViewById(R.id.landing_animated_explanation);
            explanationView.setText(R.string.landing_animated_explanation);
            evernoteLogoView = (AppCompatImageView) findViewById(R.id.evernote_logo_image_view);

        }
        AppCompatImageView elLogoImageView = evernoteLogoView;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) elLogoImageView.getLayoutParams();
        // The logo's top margin is 20dp, or 40dp on tall screens. Example: a 1920 px screen at
        // density 2 gives 960 > 640, so 40dp; 1280 px at density 2 gives exactly 640 and keeps
        // 20dp.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        if (DisplayUtils.getScreenHeight() / DisplayUtils.getDensity() > 640) {
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        }
        params.setMargins(0, margin, 0, 0);
        elLogoImageView.setLayoutParams(params);

        int minDimen = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth());
        int maxDimen = DisplayUtils.pxToDp(DisplayUtils.getScreenHeight());

        // Example: if pxToDp yields 320 and 533, the larger value 533 is below 590, so the screen
        // counts as small.
        final boolean isSmallScreen = Math.max(minDimen, maxDimen) < 590;

        final int svgStackWidth = getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_width);
        final int svgStackHeight = getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_height);
        LOG.debug("refreshOriginalSVGLayouts(): " + minDimen + "," + maxDimen + " < " + 590, null);

        // SVG stack scale is 0.5 on small screens, 1.1 on tablets and 0.7 otherwise. Example: a
        // 300 px width dimen becomes round(300 * 0.7) = 210 px on a normal phone.
        float scaleFactor;
        if (isSmallScreen) {
            scaleFactor = 0.5f;
            LOG.debug("refreshOriginalSVGLayouts(): isSmallScreen", null);
        } else {
            if (isTablet) {
                scaleFactor = 1.1f;
                LOG.debug("refreshOriginalSVGLayouts(): isTablet", null);
            } else {
                scaleFactor = 0.7f;
                LOG.debug("refreshOriginalSVGLayouts(): isNormal", null);
            }
        }

        // In visual-cleanup mode the stack keeps the size from its layout.
        if (!RegVisualCleanupTest.showVisualChange()) {
            ViewGroup.LayoutParams containerLP = animatedSvgStackContainer.getLayoutParams();
            containerLP.width = Math.round(svgStackWidth * scaleFactor);
            containerLP.height = Math.round(svgStackHeight * scaleFactor);
        }

        evernoteLogoView.setImageResource(R.drawable.ic_evernote_logo_int_green);
        if (isTablet) {
            explanationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.landing_evernote_description_text_size_larger));
            originalLayout.setGravity(Gravity.CENTER);
        } else {
            explanationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(RegVisualCleanupTest.showVisualChange() ? R.dimen.landing_evernote_description_text_size_visual_cleanup : R.dimen.landing_evernote_description_text_size));

            // Phones center the header in the images test control group and otherwise anchor it to
            // the bottom center.
            originalLayout.setGravity(RegImagesTest.isControlGroup() ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        // The toolbar stub is inflated once, like the header stub. With visual cleanup off, its
        // title is stretched to full width and centered.
        if (loadOval) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.landing_header_view_stub);
            if (viewStub != null) {
                viewStub.inflate();

                toolbar = (Toolbar) findViewById(R.id.toolbar);
                StatusBarUtils.setupToolbar(this, toolbar, "", null);

                if (!RegVisualCleanupTest.showVisualChange()) {
                    TextView titleTv = (TextView) toolbar.findViewById(R.id.title);
                    titleTv.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    titleTv.setGravity(Gravity.CENTER);
                }
            }
        }

        if (originalLayout != null) {
            originalLayout.setVisibility(View.VISIBLE);
        }

        // The toolbar shows only with OPENID_GOOGLE access while the soft keyboard is visible;
        // refreshHeader recomputes this later in the method.
        if (toolbar != null) {
            toolbar.setVisibility(AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount())
                    && isSoftKeyboardVisible() ? View.VISIBLE : View.GONE);
        }

        // false shows the visual section unless WeChat login or the CTDID form overrides it. Root
        // and section then get the header color chosen at the top of the method.
        updateVisualSectionVisibility(false);
        rootLayout.setBackgroundColor(greenColor);
        visualSection.setBackgroundColor(greenColor);

        // Developer buttons switch to the matching circle background and text color only while
        // they are shown.
        if (testButtonsContainer != null && testButtonsContainer.getVisibility() == View.VISIBLE) {
            TextView[] buttonViews = new TextView[]{testSettingsView, toggleServiceView, splitTestTextView};
            for (TextView view : buttonViews) {
                view.setBackgroundResource(RegVisualCleanupTest.showVisualChange() ? R.drawable.green_circle : R.drawable.white_circle);
                view.setTextColor(getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_ffffff : R.color.v6_green));
            }
        }

        refreshHeader();

        // Any exception while reaching the login or registration form is logged, so the rest of
        // the refresh still runs.
        try {
            LoginFragmentV7 loginFrag = getLoginFragment();
            if (loginFrag != null) {
                loginFrag.refreshViews();
            }

            RegistrationFragment regFrag = getRegistrationFragment();
            if (regFrag != null) {
                regFrag.updateServiceName();
            }
        } catch (Exception e) {
            LOG.error("refreshViewPagerFragments - exception thrown refreshing fragments: ", e);
        }

        refreshUI();

    }

    /**
     * Decides whether the header illustrations fit. Available height is the longer screen side in
     * portrait and the shorter one in landscape. Without visual cleanup, the animated views hide
     * when logo, text, stack and illustration together exceed a third of it. Example: a 1080x1920
     * portrait screen gives a limit of 0.33 * 1920 = 633.6 px, so a 700 px header hides them.
     * Landscape always hides them at the end.
     */
    public void refreshUI() {
        // Tablets not in offline mode get 20 px text on the two test buttons.
        if (isTablet && (!Evernote.isOfflineMode())) {
            testSettingsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            splitTestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        }

        if (evernoteLogoView != null) {
            int height;
            if (ViewUtil2.isLandscape(this)) {
                height = Math.round(Math.min(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
            } else {
                height = Math.round(Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
            }

            int headerElementsHeight = 0;
            View[] views = new View[]{evernoteLogoView, explanationView, animatedSvgStackContainer, illustrationView};
            for (View v : views) {
                if (v != null) {
                    headerElementsHeight += v.getHeight();
                }
            }

            if (!RegVisualCleanupTest.showVisualChange()) {

                LOG.debug("refreshUI - height = " + height + "; headerElementsHeight = " + headerElementsHeight, null);

                setAnimatedViewsVisible(headerElementsHeight > (0.33f * height));
            } else {
                // In the images test group the illustration comes from the test. After the next
                // layout, the animated views hide if the header block is shorter than the element
                // heights summed above.
                if (!RegImagesTest.isControlGroup()) {
                    if (illustrationView != null) {
                        illustrationView.setVisibility(View.VISIBLE);
                        illustrationView.setImageResource(RegImagesTest.getImageDrawableId());
                    }

                    final int hh = headerElementsHeight;
                    originalLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            setAnimatedViewsVisible(originalLayout.getHeight() < hh);
                        }
                    });
                }
            }

            if (ActivityUtils.isLandscape(this)) {
                setAnimatedViewsVisible(true);
            }
        }
    }

    /**
     * Back handling for both the toolbar arrow and the system back key. Off page 0, a WeChat login
     * or registration form returns to inner slot 3, the WeChat mobile sign-up form, unless result
     * code 1026 is set. Every other case resets to page 0 with the header shown and the back
     * button hidden. On page 0 it calls super.onBackPressed, because this class's onBackPressed
     * routes back here.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            BaseAuthFragment currentFragment = getCurrentFragment();
            boolean baseAuth = currentFragment instanceof RegistrationFragmentFromWechat || currentFragment instanceof LoginFragmentFromWechat;

            if (baseAuth && loginResultCode != 1026) {
                getStateFragment().setPosition(3);
            } else {
                loginResultCode = -1;
                showHeaderLayout();
                hideBackButton();
                viewPager.setCurrentItem(0, true);
            }


        } else {
            super.onBackPressed();
        }
    }

    /**
     * After a bootstrap profile switch, the toggle is relabelled. The current outer page is
     * notified first, then both outer pages in order.
     */
    @Override
    protected void onActionBootstrapProfileSelectionChanged() {
        super.onActionBootstrapProfileSelectionChanged();
        refreshSignInTestButton();
        if (getCurrentAuthFragment() != null) {
            getCurrentAuthFragment().onBootstrapProfileChanged();
        }
        if (pagerAdapter != null) {
            for (int i = 0; i < 2; i++) {
                BaseAuthFragment item = (BaseAuthFragment) pagerAdapter.getItem(i);
                if (item != null) {
                    item.onBootstrapProfileChanged();
                }
            }
        }
    }

    /**
     * Result codes 1026 and 1025 are checked before any request code. 1026 stores the WeChat
     * session id and opens the WeChat login form; 1025 logs in with the returned token. Request
     * code 3 is the Smart Lock save started by handleLoginSuccess, and it always finishes the
     * login, whether or not the user saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 1026) {
            loginResultCode = 1026;
            if (intent.hasExtra("sessionId")) {
                wechatSessionId = intent.getStringExtra("sessionId");
            }
            // The fourth argument, isDoingRegister, is what makes LoginPageCallback pick inner
            // slot 4, LoginFragmentFromWechat.
            showLoginPage(false, false, false, true, false);
            return;
        }

        if (resultCode == 1025) {
            if (intent.hasExtra("authenticationToken")) {
                loginWithAuthToken(intent.getStringExtra("authenticationToken"));
            }
            return;
        }

        if (requestCode == 3) {
            // after saving the credentials, handle finish login success
            if (resultCode == Activity.RESULT_OK) {
                LOG.debug("onActivityResult(): SAVE: OK", null);
                ToastUtils.makeText(R.string.credentials_saved, Toast.LENGTH_SHORT).show();
            } else {
                LOG.debug("onActivityResult(): SAVE: Canceled by user", null);
            }
            handleFinishLoginSuccess();
            return;
        }

        // For 3001, result 4001 carries a token to log in with and 4002 asks for the WeChat mobile
        // sign-up page. 1204 clears the Google-login-in-progress flag here and then also reaches
        // the switch below.
        if (requestCode == 3001) {
            if (resultCode == 4001) {
                loginWithAuthToken(intent.getStringExtra("AUTHTOKEN"));
            } else if (resultCode == 4002) {
                showWechatCreateWithMobilePage();
            }
        } else if (requestCode == 1204) {
            AppPrefs.googleLoginUnderGoint.remove();
        }

        // Everything in the switch reads the result intent; without one, the base class handles
        // the result.
        if (intent != null) {
            switch (requestCode) {

                // Google sign-up: a non-null token result requests registration URLs, shows
                // progress, forgets earlier registration attempts and stores the Google token for
                // the registration step. Exceptions inside are swallowed.
                case 1201:
                    handleGoogleSignInResult(intent, resultCode, new GoogleSignInCallback() {
                        @Override
                        public void onResult(String mGoogleIdResult, GoogleSignInAccount mSignInAccount) {
                            if (mGoogleIdResult != null) {
                                try {
                                    Tracker.trackEvent("account_sso", "success_google_sso_signup", "google_sso", 1L);
                                    requestRegistrationUrls();
                                    showGenericProgressDialog();
                                    AppPrefs.regAttemptedEmail.remove();
                                    AppPrefs.regAttemptedUserId.remove();
                                    AppPrefs.regAttemptedPass.remove();
                                    AppPrefs.regGoogleToken.setValue(mGoogleIdResult);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });

                    break;

                // Google login: the result is passed to loginOpenId even when it is null.
                case 1202:
                    handleGoogleSignInResult(intent, resultCode, new GoogleSignInCallback() {

                        @Override
                        public void onResult(String mGoogleIdResult, GoogleSignInAccount mSignInAccount) {
                            Tracker.trackEvent("account_sso", "success_google_sso_login", "google_sso", 1L);
                            loginOpenId(mGoogleIdResult);
                        }
                    });
                    break;

                // 1203 is the Play Services resolution dialog opened by initGoogleSignInButton, so
                // nothing is done here.
                case 1203:
                    break;

                // 1204 carries the login credentials in the intent itself.
                case 1204:
                    loginAction(new EvernoteSession.LoginCredentials(intent));
                    break;

                case 3:
                    LOG.error("onActivityResult(): RC_SAVE_CREDENTIALS should not reach this point.", null);
                    break;

                // Unknown request codes, such as the test settings request, go to the base class.
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * GoogleSignInLoginTask calls this on the main thread with the token result and the signed-in
     * account.
     */
    public interface GoogleSignInCallback {
        void onResult(String mGoogleIdResult, GoogleSignInAccount mSignInAccount);
    }


    /**
     * Builds a GoogleSignInResult from the extras; a present account forces a success status
     * whatever the status extra says. On success it marks Google login as in progress, clears the
     * Smart Lock login flag and runs GoogleSignInLoginTask on the thread pool to produce the
     * callback's token. On failure the in-progress flag is cleared, and only failures that were
     * not cancelled show error dialog 1060.
     */
    public void handleGoogleSignInResult(Intent intent, int resultCode, GoogleSignInCallback callback) {
        GoogleSignInResult signInResult = null;
        if (intent.hasExtra("googleSignInStatus") || intent.hasExtra("googleSignInAccount")) {
            GoogleSignInAccount signInAccount = intent.getParcelableExtra("googleSignInAccount");
            Status googleSignInStatus = intent.getParcelableExtra("googleSignInStatus");
            if (signInAccount != null) {
                googleSignInStatus = Status.RESULT_SUCCESS;
            }
            signInResult = new GoogleSignInResult(signInAccount, googleSignInStatus);
        }
        if (signInResult.isSuccess()) {
            AppPrefs.googleLoginUnderGoint.setValue(Boolean.TRUE);
            LOG.debug("onGoogleSignInResult(): " + signInResult.getStatus(), null);

            GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
            String idToken = signInAccount.getIdToken();
            mLoggingInFromSmartLockCredentials = false;

            new GoogleSignInLoginTask(this, idToken, intent, callback, signInAccount)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (resultCode != RESULT_CANCELED) {
                LOG.error("onGoogleSignInResult(): " + signInResult.getStatus(), null);
                betterShowDialog(1060);
                AppPrefs.googleLoginUnderGoint.remove();
            } else {
                AppPrefs.googleLoginUnderGoint.remove();
            }
        }

    }

    /**
     * Nothing more happens once the activity has exited. A status extra of 1 means bootstrap info
     * arrived, and the header is rebuilt. When at least one profile is known and the current
     * fragment is not being removed, the outer adapter is notified, which rebuilds its tag map.
     * The toggle button is refreshed whenever the activity has not exited.
     */
    @Override
    public void handleBootstrapResult(Intent intent) {
        super.handleBootstrapResult(intent);

        if (mbIsExited) {
            return;
        }

        boolean gotBootstrapInfo = (intent != null && intent.getIntExtra(
                "status", 0) == 1);

        if (gotBootstrapInfo) {
            refreshOriginalSVGLayouts();
            BootstrapSession.BootstrapInfoResult bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper();
            if (bootstrapWrapper != null) {
                ActivityEvent bootstrapInfo = bootstrapWrapper.getProfileInfo();
                if (bootstrapInfo != null && bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 0) {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null && !currentFragment.isRemoving() && pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        refreshSignInTestButton();
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        // The toggle is refreshed before the base class handles the login.
        refreshSignInTestButton();
        return super.handleLoginResult(intent);
    }

    /**
     * With a connected Smart Lock client and no account linking, the credentials typed into the
     * login or registration form are offered for saving with request code 3. Then onActivityResult
     * finishes the login, and FinishRunnable goes to the helper as its completion action.
     * Otherwise the login finishes at once.
     */
    @Override
    protected void handleLoginSuccess(Account2 account, boolean bLinking) {

        boolean saveCredentials = mSmartLockClient != null && mSmartLockClient.isConnected() && !bLinking;

        if (saveCredentials) {
            LOG.debug("handleLoginSuccess(): SAVE: Try to save the credentials", null);

            class FinishRunnable implements Runnable {

                @Override
                public void run() {
                    handleFinishLoginSuccess();
                }
            }

            FinishRunnable finish = new FinishRunnable();
            Credential credential;
            try {
                // The credential comes from whichever form resolves as current. With neither form,
                // or if building throws, the login finishes without saving. Both of these paths
                // return before the test fetch and syncs at the end.
                BaseAuthFragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof LoginFragment) {
                    Credential.Builder builder = new Credential.Builder(((LoginFragment) currentFragment).getEnteredUsername());
                    builder.setPassword(((LoginFragment) currentFragment).getEnteredPassword());
                    credential = builder.build();
                } else if (currentFragment instanceof RegistrationFragment) {
                    Credential.Builder builder = new Credential.Builder(((RegistrationFragment) currentFragment).getEmail());
                    builder.setPassword(((RegistrationFragment) currentFragment).getPassword());
                    credential = builder.build();
                } else {
                    LOG.error("handleLoginSuccess(): SAVE: No current fragments! can't save credential!!", null);
                    handleFinishLoginSuccess();
                    return;
                }
            } catch (Exception e) {
                LOG.error("handleLoginSuccess(): SAVE: exception trying to initialize credentials for saving", e);
                handleFinishLoginSuccess();
                return;
            }
            SmartLockHelper.saveCredential(account, mSmartLockClient, LandingActivityV7.this, 3, credential, finish);
        } else {
            handleFinishLoginSuccess();
        }
        // The A/B test fetch and the task, material and node-graph syncs start after either finish
        // path that reaches this point.
        AbTest.INSTANCE.fetchAllTests();
        TaskSyncService.enqueueSync(true, false);
        MaterialSyncService.Companion.startSyncAll();
        NodeGraphSyncService.Companion.startSync();
    }

    /**
     * A CTDID login is in progress while a session id exists and the login has not completed;
     * without a helper the answer is false.
     */
    @Override
    protected boolean isDoingCtdidLogin() {
        return ctdidLoginHelper == null ? false : (ctdidLoginHelper.getSessionId() != null && !ctdidLoginHelper.getLoggedIn());

    }

    @Override
    public void onCtdidAppLaunched() {
        // The external app launching, like the user cancelling below, only removes the progress
        // indicator.
        hideProgress();
    }

    @Override
    public void onLoginSuccess(JSONObject loginInfo) {
        // Expects the token at data.authToken in the login response and logs in with it as a token
        // credential.
        String token = loginInfo.optJSONObject("data").optString("authToken");
        loginWithAuthToken(token);
    }

    @Override
    public void onPendingVerification() {
        // Pending verification continues on the CTDID mobile sign-up form.
        showCtdidSignupPage();
        hideGenericProgressDialog();
    }

    @Override
    public void onLoginFailed() {
        hideGenericProgressDialog();

        String errorMsg = getString(R.string.one_click_login_sign_failed);
        showLoginError(errorMsg);
    }

    @Override
    public void onUserCancelled() {
        hideProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.googleLoginUnderGoint.remove();

        // Launch tracking runs only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            // App Home > Landing Screen Loaded/Visible
            String label = "control";
            Tracker.trackEvent("internal_android_register", "LandingCardVisible", label);

            if (AutofillTest.Companion.isTestActive()) {
                String group = AutofillTest.Companion.isInFeatureGroup() ? "B_Autofill" : "A_Control";
                Tracker.trackEvent("split_test", "DRDNOTE_28241_Autofill", group);
            }
        }

        // The autofill callback exists only for the feature group on Android O or later, the level
        // AutofillManager needs; onDestroy unregisters it.
        if (AutofillTest.Companion.isInFeatureGroup() && CrashReporter.isOreoOrLater()) {
            // register an autofill callback to track if autofill was used for an Evernote login account (only for B group)
            autofillCallback = new AutofillManager.AutofillCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.O)
                @SuppressLint("SwitchIntDef")
                public void onAutofillEvent(@NonNull View view, int event) {
                    super.onAutofillEvent(view, event);
                    // Only events on the landing email field are tracked: suggestions unavailable
                    // and suggestions shown.
                    switch (event) {
                        case EVENT_INPUT_UNAVAILABLE:
                            if (AutofillTest.Companion.isInFeatureGroup() && view.getId() == R.id.landing_email) {
                                Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_unavailable");
                            }
                            break;
                        case EVENT_INPUT_SHOWN:
                            if (AutofillTest.Companion.isInFeatureGroup() && view.getId() == R.id.landing_email) {
                                Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_recommend_email");
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            getSystemService(AutofillManager.class).registerCallback(autofillCallback);
        }

        super.onCreate(savedInstanceState);

        // track that the launch screen is shown, either after a logout or at startup
        boolean isLaunchScrFromLogout = BootstrapManager.getInstance().isOfflineMode();
        // Logout versus cold start is read from BootstrapManager's offline mode.
        String labelToTrackin = isLaunchScrFromLogout ? "view_launch_screen_after_logout"
                : "view_launch_screen_at_startup";
        Tracker.trackEvent("account", "login_action", labelToTrackin, null);

        // Each run checks the network, fetches bootstrap info when it is reachable, and resubmits
        // itself in finally. Polling therefore continues until onPause drops the pending run or
        // onDestroy nulls the field. A failure is logged and shown as a toast unless the app is
        // offline.
        pollingTask = new ThrottledTaskQueue<Void>(3000L, true) {
            @Override
            public void process(Void state) {
                try {
                    if (!DisplayUtils.isNetworkUnreachable(LandingActivityV7.this)) {
                        getBootstrapInfo();
                    }
                } catch (Exception e) {
                    ThrottledTaskQueue.LOG.error("Polling network check failed", null);
                    if (!Evernote.isOfflineMode()) {
                        ToastUtils.show("Polling network check failed", 1);
                    }
                } finally {
                    if (pollingTask != null) {
                        pollingTask.submit(null);
                    }
                }
            }
        };

        boolean hasCachedResponse =
                JalriDex.getInstance().hasCachedResponse();
        LOG.debug("onCreate - hasCachedOEMResponse = " + hasCachedResponse, null);
        // A cached OEM response is shown on this screen straight away.
        if (hasCachedResponse) {
            JalriDex.getInstance().showMostRecentOEMResponse(this, "LandingActivityV7");
        }


        // Must be set before the onConfigurationChanged call below. That call reaches
        // refreshOriginalSVGLayouts, which reads isTablet, and prepareAuthLayout, which posts to
        // handler.
        handler = new Handler(Looper.getMainLooper());
        isTablet = TabletUtils.isTablet();
        onConfigurationChanged(getResources().getConfiguration());

        // Keyboard changes arrive in onSoftKeyboardStateChanged.
        new KeyboardVisibilityDetector(this).addListener(this);

        WidgetFleActivity.setShouldShowWidgetFle(this, false);

        // Page switches leave the keyboard alone; onPageSelected checks this flag.
        mHideKeyboardOnTransition = false;

        // The push tag marks this device as not logged in.
        XGPushManager.setTag(Evernote.getAppContext(), "NO_LOGIN");

        if (!AccountUtils.accountManager().getDefaultAccount().isLoggedIn()) {
            AppPrefs.xgClickAllowNotificationDialog.getValue().booleanValue();
            NotificationManagerCompat.from(this).areNotificationsEnabled();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling pollingTask is what stops the resubmission in its finally block.
        if (pollingTask != null) {
            pollingTask.shutdown();
            pollingTask = null;
        }

        if (autofillCallback != null && CrashReporter.isOreoOrLater()) {
            getSystemService(AutofillManager.class).unregisterCallback(autofillCallback);
        }

    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        // Header and form are re-laid out on every keyboard change, and false is always returned.
        refreshLayoutForKeyboard();

        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Updates the cached current fragment and tracks the page view. If the keyboard is already up,
     * it focuses the registration password or login username field and reopens the keyboard after
     * 200 ms. Form gravity, the fragment's selection hook, the visible-card event, the swipe range
     * and the header follow.
     */
    @Override
    public void onPageSelected(int position) {
        if (mHideKeyboardOnTransition) {
            mInputManager.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
        }

        BaseAuthFragment baseAuth = getCurrentAuthFragment();

        setCurrentFragment(baseAuth);
        String tag = null;
        if (baseAuth instanceof RegistrationFragment) {
            Tracker.trackPageView("/registration");
            if (mIsKeyboardVisible) {
                ((RegistrationFragment) baseAuth).passwordEdit.requestFocus();
                try {
                    KeyboardUtils.showKeyboardDelayed(((RegistrationFragment) baseAuth).passwordEdit, 200);
                } catch (Exception e) {
                    LOG.error("setKeyboardFocus failed in onPageSelected", e);
                }
            }
            tag = "internal_android_register";
        } else if (baseAuth instanceof LoginFragment) {
            Tracker.trackPageView("/login");
            if (mIsKeyboardVisible) {
                ((LoginFragment) baseAuth).usernameEdit.requestFocus();
                try {
                    KeyboardUtils.showKeyboardDelayed(((LoginFragment) baseAuth).usernameEdit, 200);
                } catch (Exception e) {
                    LOG.error("setKeyboardFocus failed in onPageSelected", e);
                }
            }
            tag = "internal_android_login";
        }

        updateFragmentGravity();

        // App Home > Landing Screen Loaded/Visible
        if (baseAuth != null) {
            baseAuth.onFragmentSelected();

            if (tag != null) {
                String label = "control";
                Tracker.trackEvent(tag, "LandingCardVisible", label);
            }
        }

        // The contiguous swipe range is enabled only while page 0 is shown.
        viewPager.setContiguousRangeEnabled(!(position > 0));
        refreshHeader();
    }

    /**
     * Visual cleanup shows a tinted back arrow on login and registration forms. The toolbar is
     * updated only while it is visible or OPENID_GOOGLE is available. It stays visible unless
     * OPENID_GOOGLE is available and the keyboard is hidden, and the visual section takes the
     * opposite state. Example: with the feature off the toolbar shows and the section hides; with
     * it on and no keyboard, the toolbar hides and the section shows.
     */
    protected void refreshHeader() {
        if (viewPager == null) {
            LOG.warn("refreshHeader - mViewPager is null; aborting", null);
            return;
        }

        boolean showBackNavButton = false;
        if (RegVisualCleanupTest.showVisualChange()) {
            BaseAuthFragment fragment = getCurrentFragment();
            showBackNavButton = fragment instanceof RegistrationFragment || fragment instanceof LoginFragment;
        }

        if (toolbar != null && (toolbar.getVisibility() == View.VISIBLE || AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount()))) {
            Toolbar actionBarToolbar = toolbar;
            ((TextView) actionBarToolbar.findViewById(R.id.title)).setText("");

            if (showBackNavButton) {
                // mutate gives this drawable its own state, so the tint does not change other
                // users of the same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_back_green).mutate();
                if (RegVisualCleanupTest.showVisualChange()) {
                    DrawableCompat.setTint(drawable, getResources().getColor(R.color.gray_9a));
                }
                toolbar.setNavigationIcon(drawable);
                toolbar.setNavigationOnClickListener(homeIconClickListener);
            } else {
                toolbar.setNavigationIcon(null);
                toolbar.setNavigationOnClickListener(null);
            }

            boolean visibility =
                    !(AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount()) && !isSoftKeyboardVisible());
            toolbar.setVisibility(visibility ? View.VISIBLE : View.GONE);
            updateVisualSectionVisibility(visibility);

            if (RegVisualCleanupTest.showVisualChange()) {
                ViewCompat.setElevation(toolbar, 0);
            }
        }
    }

    /**
     * Re-syncs the privacy mask with agreement made elsewhere and closes a leftover dialog. It
     * then refreshes the header and the toggle, and restarts the bootstrap polling that onPause
     * stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (privacyPolicyMask != null) {
            privacyPolicyMask.setVisibility(PrivacyPolicy.isPrivacyAgreed() ? View.GONE : View.VISIBLE);
        }
        if (PrivacyPolicy.isPrivacyAgreed() && privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }

        refreshOriginalSVGLayouts();
        refreshUI();
        refreshSignInTestButton();

        if (pollingTask != null) {
            pollingTask.submit(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only queued polls are dropped; the queue itself lives until onDestroy.
        if (pollingTask != null) {
            pollingTask.clearPending();
        }

        LOG.debug("Cancelling mScheduler callbacks in onPause()", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LOG.debug("onNewIntent - called", null);
        super.onNewIntent(intent);

        // A new intent can move a running instance between the landing and login pages.
        processIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LOG.debug("onSaveInstanceState() - starting", null);
        // initUI reads this index back after recreation.
        outState.putInt("current_page_index", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the toolbar arrow.
        onActionBarHomeIconClicked();
    }

    /**
     * onActivityResult treats request 1201 as Google sign-up and 1202 as Google login; the
     * create-account dialog passes 1201.
     */
    public void startGoogleSignIn(int requestCode) {
        if (googleApiClient != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, requestCode);
        } else {
            LOG.error("GoogleApiClient is null", null);
        }

    }

    /**
     * Connection to Google Play services
     */
    protected class FailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult arg0) {
            LOG.error("initGoogleSignInButton.onConnectionFailed(): " + arg0.getErrorCode() + " " + arg0.getErrorMessage(), null);
        }

    }

    /**
     * Only logs connection events.
     */
    protected class ConnectedListener implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(@Nullable Bundle arg0) {
            LOG.debug("initGoogleSignInButton.onConnected()", null);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LOG.error("initGoogleSignInButton.onConnectionSuspended()", null);
        }
    }

    /**
     * Without Play Services it returns the existing client, which may be null. Otherwise it builds
     * the client once, when Play Services support is reported and LocaleUtil says Google is
     * available. The client has the sign-in API, auto-management tied to this activity and the
     * logging listeners. In every other case the field stays null.
     */
    @Override
    public GoogleApiClient getGoogleApiClient() {
        boolean isPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;
        if (!isPlayServicesAvailable) {
            return googleApiClient;
        }
        if (googleApiClient == null
                && mPlayServicesResolver.getAvailability().getSupported()) {
            FailedListener failedListener = new FailedListener();
            ConnectedListener connectedListener = new ConnectedListener();
            if (LocaleUtil.isGoogleAvailable()) {

                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);

                builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInHelper.buildSignInOptions());

                builder.enableAutoManage(this, this);
                builder.addOnConnectionFailedListener(failedListener);
                builder.addConnectionCallbacks(connectedListener);

                googleApiClient = builder.build();
            } else {
                googleApiClient = null;
            }
        }

        return googleApiClient;
    }

    /**
     * Returns early without Play Services support, prepares the client and sets the button text.
     * On click it starts sign-in with signInMethod when Play Services are ready, shows the
     * resolution dialog (request 1203) for errors the user can resolve, and otherwise shows the
     * error string in a snackbar.
     */
    public void initGoogleSignInButton(@NonNull final View oauthView, int signInMethod) {

        if (!mPlayServicesResolver.getAvailability().getSupported()) {
            LOG.debug("initGoogleSignInButton(): Device doesn't have Google Play Services, aborting.", null);
            return;
        }

        getGoogleApiClient();

        TextView titleTv = (TextView) oauthView.findViewById(R.id.sign_in_with_google_text_view);
        titleTv.setText(R.string.continue_with_google);

        oauthView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Tracker.trackEvent("account_sso", "click_google_sso", "google_sso", 1L);

                // Tracking the autofill split test with GA4
                // When the autofill test is enabled and the user taps
                // the continue with Google option
                if (AutofillTest.Companion.isInFeatureGroup()) {
                    Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_continue_with_Google");
                }

                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(LandingActivityV7.this);
                LOG.debug("GoogleApiAvailability: errorCode:" + errorCode, null);

                if (errorCode == ConnectionResult.SUCCESS) {
                    startGoogleSignIn(signInMethod);
                    return;
                }

                final boolean hasGooglePlayServices = googleApiAvailability.isUserResolvableError(errorCode);
                if (hasGooglePlayServices) {
                    googleApiAvailability.showErrorDialogFragment(LandingActivityV7.this, errorCode, 1203, null);
                    return;
                }

                String msg = googleApiAvailability.getErrorString(errorCode);
                SnackbarUtil.showSnackbarWithAction(oauthView, msg, null, null, 0);

            }
        });
    }

    @Override
    public String getLoginTag() {
        // Returns the same StateFragment tag as getRegistrationTag.
        return pagerAdapter.getItem(1).getTag();
    }

    /**
     * When toggling is enabled, the button uses the yx string for the profile named Evernote-China
     * and the en string for any other; otherwise it is hidden.
     */
    protected void refreshSignInTestButton() {
        if (BootstrapConfig.isToggleEnabled()) {
            toggleServiceView.setVisibility(View.VISIBLE);
            if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                toggleServiceView.setText(R.string.yx);
            } else {
                toggleServiceView.setText(R.string.en);
            }
        } else {
            toggleServiceView.setVisibility(View.GONE);
        }


    }

    /**
     * The token paths in this class all log in through the wechatAuthToken field: WeChat, CTDID,
     * results 1025 and 4001, and createUser.
     */
    protected void loginWithAuthToken(String authToken) {
        hideGenericProgressDialog();

        EvernoteSession.LoginCredentials credentials = new EvernoteSession.LoginCredentials();
        credentials.wechatAuthToken = authToken;
        loginAction(credentials);
    }

    /**
     * An empty code shows the WeChat auth failure dialog 989. Otherwise the code is verified.
     * Success logs in with content.authToken, and an error is shown and tracked. An unbound WeChat
     * account goes either to direct account creation or to the mobile sign-up form, depending on
     * the skipBindPhoneNumberEnabled config.
     */
    @Override
    protected void onWechatCodeReturned(String code) {
        try {
            final WechatLoginHelper wechatLoginHelper = new WechatLoginHelper(null);
            if (TextUtils.isEmpty(code)) {
                this.hideGenericProgressDialog();
                betterShowDialog(989);
                return;
            }
            this.showGenericProgressDialog();
            wechatLoginHelper.verifyAuthCode(new WechatAuthCallback() {
                @Override
                public Context getContext() {
                    return LandingActivityV7.this;
                }

                @Override
                public void onError(String error) {
                    hideGenericProgressDialog();
                    showLoginError(error);
                    Tracker.trackEvent("account_signup", "show_wechat_login_dialog",
                            "authentication_failed", null);
                }

                @Override
                public void onSuccess(JSONObject jsonObj) {
                    JSONObject content = jsonObj.optJSONObject("content");
                    String authToken = content.optString("authToken");
                    loginWithAuthToken(authToken);
                }

                @Override
                public void onUnbound() {
                    if (ConfigManager.getInstance().getValue("skipBindPhoneNumberEnabled", Boolean.FALSE).booleanValue()) {
                        wechatLoginHelper.startCreateAccount(LandingActivityV7.this);
                    } else {
                        showWechatCreateWithMobilePage();
                    }
                    hideGenericProgressDialog();
                }
            }, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to outer page 0 without animation; any exception is printed and ignored.
     */
    protected void resetPageToFirst() {
        try {
            if (viewPager != null && pagerAdapter != null) {
                viewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration or a visible keyboard switches to the auth layout. The page-ready listener is
     * set before setCurrentItem, so it is in place when the page becomes ready. isDoingRegister
     * picks outer item 4 instead of 1, and LoginPageCallback uses it to pick inner slot 4,
     * LoginFragmentFromWechat.
     */
    @Override
    public void showLoginPage(final boolean isDoingWechatLogin, final boolean isDoingAutoLogin, final boolean isDoingMobileLogin, final boolean isDoingRegister, boolean isDoingCTDIDLogin) {

        if (isDoingRegister || mIsKeyboardVisible) {
            prepareAuthLayout();
        } else {
            showHeaderLayout();
        }

        viewPager.setContiguousRangeEnabled(false);
        pagerAdapter.setPageReadyListener(new LoginPageCallback(this, isDoingRegister, isDoingWechatLogin, isDoingAutoLogin, isDoingMobileLogin, isDoingCTDIDLogin));

        if (viewPager != null && pagerAdapter != null) {
            viewPager.setCurrentItem(isDoingRegister ? 4 : 1, true);

            // App Home > Sign In Button Pressed
            Tracker.trackEvent("internal_android_click", "ActionSignIn", null, 0L);
        }

        refreshHeader();
    }

    /**
     * Two-stage handoff to inner slot 2. The outer listener selects MobileCreateFragment and
     * installs the inner listener. The inner listener copies the landing identity into the mobile
     * field, clears the other inputs and focuses the captcha. Each listener removes itself after
     * one run.
     */
    @Override
    public void showMobilePage() {
        viewPager.setContiguousRangeEnabled(false);
        pagerAdapter.setPageReadyListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {

            @Override
            public void onPageReady() {
                getStateFragment().setPosition(2);

                getStateFragment().setPageListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {

                    @Override
                    public void onPageReady() {
                        MobileCreateFragment mobileCreate = (MobileCreateFragment) getStateFragment().getFragment(2);
                        String emailOrMobile = getBobLandingFragment().getEnteredIdentity();
                        mobileCreate.setMobileText(emailOrMobile);
                        mobileCreate.clearInputs();
                        mobileCreate.focusCaptchaInput();
                        getStateFragment().setPageListener(null);
                    }

                    @Override
                    public void onItemInstantiated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onDataSetChanged() {

                    }
                });
                pagerAdapter.setPageReadyListener(null);
            }

            @Override
            public void onItemInstantiated(int position, Fragment fragment) {

            }

            @Override
            public void onDataSetChanged() {

            }
        });

        if (viewPager != null && pagerAdapter != null) {
            viewPager.setCurrentItem(2, true);
        }

        refreshHeader();
    }

    @Override
    public void showWechatCreateWithMobilePage() {
        // After a 1026 result, the stored WeChat session creates the user directly. Codes 200 or
        // 202 with content.authenticationToken log in, any other reply shows the login error, and
        // a request failure shows a network toast.
        if (loginResultCode == 1026) {
            LoginHelper.createUser(this, wechatSessionId, new LoginHelper.CreateUserCallback() {
                @Override
                public void onSuccess(JSONObject loginInfo) {
                    if (loginInfo.has("code")) {
                        int code = loginInfo.optInt("code");
                        if (code == 200 || code == 202) {
                            if (loginInfo.has("content")) {
                                JSONObject obj = loginInfo.optJSONObject("content");
                                if (obj.has("authenticationToken")) {
                                    String authToken = obj.optString("authenticationToken");
                                    loginWithAuthToken(authToken);
                                    return;
                                }
                            }
                        }
                    }
                    LoginHelper.showLoginError(LandingActivityV7.this);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtils.show(R.string.net_error);
                }
            });
            return;
        }
        // Otherwise the WeChat mobile sign-up form at inner slot 3 opens in the auth layout and
        // its captcha gets focus.
        Tracker.trackEvent("account_signup", "show_wechat_signup_page", "phone", null);
        hideGenericProgressDialog();
        prepareAuthLayout();
        viewPager.setContiguousRangeEnabled(false);
        pagerAdapter.setPageReadyListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {
            @Override
            public void onPageReady() {
                getStateFragment().setPosition(3);
                getStateFragment().setPageListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {

                    @Override
                    public void onPageReady() {
                        Fragment frg = getStateFragment().getFragment(3);
                        ((WechatCreateWithMobileFragment) frg).focusCaptchaInput();
                        getStateFragment().setPageListener(null);
                    }

                    @Override
                    public void onItemInstantiated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onDataSetChanged() {

                    }
                });
                pagerAdapter.setPageReadyListener(null);
            }

            @Override
            public void onItemInstantiated(int position, Fragment fragment) {

            }

            @Override
            public void onDataSetChanged() {

            }
        });

        if (viewPager != null && pagerAdapter != null) {
            viewPager.setCurrentItem(3, true);
        }

        refreshHeader();
    }

    /**
     * Opens the CTDID mobile sign-up form at inner slot 6 in the auth layout and focuses its
     * captcha if the fragment exists.
     */
    public void showCtdidSignupPage() {
        Tracker.trackEvent("account_signup", "show_ctdid_signup_page", "phone", null);
        hideGenericProgressDialog();
        prepareAuthLayout();
        viewPager.setContiguousRangeEnabled(false);
        pagerAdapter.setPageReadyListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {
            @Override
            public void onPageReady() {
                getStateFragment().setPosition(6);
                getStateFragment().setPageListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {

                    @Override
                    public void onPageReady() {
                        MobileCreateFragment frg = (CTDIDCreateWithMobileFragment) getStateFragment().getFragment(6);
                        if (frg != null) {
                            frg.focusCaptchaInput();
                        }
                        getStateFragment().setPageListener(null);
                    }

                    @Override
                    public void onItemInstantiated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onDataSetChanged() {

                    }
                });
                pagerAdapter.setPageReadyListener(null);
            }

            @Override
            public void onItemInstantiated(int position, Fragment fragment) {

            }

            @Override
            public void onDataSetChanged() {

            }
        });

        if (viewPager != null && pagerAdapter != null) {
            viewPager.setCurrentItem(6, true);
        }

        refreshHeader();
    }


    /**
     * WeChat registration uses the auth layout; plain registration keeps the header.
     * RegistrationPageCallback then selects inner slot 5 or 0.
     */
    @Override
    public void showRegistrationPage(final boolean isDoingWechatLogin) {
        if (isDoingWechatLogin) {
            prepareAuthLayout();
        } else {
            showHeaderLayout();
        }

        viewPager.setContiguousRangeEnabled(false);
        pagerAdapter.setPageReadyListener(new RegistrationPageCallback(this, isDoingWechatLogin));
        selectCreateAccountPage(isDoingWechatLogin);
    }

    /**
     * When the base class cannot show the tag, the outer page stored for that tag in tagToPosition
     * is selected and false is returned.
     */
    @Override
    public boolean showFragment(String tag, @Nullable Bundle bundle) {
        if (!super.showFragment(tag, bundle)) {
            int position = pagerAdapter.tagToPosition.get(tag);
            viewPager.setCurrentItem(position, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Re-syncs the mask with the agreement state and reopens the dialog if still needed.
     */
    protected void onPrivacyCheckRequested(Activity activity) {
        privacyPolicyMask.setVisibility(PrivacyPolicy.isPrivacyAgreed() ? View.GONE : View.VISIBLE);
        showPrivacyDialogAndGet(activity);
    }

    @Override
    protected void bindAccountWithCTDID(JsonCallback callback) {
        // The current account's auth token is the binding token, as in bindAccountWithWechat.
        String bindingToken = getAccount().getAccountInfo().getAuthToken();
        ctdidLoginHelper.checkLoginInfo(bindingToken, callback);
    }

    @Override
    protected void bindAccountWithWechat(JsonCallback callback) {
        String bindingToken = getAccount().getAccountInfo().getAuthToken();
        new WechatLoginHelper(null).bindUser(bindingToken, callback);

    }

    /**
     * Returns to the create-account page and registers a CreateAccountPageCallback with a null
     * Boolean, which its focus stage passes to fragmentWillBeShown.
     */
    protected void onLoginFailedReset(boolean isDoingWechatLogin, Boolean shown) {
        selectCreateAccountPage(false);
        refreshHeader();

        pagerAdapter.setPageReadyListener(new CreateAccountPageCallback(this, isDoingWechatLogin, null));
    }

    @Override
    protected String getDisclaimerText(String remark) {
        String disclaimer = getString(R.string.registration_disclaimer);
        return Constants.formatLegalLinks(disclaimer, null);
    }

    /**
     * Ids handled here override the base class; the others go to super. 982 and 1059 set the
     * network message and reuse dialogs 977 and 1052.
     */
    @Override
    public Dialog buildDialog(int dialogId) {
        LOG.debug("LandingActivityV7 overriding buildDialog() id:" + dialogId, null);
        switch (dialogId) {

            case 982: {
                msDialogMessage = getString(R.string.network_is_unreachable);
                LOG.debug("buildDialog(): no network, building LOGIN_ERROR dialog", null);
                return buildDialog(977);
            }

            case 989: {
                return buildErrorNeutralActionDialog(getString(R.string.wechat_auth_fail_title), getString(R.string.wechat_auth_fail_desc), getString(R.string.ok), null, null);
            }

            case 987: {
                return new ENAlertDialogBuilder(this).setTitle(R.string.binding_account_duplicate_title)
                        .setMessage(R.string.binding_account_duplicate_desc)
                        .setPositiveButton(R.string.binding_reg_with_email, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showRegistrationPage(true);
                                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                        "signup_with_email", null);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog",
                                        "cancel_username_phone_conflict", null);
                            }
                        }).create();
            }

            case 983: {
                return buildErrorNeutralActionDialog(getString(R.string.mobile_used_twofactor_title),
                        getString(R.string.mobile_used_twofactor_desc),
                        getString(R.string.mobile_used_twofactor_cancel),
                        getString(R.string.mobile_used_twofactor_confirm_reg), new Runnable() {
                            @Override
                            public void run() {
                                showMobilePage();
                                Tracker.trackEvent("account_signup", "click_yx_dialog",
                                        "2fa_continue_signup", null);
                            }
                        });
            }

            // Google create-account dialog. It falls back to a generic message, shows the
            // disclaimer as clickable HTML links, and its Create button restarts Google sign-in as
            // sign-up (1201).
            case 1061: {
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.sso_cannot_find_account_generic);
                    LOG.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_sso_create, null);
                TextView messageTextView = (TextView) layout.findViewById(R.id.message_text);
                messageTextView.setText(msDialogMessage);

                // set up disclaimer ToS and privacy policy HTML with clickable links.
                TextView disclaimerTextView = (TextView) layout.findViewById(R.id.legal_text);
                String disclaimerText = getDisclaimerText(null);
                disclaimerTextView.setText(Html.fromHtml(disclaimerText));
                disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());

                DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startGoogleSignIn(1201);
                    }
                };

                String actionButtonText = getString(R.string.create);
                return new ENAlertDialogBuilder(this).setTitle(R.string.create_new_account)
                        .setView(layout).setPositiveButton(actionButtonText, positiveClick)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true).create();
            }

            case 1059: {
                msDialogMessage = getString(R.string.network_is_unreachable);
                return buildDialog(1052);
            }

            case 3976: {
                return LandingActivityV7.buildUnsupportedVersionDialog(this);
            }

            case 3977: {
                return LandingActivityV7.buildUpdateAppVersionDialog(this);
            }

            case 991: {
                return new ENAlertDialogBuilder(this)
                        .setMessage(R.string.dialog_login_reset_password)
                        .setPositiveButton(getString(R.string.set_password),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        showFragment("RESET_FRAGMENT_TAG");
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true).create();
            }

            // 1056 builds no dialog. It copies the registration email into the login form, shows
            // 1053 instead, and returns null.
            case 1056:
                getLoginFragment().setPrefillUsername(getRegistrationFragment().getEmail());
                betterShowDialog(1053);
                return null;

            default:
                return super.buildDialog(dialogId);
        }
    }

    /**
     * Outer adapter with exactly two pages. getItem first asks the base adapter for an existing
     * fragment and creates one only if none exists: the landing fragment for page 0, the
     * StateFragment for page 1. The constructor fills tagToPosition, which creates or finds both
     * fragments right away. notifyDataSetChanged rebuilds the map.
     */
    class FragmentPagerAdapter2 extends EvernoteFragmentPagerAdapter {
        protected final HashMap<String, Integer> tagToPosition = new HashMap<String, Integer>();
        protected final Fragment[] fragments = new Fragment[2];

        public FragmentPagerAdapter2(FragmentManager fm) {
            super(fm);

            initTagIndex();
        }

        private void initTagIndex() {
            for (int i = 0; i < 2; i++) {
                tagToPosition.put(getItem(i).getTag(), i);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Synchronized on the adapter, so concurrent lookups do not interleave while filling
         * fragments[].
         */
        @Override
        public synchronized Fragment getItem(int position) {
            fragments[position] = getExistingFragment(position);
            if (fragments[position] != null) {
                return fragments[position];
            }

            BaseAuthFragment baseAuthFragment;
            if (position == 0) {
                baseAuthFragment = LandingActivityV7.createBobLandingFragment(LandingActivityV7.this);
            } else {
                baseAuthFragment = new BobLandingStateFragment();
            }
            fragments[position] = baseAuthFragment;

            return baseAuthFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            BaseAuthFragment frag = (BaseAuthFragment) getItem(position);
            return frag.getTitle(getApplicationContext(), position);
        }

        @Override
        public void notifyDataSetChanged() {
            // The tag map is rebuilt before the base notification, so position lookups match the
            // current fragments.
            tagToPosition.clear();
            initTagIndex();
            super.notifyDataSetChanged();
        }
    }


    /**
     * Container for the eight auth forms. Its inner adapter creates a new fragment for each slot:
     * 0 full registration, 1 login through createLoginFragment, 2 mobile sign-up, 3 WeChat mobile
     * sign-up, 4 WeChat login, 5 WeChat registration, 6 CTDID mobile sign-up, 7 CTDID login.
     * Results go to the fragment at the current position if it implements the matching interface;
     * otherwise false is returned.
     */
    public static class BobLandingStateFragment extends StateFragment implements LoginResultHandler, LoginResultListener {
        @Override
        public EvernoteFragmentPagerAdapter createPagerAdapter() {
            return new EvernoteFragmentPagerAdapter(activity.getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return 8;
                }

                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            RegistrationFragment regFrag = new RegistrationFragment();
                            Bundle bundle = new Bundle();
                            // Slot 0 asks for the full registration page.
                            bundle.putBoolean("SHOW_FULL_REGISTER_PAGE", true);
                            regFrag.setArguments(bundle);
                            return regFrag;
                        case 1:
                            return ((LandingActivityV7) activity).createLoginFragment();
                        case 2:
                            return new MobileCreateFragment();
                        case 3:
                            return new WechatCreateWithMobileFragment();

                        case 4:
                            return new LoginFragmentFromWechat();

                        case 5:
                            return new RegistrationFragmentFromWechat();

                        case 6:
                            return new CTDIDCreateWithMobileFragment();

                        case 7:
                            return new LoginFragmentFromCTDID();
                        default:
                            return null;

                    }
                }
            };
        }

        @Override
        public boolean handleLoginResult(Intent intent) {
            // getPosition is the slot last set through setPosition by the page-ready callbacks.
            Fragment f = getFragment(getPosition());
            return f instanceof LoginResultHandler && ((LoginResultHandler) f).handleLoginResult(intent);
        }

        @Override
        public boolean handleRegistrationUrlsResult(Intent intent) {
            Fragment f = getFragment(getPosition());
            return f instanceof LoginResultListener && ((LoginResultListener) f).handleRegistrationUrlsResult(intent);
        }

        @Override
        public boolean handleRegistrationResult(Intent intent) {
            Fragment f = getFragment(getPosition());
            return f instanceof LoginResultListener && ((LoginResultListener) f).handleRegistrationResult(intent);
        }
    }


}
