/*
 * PIN lock screen with a four-box numeric pad. It either checks the stored PIN or, when the MODE
 * extra is 2, asks for a new PIN twice and saves it. After more than ten failed checks it switches
 * to a lock-out view that asks for the account password, and a receiver listens for login and
 * password-reset result broadcasts that handleLoginResult and handlePasswordResetResult act on.
 * When fingerprint use is available, a retained fragment supplies success and error events. Static
 * fields shared across instances keep only one screen open and finish a reopen that comes right
 * after a widget-launched dismissal.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.lifecycle.LifecycleTransformers;
import com.evernote.android.state.State;
import com.evernote.client.AuthInfo;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.logging.LoggerFactory;
import com.evernote.ui.helper.DialogHelper;
import com.evernote.ui.helper.LoginHelper;
import com.evernote.ui.landing.AskSSOActivity;
import com.evernote.ui.landing.AuthFragmentHost;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LoginResultHandler;
import com.evernote.ui.landing.PasswordResetResultHandler;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.ui.landing.TwoFactorFragment;
import com.evernote.ui.pinlock.FingerprintAuthenticator$AuthenticationErrorEvent;
import com.evernote.ui.pinlock.FingerprintAuthenticator$AuthenticationEvent;
import com.evernote.ui.pinlock.FingerprintAuthenticator$AuthenticationSuccessEvent;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.AccountStatusChecker;
import com.evernote.util.ActivityHooks;
import com.evernote.util.ActivityUtil;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ToastBuilder;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the auth-host interfaces so the two-factor and password-reset fragments it shows can
 * call back into it.
 */
public class PinLockActivity extends BetterFragmentActivity 
    implements AuthFragmentHost, LoginResultHandler
{

    /**
     * Time in ms of the last widget-launched dismissal, or -1 when unset; killIfNeeded compares
     * against it and resets it to -1 once it triggers.
     */
    private static long lastFinishedTime = -1L;
    /**
     * Static, so it applies to whichever instance handles the next cancel;
     * handleCancelOrBackPressed clears it every time it runs.
     */
    private static boolean launchedFromWidget;
    /**
     * The most recently created instance: onCreate finishes the previous one on a fresh launch,
     * and finish clears this field only while it still points at the finishing instance.
     */
    protected static PinLockActivity currentInstance;
    protected static final org.apache.b.n LOG = LoggerFactory.getLogger(PinLockActivity.class.getSimpleName());
    /**
     * Read once when the class loads; debugLog writes only while it is true.
     */
    private static final boolean loggingEnabled = ServiceLocator.features().isTrialExpired();
    /**
     * Shared by every instance and passed to the fingerprint fragment as soon as the user types a
     * digit.
     */
    static final FingerprintAuthenticator$AuthenticationEvent fingerprintEventListener = new DefaultAuthenticationEvent();
    private SvgImageView fingerprintIcon;
    private View pinLayoutRoot;
    private RelativeLayout numpadLayout;
    private TextView lockOutEvernoteLogoText;
    private Button forgotPasswordButton;
    private BroadcastReceiver unlockReceiver;
    private String pendingAuthFragmentTag;
    private boolean launchedFromCamera;
    /**
     * Null when fingerprint use is unavailable or after hideFingerprintFragment removes it; every
     * fingerprint path checks for null first.
     */
    private PinLockActivity$FingerprintFragment fingerprintFragment;
    private c.a.b.b_2 fingerprintSubscription;
    private com.facebook.rebound.o springSystem;
    /**
     * Within this class only enableSpringAnimation sets it; animateSpringBounce does nothing while
     * it is false.
     */
    boolean canAnimateFingerprint;
    c.a.b.b_2 animationSubscription;
    private BaseAuthFragment currentAuthFragment;
    protected EvernoteTextView pinDigit1;
    protected EvernoteTextView pinDigit2;
    protected EvernoteTextView pinDigit3;
    protected EvernoteTextView pinDigit4;
    protected View lockOutView;
    protected EditText passwordField;
    protected TextView headerText;
    protected TextView headerSubText;
    protected TextView lockOutHeaderTextLandscape;
    protected TextView lockOutHeaderText;
    protected Button signInButton;
    protected boolean paused;
    /**
     * These three fields are saved and restored by PinLockActivity$$StateSaver under their field
     * names, so renaming one needs the same change there.
     */
    @State
    CharSequence mFingerPrintError;
    @State
    boolean mFingerprintFailedPermanently;
    @State
    boolean mFingerprintKeyPermanentlyInvalided;
    protected Dialog progressDialog;
    protected boolean authenticating;
    protected android.support.v4.app.ah supportFragmentManager;
    View pinBoxLayout;
    private View pinLayoutLogoContainer;
    private View lockOutLogoContainer;
    private List<EvernoteTextView> pinBoxes;
    private TextView innerEvernoteLogoText;
    /**
     * True once the pad is locked after too many failures. It then blocks fingerprint use and
     * makes the back key move the task behind others instead of cancelling.
     */
    private boolean pinLocked = false;
    /**
     * Each digit is 0-9 once entered and -1 while its box is empty; the PIN counts as complete
     * only when none of the four is -1.
     */
    private int pin1Value = -1;
    private int pin2Value = -1;
    private int pin3Value = -1;
    private int pin4Value = -1;
    /**
     * Read from the MODE extra in init: 2 is setup, 1 is the non-blocking verify mode that the
     * back key treats differently, and any other value is a plain verify.
     */
    private int mode = 0;
    /**
     * During setup, the first PIN typed, kept so the confirmation entry can be compared against
     * it; null before that.
     */
    private String initialPin = null;
    /**
     * Setup step: 0 while the first PIN is entered, 1 while it is being confirmed.
     */
    private int internalMode = 0;
    /**
     * String resource shown in the header while typing. It stays -1 until init sets it, and each
     * new digit puts it back after an error text.
     */
    protected int headerTextResId = -1;
    /**
     * Handler message id for the authentication timeout: it is sent 20,000 ms after a restored
     * authentication and removed when a login result arrives.
     */
    protected int timeoutMessage = 1;
    private Handler handler = new PinLockTimeoutHandler(this);
    private View.OnClickListener numpadClickListener = new NumpadClickListener(this);
    /**
     * Posted to clear the boxes after a wrong PIN or the first setup entry; removed again when a
     * digit is typed or clearPins runs.
     */
    private Runnable clearPinsRunnable = new ClearPinsRunnable(this);
    protected View.OnClickListener buttonClickListener = new PinLockButtonClickListener(this);

    /**
     * Package-level static entry points that let other classes in the package reach these private
     * instance methods.
     */
    static void showFingerprintError(PinLockActivity activity, CharSequence message)
    {
        activity.showErrorMessage(message);
    }

    static void animateHeaderOut(PinLockActivity activity, boolean animate)
    {
        activity.slideOutHeaderViews(animate);
    }

    /**
     * Turns on the shake animation used after a wrong PIN and returns true.
     */
    static boolean enableSpringAnimation(PinLockActivity activity, boolean enabled)
    {
        activity.canAnimateFingerprint = true;
        return true;
    }

    /**
     * Takes effect for the next cancel or back press, which then clears it.
     */
    public static void markLaunchedFromWidget()
    {
        launchedFromWidget = true;
    }

    // Starts the PIN screen; when started from an activity it is launched for a result.
    public static void launch(Context context, String caller, boolean flag)
    {
        if (PinLockHandler.DEBUG)
        {
            LOG.a((Object)("launch - called from caller = " + caller));
        }
        // LAUNCHED_FROM_CAMERA is read back in init and makes leaving the screen finish the whole
        // affinity.
        Intent intent = new Intent();
        intent.setClass(context, PinLockActivity.class);
        intent.putExtra("LAUNCHED_FROM_CAMERA", flag);
        // A non-Activity context cannot receive a result, so it gets the new-task flag
        // (0x10000000, FLAG_ACTIVITY_NEW_TASK) and a plain start; an Activity starts the screen
        // with request code 33200.
        boolean flag1;
        if (context instanceof Activity)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (!flag1)
        {
            intent.addFlags(0x10000000);
        }
        if (flag1)
        {
            ((Activity)context).startActivityForResult(intent, 33200);
            return;
        } else
        {
            context.startActivity(intent);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // A fresh launch (no saved bundle) replaces the existing screen, finishing it with
        // RESULT_OK (-1). After a configuration change the bundle is non-null and this step is
        // skipped.
        if (currentInstance != null && bundle == null)
        {
            debugLog("sCurrentPinLockActivity = " + currentInstance + " and new pin lock launched. Finishing " + currentInstance);
            currentInstance.setResult(-1);
            currentInstance.finish();
        }
        currentInstance = this;
        debugLog("sCurrentPinLockActivity is now " + currentInstance);
        // Runs on every create, so a reopen inside the 500 ms window after a widget-launched
        // dismissal finishes at once.
        killIfNeeded("onCreate");
        // The default result is OK; only the cancel path changes it to 0.
        setResult(-1);
        PinLockHelper.setPinLockActivityRunning(true);
        // init must come before the fingerprint step because isFingerprintAvailable reads mode and
        // pinLocked, which init sets.
        init(bundle);
        // If this gives null and fingerprint use is available, a new fragment is created and
        // committed under the same tag; otherwise the fingerprint paths stay off for this
        // instance.
        fingerprintFragment = (PinLockActivity$FingerprintFragment)getSupportFragmentManager().a("FingerprintFragment");
        if (fingerprintFragment == null && isFingerprintAvailable())
        {
            fingerprintFragment = new PinLockActivity$FingerprintFragment();
            getSupportFragmentManager().a().a(fingerprintFragment, "FingerprintFragment").b();
        }
        if (fingerprintFragment != null)
        {
            // Header placement needs measured sizes, so this waits for the logo text's first
            // measurement.
            ViewUtil.waitForFirstMeasureMent(innerEvernoteLogoText, new InitialHeaderLayoutCallback(this, bundle));
        }
        // The start runnable is posted to run 200 ms later, after all the steps above.
        handler.postDelayed(new PinLockStartRunnable(this), 200L);
        // A non-null fingerprint error gets its own callback, which also waits for the logo text
        // to be measured.
        if (mFingerPrintError != null)
        {
            ViewUtil.waitForFirstMeasureMent(innerEvernoteLogoText, new FingerprintErrorRestoreCallback(this));
        }
    }

    // Finishes right away when the screen was dismissed less than half a second ago.
    private void killIfNeeded(String s)
    {
        // Example: a dismissal at 10,000 ms and a check at 10,300 ms give 300, under 500, so the
        // screen finishes; a check at 10,600 ms lets it stay. While lastFinishedTime is -1 the
        // first test fails no matter how large the difference is.
        long l = System.currentTimeMillis() - lastFinishedTime;
        LOG.a((Object)("killIfNeeded - caller = " + s + "; timeSinceLastFinished = " + l));
        if (lastFinishedTime != -1L && l < 500L)
        {
            LOG.e("killIfNeeded - conditions met; calling finish");
            finish();
            sendTaskToBackground();
            // Reset, so only the first check after a dismissal can trigger this.
            lastFinishedTime = -1L;
        }
    }

    protected final void handleCancelOrBackPressed(String s)
    {
        LOG.a((Object)("handleCancelOrBackPressed - caller = " + s));
        // 0 is RESULT_CANCELED, which replaces the OK result set in onCreate.
        setResult(0);
        // Only a cancel in mode 1 that did not come from the widget refreshes the last-active
        // time.
        if (!launchedFromWidget && mode == 1)
        {
            PinLockHelper.refreshTimeLastActive(true, true);
        }
        // Setup simply closes. Mode 1 sends the failure broadcast only for widget launches, while
        // every other mode always sends it. Widget launches also record lastFinishedTime for
        // killIfNeeded.
        if (mode == 2)
        {
            LOG.a((Object)"handleCancelOrBackPressed - MODE_SETUP");
            finish();
        } else
        if (mode == 1)
        {
            LOG.a((Object)("handleCancelOrBackPressed - MODE_VERIFY_NONBLOCKING; sLaunchedFromWidget = " + launchedFromWidget));
            if (launchedFromWidget)
            {
                lastFinishedTime = System.currentTimeMillis();
                broadcastUserFailedPasscode();
            }
            finishOrSendToBackground();
        } else
        {
            LOG.a((Object)("handleCancelOrBackPressed - else branch; sLaunchedFromWidget = " + launchedFromWidget));
            if (launchedFromWidget)
            {
                lastFinishedTime = System.currentTimeMillis();
            }
            broadcastUserFailedPasscode();
            finishOrSendToBackground();
        }
        // Cleared here, so the widget flag covers a single cancel.
        launchedFromWidget = false;
    }

    private void finishOrSendToBackground()
    {
        // From the camera, finishAffinity also closes the activities below this one in the task
        // that share its affinity; otherwise only this screen finishes and the task moves behind
        // others.
        if (launchedFromCamera)
        {
            finishAffinity();
            return;
        } else
        {
            finish();
            moveTaskToBack(true);
            return;
        }
    }

    private void broadcastUserFailedPasscode()
    {
        android.support.v4.content.h.a(this).a(new Intent("com.obnevio.action.USER_FAILED_PASSCODE"));
    }

    private void sendTaskToBackground()
    {
        LOG.a((Object)"sendTaskToBackground called");
        ActivityUtil.moveToBackground(this);
    }

    protected static void setSmallPinTextSize(EvernoteTextView evernotetextview)
    {
        // Unit 2 is sp, so the digit follows the user's font scale; the large masking-dot size
        // below uses unit 1, dp.
        evernotetextview.setTextSize(2, 24F);
    }

    private static void setLargePinTextSize(EvernoteTextView evernotetextview)
    {
        evernotetextview.setTextSize(1, 50F);
    }

    // Moves focus back one box and clears the last entered digit.
    protected final void deletePressed(TextView textview)
    {
        // Focus moves first, so the view read next is the newly focused box, and that box's text
        // is cleared.
        focusPinField(textview);
        View view = getCurrentFocus();
        // Clears the highest filled slot: with 1, 2 and 3 entered, pin3Value returns to -1 and the
        // first two digits remain.
        if (pin4Value != -1)
        {
            pin4Value = -1;
        } else
        if (pin3Value != -1)
        {
            pin3Value = -1;
        } else
        if (pin2Value != -1)
        {
            pin2Value = -1;
        } else
        if (pin1Value != -1)
        {
            pin1Value = -1;
        }
        // Only a focused TextView has its text cleared; if no view, or another kind of view, has
        // focus, the screen text is left as it is.
        if (view != null && (view instanceof TextView))
        {
            try
            {
                ((TextView)view).setText("");
                return;
            }
            catch (Exception exception)
            {
                LOG.b("deletePressed - exception thrown: ", exception);
                return;
            }
        }
    }

    private void focusPinField(View view)
    {
        // Maps each box to the box before it, while the first box stays on itself; any other id
        // leaves focus unchanged.
        switch (view.getId())
        {
        case com.obnevio.R.id.pin1: 
            pinDigit1.requestFocus();
            return;

        case com.obnevio.R.id.pin2: 
            pinDigit1.requestFocus();
            return;

        case com.obnevio.R.id.pin3: 
            pinDigit2.requestFocus();
            return;

        case com.obnevio.R.id.pin4: 
            pinDigit3.requestFocus();
            break;

        default:
            break;
        }
    }

    private void setupNumpad()
    {
        numpadLayout = (RelativeLayout)findViewById(com.obnevio.R.id.numpad_lyt);
        List<TextView> arraylist = new ArrayList<>();
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_one));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_two));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_three));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_four));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_five));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_six));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_seven));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_eight));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_nine));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_zero));
        arraylist.add((TextView)numpadLayout.findViewById(com.obnevio.R.id.num_ok));
        Iterator<TextView> iterator;
        boolean flag;
        // Setup mode (2) uses the white theme and both verify modes use green; the same test picks
        // the delete icon below.
        if (mode == 2)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        iterator = arraylist.iterator();
        while (iterator.hasNext()) 
        {
            TextView textview = iterator.next();
            if (flag)
            {
                textview.setTextColor(getResources().getColor(com.obnevio.R.color.pin_lock_number_gray));
                ViewUtil2.setBackground(textview, getResources().getDrawable(com.obnevio.R.drawable.pin_number_background_white));
            } else
            {
                textview.setTextColor(getResources().getColor(com.obnevio.R.color.white));
                ViewUtil2.setBackground(textview, getResources().getDrawable(com.obnevio.R.drawable.pin_number_background_green));
            }
            // All eleven keys, including OK, share numpadClickListener, and so does the delete
            // button.
            textview.setOnClickListener(numpadClickListener);
        }
        ImageButton imagebutton = (ImageButton)numpadLayout.findViewById(com.obnevio.R.id.num_delete);
        imagebutton.setOnClickListener(numpadClickListener);
        if (flag)
        {
            imagebutton.setImageDrawable(getResources().getDrawable(com.obnevio.R.drawable.pin_lock_backspace_icon));
            return;
        } else
        {
            imagebutton.setImageDrawable(getResources().getDrawable(com.obnevio.R.drawable.delete_dark));
            return;
        }
    }

    private void setupViews()
    {
        setupNumpad();
        pinBoxLayout = findViewById(com.obnevio.R.id.pin_box_lyt);
        pinDigit1 = (EvernoteTextView)findViewById(com.obnevio.R.id.pin1);
        pinDigit2 = (EvernoteTextView)findViewById(com.obnevio.R.id.pin2);
        pinDigit3 = (EvernoteTextView)findViewById(com.obnevio.R.id.pin3);
        pinDigit4 = (EvernoteTextView)findViewById(com.obnevio.R.id.pin4);
        pinBoxes = new ArrayList<>(Arrays.asList(new EvernoteTextView[] {
            pinDigit1, pinDigit2, pinDigit3, pinDigit4
        }));
        // Input type 0 is TYPE_NULL, so the boxes are filled only through the numpad listener.
        for (EvernoteTextView evernotetextview : pinBoxes)
        {
            evernotetextview.setInputType(0);
        }
        for (EvernoteTextView evernotetextview2 : pinBoxes)
        {
            if (mode == 2)
            {
                evernotetextview2.setTextColor(getResources().getColor(com.obnevio.R.color.pin_lock_pin_display_gray));
                ViewUtil2.setBackground(evernotetextview2, getResources().getDrawable(com.obnevio.R.drawable.pin_entry_white_background));
                continue;
            }
            evernotetextview2.setTextColor(getResources().getColor(com.obnevio.R.color.white));
            ViewUtil2.setBackground(evernotetextview2, getResources().getDrawable(com.obnevio.R.drawable.pin_entry_green_background));
        }
        lockOutView = findViewById(com.obnevio.R.id.pin_lock_out_view);
        passwordField = (EditText)findViewById(com.obnevio.R.id.password);
        forgotPasswordButton = (Button)findViewById(com.obnevio.R.id.btn_lock_out_forgot_password);
        // Only some layouts have this button, so it may be null, and each use checks for that.
        if (forgotPasswordButton != null)
        {
            // Underlined link style
            forgotPasswordButton.setPaintFlags(forgotPasswordButton.getPaintFlags() | 8);
        }
        lockOutHeaderTextLandscape = (TextView)findViewById(com.obnevio.R.id.lock_out_header_text_view_landscape);
        // The same container id appears inside both lockOutView and pinLayoutRoot, so each lookup
        // is scoped to its own parent.
        lockOutLogoContainer = lockOutView.findViewById(com.obnevio.R.id.logo_header_text_view_container);
        if (lockOutLogoContainer != null)
        {
            lockOutLogoContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        lockOutHeaderText = (TextView)lockOutView.findViewById(com.obnevio.R.id.headerText);
        lockOutEvernoteLogoText = (TextView)lockOutView.findViewById(com.obnevio.R.id.evernote_logo_text_view);
        signInButton = (Button)findViewById(com.obnevio.R.id.btn_lock_out_sign_in);
        pinLayoutRoot = findViewById(com.obnevio.R.id.pin_layout_inner_root_view);
        pinLayoutLogoContainer = pinLayoutRoot.findViewById(com.obnevio.R.id.logo_header_text_view_container);
        innerEvernoteLogoText = (TextView)pinLayoutRoot.findViewById(com.obnevio.R.id.evernote_logo_text_view);
        fingerprintIcon = (SvgImageView)pinLayoutRoot.findViewById(com.obnevio.R.id.fingerprint_icon);
        headerText = (TextView)pinLayoutRoot.findViewById(com.obnevio.R.id.headerText);
        headerSubText = (TextView)pinLayoutRoot.findViewById(com.obnevio.R.id.header_subText);
    }

    private void init(Bundle bundle)
    {
        Intent intent = getIntent();
        boolean nonBlocking = false;
        // MODE defaults to 0 (verify) when the extra is missing.
        mode = intent.getIntExtra("MODE", 0);
        launchedFromCamera = getIntent().getBooleanExtra("LAUNCHED_FROM_CAMERA", false);
        // The layout must be set before setupViews, setupListeners and every later step that
        // touches views.
        setContentView(com.obnevio.R.layout.pin_layout);
        supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.a(new BackStackChangeListener(this));
        setupViews();
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(com.obnevio.R.color.pin_lock_action_bar));
        setupListeners();
        if (mode == 2)
        {
            pinLayoutRoot.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
        } else
        {
            pinLayoutRoot.setBackgroundColor(getResources().getColor(com.obnevio.R.color.new_evernote_green));
        }
        // The header is white only for setup in landscape on a phone; all other cases get the
        // green header.
        if (ViewUtil2.isLandscape(this) && mode == 2 && !mIsTablet)
        {
            headerText.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
            headerText.setTextColor(getResources().getColor(com.obnevio.R.color.carousel_logo_color));
        } else
        {
            headerText.setBackgroundColor(getResources().getColor(com.obnevio.R.color.new_evernote_green));
            headerText.setTextColor(getResources().getColor(com.obnevio.R.color.white));
        }
        // nonBlocking is passed to PinLockHelper.isEnabled in the verify branch.
        if (mode == 1)
        {
            nonBlocking = true;
        }
        if (mode == 2)
        {
            headerTextResId = com.obnevio.R.string.set_pinlock;
            signInButton.setText(com.obnevio.R.string.btn_continue);
        } else
        {
            // With the PIN disabled there is nothing to verify, so init finishes the screen and
            // returns early; onCreate still runs its remaining steps.
            if (!PinLockHelper.isEnabled("init/PinLockActivity", nonBlocking))
            {
                LOG.f("init - PIN is not enabled; finishing PinLockActivity");
                finish();
                return;
            }
            // pinLocked is only read from preferences further down, so here it still holds its
            // initial false when the header text is chosen.
            headerTextResId = isFingerprintAvailable() ? com.obnevio.R.string.pinlock_fingerprint_try : com.obnevio.R.string.pinlock_try;
            signInButton.setText(com.obnevio.R.string.ok);
        }
        headerText.setText(headerTextResId);
        // An empty saved bundle restores nothing. A fresh start instead makes sure bootstrap
        // profiles are known.
        if (bundle != null)
        {
            if (!bundle.isEmpty())
            {
                restoreState(bundle);
            }
        } else
        {
            // Fetch bootstrap info when no profiles are known yet
            BootstrapSession session = LoginHelper.getInstance().getBootstrapSession();
            // A missing session, info or profile list, or an empty list, each start the bootstrap
            // request for the current account.
            if (session == null || session.getBootstrapInfo() == null || session.getBootstrapInfo().getProfiles() == null
                    || session.getBootstrapInfo().getProfiles().size() == 0)
            {
                Intent bootstrapIntent = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
                ServiceLocator.accountManager();
                ServiceLocator.accountManager().putAccountExtra(bootstrapIntent, getAccount());
                EvernoteService.start(bootstrapIntent);
            }
        }
        // Read after restoreState, which may already have shown the lock-out view; showLockOutView
        // also sets pinLocked.
        pinLocked = PinLockHelper.isPinPadLocked(getApplicationContext());
        if (pinLocked)
        {
            LOG.a((Object)"password is required to disable pinlock.");
            showLockOutView();
        }
        IntentFilter filter = new IntentFilter("com.obnevio.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        unlockReceiver = new AuthResultReceiver(this);
        // From TIRAMISU on, the receiver is registered as not exported; on older versions, senders
        // must hold the app-event permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(unlockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(unlockReceiver, filter, "com.obnevio.android.permission.APP_EVENT", null);
        }
        // In this class authenticating becomes true only through restoreState, so an interrupted
        // login shows the dialog again and restarts the 20,000 ms timeout.
        if (authenticating)
        {
            progressDialog = buildProgressDialog(getString(com.obnevio.R.string.authenticating), true);
            progressDialog.show();
            handler.sendEmptyMessageDelayed(timeoutMessage, 20000L);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        // The keys must match those read in restoreState; a value of -1 keeps an empty box empty
        // after recreation.
        bundle.putInt("SI_INTERNAL_MODE", internalMode);
        bundle.putString("SI_INITIAL_PIN", initialPin);
        bundle.putInt("SI_PIN1", pin1Value);
        bundle.putInt("SI_PIN2", pin2Value);
        bundle.putInt("SI_PIN3", pin3Value);
        bundle.putInt("SI_PIN4", pin4Value);
        bundle.putBoolean("SI_IS_AUTHENTICATING", authenticating);
        super.onSaveInstanceState(bundle);
    }

    private void restoreState(Bundle bundle)
    {
        // A missing key defaults to -1, the empty value.
        pin1Value = bundle.getInt("SI_PIN1", -1);
        pin2Value = bundle.getInt("SI_PIN2", -1);
        pin3Value = bundle.getInt("SI_PIN3", -1);
        pin4Value = bundle.getInt("SI_PIN4", -1);
        // Restored digits are shown as plain numbers at the small size, not as masking dots.
        if (pin1Value != -1)
        {
            pinDigit1.setText(String.valueOf(pin1Value));
            setSmallPinTextSize(pinDigit1);
        }
        if (pin2Value != -1)
        {
            pinDigit2.setText(String.valueOf(pin2Value));
            setSmallPinTextSize(pinDigit2);
        }
        if (pin3Value != -1)
        {
            pinDigit3.setText(String.valueOf(pin3Value));
            setSmallPinTextSize(pinDigit3);
        }
        if (pin4Value != -1)
        {
            pinDigit4.setText(String.valueOf(pin4Value));
            setSmallPinTextSize(pinDigit4);
        }
        // The setup step and first PIN matter only in mode 2; a restored confirmation step puts
        // back the confirm header and the OK button.
        if (mode == 2)
        {
            internalMode = bundle.getInt("SI_INTERNAL_MODE");
            initialPin = bundle.getString("SI_INITIAL_PIN");
            if (internalMode == 1)
            {
                headerTextResId = com.obnevio.R.string.confirm_pinlock;
                headerText.setText(headerTextResId);
                signInButton.setText(com.obnevio.R.string.ok);
            }
        } else
        if (AppPrefs.failedAttempts.getValue().intValue() > 10)
        {
            showLockOutView();
        }
        // Read last; init checks it right after this returns to bring back the progress dialog.
        authenticating = bundle.getBoolean("SI_IS_AUTHENTICATING", false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStarted();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Subscribes again only when there is no live stored subscription.
        subscribeToFingerprintEvents();
        // Also checked on each resume, so returning inside the 500 ms window finishes the screen
        // too.
        killIfNeeded("onResume");
        ActivityHooks.onActivityResumed(this);
        Tracker.trackPageView("/passcode");
        // paused is cleared before showFragment, so a tag saved while paused is shown now.
        paused = false;
        AccountStatusChecker.getInstance().check(getAccount());
        showFragment(pendingAuthFragmentTag);
    }

    @Override
    protected void onPause()
    {
        // While this is true, showAuthFragment defers fragments, showUnlockError does nothing and
        // disablePinLock skips its toast.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStopped();
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed before destruction so its window does not outlive the activity.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (unlockReceiver != null)
        {
            try
            {
                unregisterReceiver(unlockReceiver);
            }
            catch (Exception exception)
            {
                // receiver was not registered
            }
            unlockReceiver = null;
        }
        super.onDestroy();
    }

    private void subscribeToFingerprintEvents()
    {
        // Runs only with a fragment, and only when the stored handle is missing or disposed. The
        // stored handle comes from the error-event branch, so the check tracks that one.
        if (fingerprintFragment != null && (fingerprintSubscription == null || fingerprintSubscription.isDisposed()))
        {
            c.a.s events = fingerprintFragment.getAuthenticationEvents().a(LifecycleTransformers.bindActivityTransformer(this));
            // Success and error events each get their own consumer, built with this activity.
            events.b(FingerprintAuthenticator$AuthenticationSuccessEvent.class).f(new FingerprintSuccessConsumer(this));
            fingerprintSubscription = events.b(FingerprintAuthenticator$AuthenticationErrorEvent.class).f(new FingerprintErrorConsumer(this));
        }
    }

    private void showErrorMessage(CharSequence charsequence)
    {
        // Switches headerTextResId to the plain try text, so the next digit brings back that text
        // rather than the fingerprint prompt.
        headerTextResId = com.obnevio.R.string.pinlock_try;
        headerText.setText(headerTextResId);
        headerSubText.setVisibility(0);
        headerSubText.setText(charsequence);
        // In portrait the sub text moves down by the header's measured height plus 2 dp; for
        // example, a 48 px header with 2 dp converting to 6 px gives 54 px. This needs a measured
        // header.
        if (!ViewUtil2.isLandscape(this))
        {
            int i = headerText.getMeasuredHeight() + ViewUtil.dpToPixels(this, 2F);
            headerSubText.setTranslationY(i);
        }
    }

    private boolean isPinComplete()
    {
        return pin1Value != -1 && pin2Value != -1 && pin3Value != -1 && pin4Value != -1;
    }

    private String getEnteredPin()
    {
        if (!isPinComplete())
        {
            // null makes verifyEnteredPin treat the entry as not entered.
            return null;
        }
        // Starting from "" joins the ints as text: 1, 0, 0, 7 gives "1007", not their sum 8.
        return "" + pin1Value + pin2Value + pin3Value + pin4Value;
    }

    final void clearPins()
    {
        pin1Value = -1;
        pin2Value = -1;
        pin3Value = -1;
        pin4Value = -1;
        pinDigit1.setText("");
        pinDigit2.setText("");
        pinDigit3.setText("");
        pinDigit4.setText("");
        pinDigit1.requestFocus();
        // Also cancels any pending delayed clear, so it cannot wipe digits typed afterwards.
        handler.removeCallbacks(clearPinsRunnable);
    }

    // Shows a toast above the PIN boxes, or without a message schedules a delayed clear.
    private void clearPinsWithFeedback(int i)
    {
        clearPins();
        if (i != -1)
        {
            int ai[] = new int[2];
            // The toast uses gravity 48 (TOP) and is offset by the box row's screen y, so it
            // appears at the height of the PIN boxes.
            pinBoxLayout.getLocationOnScreen(ai);
            (new ToastBuilder(i)).setGravity(48).setOffset(0, ai[1]).show();
            return;
        } else
        {
            // With -1 no toast is shown; the clear runnable runs 2000 ms later unless a new digit
            // or clearPins removes it first.
            handler.postDelayed(clearPinsRunnable, 2000L);
            return;
        }
    }

    private void showLockOutView()
    {
        // The preference is written only on the first switch to lock-out; init reads it back
        // through isPinPadLocked on a later start.
        if (!pinLocked)
        {
            PinLockHelper.setLockPinPad(getApplicationContext(), true);
        }
        pinLocked = true;
        // Visibility 8 is GONE, so the boxes and numpad give up their space to the password view.
        pinBoxLayout.setVisibility(8);
        numpadLayout.setVisibility(8);
        headerTextResId = com.obnevio.R.string.pinlock_reset;
        headerText.setText(com.obnevio.R.string.pinlock_reset);
        headerText.setMaxLines(7);
        headerText.setTextColor(getResources().getColor(com.obnevio.R.color.dark_grey));
        headerText.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
        // Landscape layouts have their own lock-out header; otherwise the lock-out header takes
        // the text and the main header is hidden.
        if (lockOutHeaderTextLandscape != null)
        {
            lockOutHeaderTextLandscape.setText(com.obnevio.R.string.pinlock_reset);
            lockOutHeaderTextLandscape.setTextColor(getResources().getColor(com.obnevio.R.color.dark_grey));
            lockOutHeaderTextLandscape.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
        } else
        if (lockOutHeaderText != null)
        {
            lockOutHeaderText.setText(com.obnevio.R.string.pinlock_reset);
            lockOutHeaderText.setMaxLines(7);
            lockOutHeaderText.setTextColor(getResources().getColor(com.obnevio.R.color.dark_grey));
            lockOutHeaderText.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
            headerText.setVisibility(8);
        }
        signInButton.setText(com.obnevio.R.string.sign_in);
        pinLayoutLogoContainer.setVisibility(8);
        innerEvernoteLogoText.setVisibility(8);
        fingerprintIcon.setVisibility(8);
        // The lock-out logo shows in portrait and on tablets only.
        if (!ViewUtil2.isLandscape(this) || DisplayUtils.isTablet())
        {
            lockOutEvernoteLogoText.setVisibility(0);
        }
        pinLayoutLogoContainer.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
        pinLayoutRoot.setBackgroundColor(getResources().getColor(com.obnevio.R.color.white));
        lockOutView.setVisibility(0);
        passwordField.requestFocus();
        // pinLocked is already true at this point, so hideFingerprintFragment removes any
        // fingerprint fragment.
        hideFingerprintFragment();
    }

    protected final void verifyEnteredPin()
    {
        String s = getEnteredPin();
        // An incomplete PIN gives null, which counts as empty here.
        if (TextUtils.isEmpty(s))
        {
            clearPinsWithFeedback(com.obnevio.R.string.pinlock_not_entered);
            return;
        }
        if (mode == 2)
        {
            // Setup asks for the PIN twice
            if (internalMode == 0)
            {
                // First entry: the PIN is stored, the header switches to the confirm text, and the
                // boxes are cleared without a toast.
                internalMode = 1;
                initialPin = s;
                headerTextResId = com.obnevio.R.string.confirm_pinlock;
                headerText.setText(headerTextResId);
                signInButton.setText(com.obnevio.R.string.ok);
                clearPinsWithFeedback(-1);
                return;
            }
            // On a mismatch internalMode stays 1 and initialPin is kept, so the user repeats only
            // the confirmation.
            if (s.equals(initialPin))
            {
                PinLockHelper.setPin(getApplicationContext(), s);
                ToastUtils.show(getResources().getString(com.obnevio.R.string.pin_lock_activated));
                // A newly set PIN resets the failed-attempt count.
                AppPrefs.failedAttempts.remove();
                finishAfterVerification();
                return;
            }
            clearPinsWithFeedback(com.obnevio.R.string.confirm_mismatch);
            return;
        }
        if (PinLockHelper.verifyPin(getApplicationContext(), s))
        {
            // The result is OK, and the failure count is cleared so the lock-out threshold starts
            // over.
            setResult(-1);
            AppPrefs.failedAttempts.remove();
            finishAfterVerification();
            // When the fingerprint key was permanently invalidated, a new secret key is requested
            // after finishing, with SecretKeyRecreatedAction passed along.
            if (mFingerprintKeyPermanentlyInvalided)
            {
                ServiceLocator.fingerprint().createNewSecretKey().a(new SecretKeyRecreatedAction(this)).e();
                return;
            }
        } else
        {
            // The eleventh wrong PIN raises the count to 11, above 10, and shows the lock-out
            // view. Attempts 1 to 10 show the failed header, clear the boxes after a delay and
            // shake.
            AppPrefs.failedAttempts.add(1);
            if (AppPrefs.failedAttempts.getValue().intValue() > 10)
            {
                showLockOutView();
                return;
            }
            headerText.setText(getResources().getString(com.obnevio.R.string.pinlock_failed));
            clearPinsWithFeedback(-1);
            animateSpringBounce();
        }
    }

    final void finishAfterVerification()
    {
        LOG.f("finishAfterPinVerification - called");
        // Used by both the setup and verify success paths; it clears the running flag that
        // onCreate set.
        PinLockHelper.setPinLockActivityRunning(false);
        PinLockHelper.refreshTimeLastActive(true);
        PinLockHandler.unlockCurrentActivityList();
        finish();
    }

    @Override
    public void finish()
    {
        // Clears the static reference only while it is this instance, so finishing an older screen
        // does not drop a newer one.
        if (currentInstance == this)
        {
            currentInstance = null;
        }
        super.finish();
    }

    @Override
    public Dialog buildProgressDialog(String s, boolean flag)
    {
        ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage(s);
        progressdialog.setIndeterminate(true);
        // The flag decides whether the dialog can be cancelled; init passes true, and
        // ProgressCancelListener receives the cancel.
        progressdialog.setCancelable(flag);
        progressdialog.setOnCancelListener(new ProgressCancelListener(this));
        return progressdialog;
    }

    protected final void disablePinLock()
    {
        // Lifts the pad lock before disabling the PIN, then returns RESULT_OK with
        // RESULT_PINLOCK_DEACTIVATED set to true for the caller.
        PinLockHelper.setLockPinPad(getApplicationContext(), false);
        PinLockHelper.disable(getApplicationContext());
        if (!paused)
        {
            ToastUtils.show(com.obnevio.R.string.pinlock_deactivated, 0);
        }
        Intent intent = new Intent();
        intent.putExtra("RESULT_PINLOCK_DEACTIVATED", true);
        setResult(-1, intent);
        finish();
    }

    protected final void showUnlockError(String s)
    {
        // While paused, nothing happens: no text or focus change and no delayed reset.
        if (paused)
        {
            return;
        }
        LOG.a((Object)("unlockPinlockFailed - error message = " + s));
        passwordField.requestFocus();
        // An empty message, or exactly the invalid-password text, becomes invalid password plus
        // please try again and clears the password field; any other message is shown as given.
        if (getString(com.obnevio.R.string.invalid_password).equals(s) || TextUtils.isEmpty(s))
        {
            s = getString(com.obnevio.R.string.invalid_password) + " " + getString(com.obnevio.R.string.please_try_again);
            passwordField.setText("");
        }
        headerText.setText(s);
        if (lockOutHeaderTextLandscape != null)
        {
            lockOutHeaderTextLandscape.setText(s);
        } else
        if (lockOutHeaderText != null)
        {
            lockOutHeaderText.setText(s);
        }
        // UnlockErrorResetRunnable runs 2000 ms later.
        handler.postDelayed(new UnlockErrorResetRunnable(this), 2000L);
    }

    // Stores a typed digit, masks the previous box and verifies once all four are set.
    protected final void onPinDigitEntered(View view, int i)
    {
        // -1 means no digit, so nothing changes.
        if (i == -1)
        {
            return;
        }
        ToastUtils.cancel();
        // Typing clears any fingerprint error, so a null is what gets saved, and the fragment's
        // events go to the shared default listener.
        mFingerPrintError = null;
        if (fingerprintFragment != null)
        {
            fingerprintFragment.subscribeDefaultListener();
        }
        EvernoteTextView evernotetextview = (EvernoteTextView)view;
        evernotetextview.setText(Integer.toString(i));
        setSmallPinTextSize(evernotetextview);
        handler.removeCallbacks(clearPinsRunnable);
        headerText.setText(headerTextResId);
        headerSubText.setVisibility(4);
        // Each case stores its digit, moves focus to the next box and masks the previous box with
        // a large bullet; pinBoxes keeps the same order as the boxes. After 1, 2, 3 the boxes read
        // •, •, 3. The fourth digit starts verification at once.
        switch (view.getId())
        {
        case com.obnevio.R.id.pin1:
            pinDigit2.requestFocus();
            pin1Value = i;
            return;

        case com.obnevio.R.id.pin2:
            pinDigit3.requestFocus();
            pinBoxes.get(0).setText("\u2022");
            setLargePinTextSize(pinBoxes.get(0));
            pin2Value = i;
            return;

        case com.obnevio.R.id.pin3:
            pinDigit4.requestFocus();
            pinBoxes.get(1).setText("\u2022");
            setLargePinTextSize(pinBoxes.get(1));
            pin3Value = i;
            return;

        case com.obnevio.R.id.pin4:
            pin4Value = i;
            pinBoxes.get(2).setText("\u2022");
            setLargePinTextSize(pinBoxes.get(2));
            verifyEnteredPin();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Keycode 4 is BACK; every other key gets the default handling. A locked pad cannot be
        // cancelled, so back only moves the task behind others and the result stays OK.
        if (i != 4)
        {
            return super.onKeyDown(i, keyevent);
        }
        if (pinLocked)
        {
            moveTaskToBack(true);
            return true;
        }
        handleCancelOrBackPressed("onKeyDown");
        return true;
    }

    private void setupListeners()
    {
        pinDigit1.setTag(Integer.valueOf(2));
        pinDigit2.setTag(Integer.valueOf(3));
        pinDigit3.setTag(Integer.valueOf(4));
        pinDigit4.setTag(Integer.valueOf(5));
        // Each box gets its own PinTextWatcher, built with this activity and that box.
        pinDigit1.addTextChangedListener(new PinTextWatcher(this, pinDigit1));
        pinDigit2.addTextChangedListener(new PinTextWatcher(this, pinDigit2));
        pinDigit3.addTextChangedListener(new PinTextWatcher(this, pinDigit3));
        pinDigit4.addTextChangedListener(new PinTextWatcher(this, pinDigit4));
        signInButton.setOnClickListener(buttonClickListener);
        if (forgotPasswordButton != null)
        {
            forgotPasswordButton.setOnClickListener(buttonClickListener);
        }
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));
    }

    @Override
    public final boolean showFragment(String s)
    {
        return showAuthFragment(s);
    }

    // While paused the tag is kept and the fragment is shown on resume.
    private boolean showAuthFragment(String s)
    {
        // A null tag does nothing but still reports success; onResume passes null when no tag is
        // pending.
        if (s == null)
        {
            return true;
        }
        if (paused)
        {
            pendingAuthFragmentTag = s;
            return true;
        }
        // Cleared before the tag is checked, so an unknown tag is dropped rather than tried again
        // on the next resume.
        pendingAuthFragmentTag = null;
        BaseAuthFragment baseauthfragment;
        // Only the two-factor and password-reset tags are known; any other tag returns false and
        // shows nothing.
        switch (s)
        {
        case "TWO_FACTOR_FRAGMENT_TAG":
            baseauthfragment = new TwoFactorFragment<>();
            break;

        case "PASSWORD_RESET":
            baseauthfragment = new ResetPasswordFragmentFullScreen();
            break;

        default:
            return false;
        }
        android.support.v4.app.bi bi = supportFragmentManager.a();
        bi.a(s);
        // Shown as a dialog under the same tag through the transaction built above.
        baseauthfragment.setShowsDialog(true);
        baseauthfragment.show(bi, s);
        return true;
    }

    @Override
    public final void setCurrentFragment(BaseAuthFragment baseauthfragment)
    {
        currentAuthFragment = baseauthfragment;
    }

    @Override
    public final BaseAuthFragment getCurrentFragment()
    {
        return currentAuthFragment;
    }

    @Override
    public final void resetPassword(String s, String s1)
    {
        Tracker.trackEvent("internal_android_show", "PinLockActivity", "/reset_password", 0L);
        Intent intent = new Intent("com.obnevio.action.RESET_PASSWORD");
        intent.putExtra("username", s);
        intent.putExtra("email", s1);
        ServiceLocator.accountManager();
        ServiceLocator.accountManager().putAccountExtra(intent, getAccount());
        EvernoteService.start(intent);
        // Dialog id 0x597 (1431) is shown now and removed by that same id in
        // handlePasswordResetResult; mCurrentDialog and mShouldShowDialog track it.
        mCurrentDialog = Integer.valueOf(0x597);
        mShouldShowDialog = true;
        betterShowDialog(mCurrentDialog.intValue());
    }

    public final boolean handlePasswordResetResult(Intent intent)
    {
        betterRemoveDialog(1431);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        BaseAuthFragment baseauthfragment = getCurrentFragment();
        // The current auth fragment gets the result first, and if it handles it this returns true.
        // Otherwise status 1 shows a success snackbar, any other status shows the error extra, and
        // this returns false.
        if (baseauthfragment == null || !(baseauthfragment instanceof PasswordResetResultHandler)
                || !((PasswordResetResultHandler)baseauthfragment).handlePasswordResetResult(intent))
        {
            Bundle bundle = intent.getExtras();
            if (bundle.getInt("status", 0) == 1)
            {
                SnackbarUtil.showViewSnackbar(getRootView(), com.obnevio.R.string.password_reset_success, 0);
            } else
            {
                SnackbarUtil.showSnackbarWithAction(getRootView(), bundle.getString("error"), null, null, 0);
            }
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public final boolean handleLoginResult(Intent intent)
    {
        Intent intent1;
        // Dialog 846 is removed first, whatever branch follows.
        betterRemoveDialog(846);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        LOG.f("handleLoginResult() started");
        BaseAuthFragment baseauthfragment = getCurrentFragment();
        // If the fragment handles the result, the method returns here and leaves authenticating,
        // the progress dialog and the timeout as they are.
        if (baseauthfragment != null && (baseauthfragment instanceof LoginResultHandler)
                && ((LoginResultHandler)baseauthfragment).handleLoginResult(intent))
        {
            return true;
        }
        authenticating = false;
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The pending timeout is dropped so it cannot fire after a result has arrived.
        handler.removeMessages(timeoutMessage);
        int i = intent.getIntExtra("status", 0);
        String s = intent.getStringExtra("error");
        LOG.a((Object)("handleLoginResult - result = " + (i == 1 ? "success" : "failure")
                + "; errorStr = " + (TextUtils.isEmpty(s) ? "EMPTY_STRING" : s)));
        // Status 1 posts the success runnable. Status 4 copies the username, user id and
        // two-factor hint into this activity's intent with reauth set to true, then opens the
        // two-factor fragment. Status 5 calls clearCredentials, marks SSO as required, merges the
        // extras, disables the PIN lock and starts AskSSOActivity. Any other status posts the
        // failure runnable with the error text. Every path past the fragment check returns false.
        if (i == 1)
        {
            handler.post(new LoginSuccessRunnable(this));
        } else
        {
            switch (i)
            {
            default:
                handler.post(new LoginFailureRunnable(this, s));
                break;

            case 4: // '\004'
                intent1 = getIntent();
                intent1.putExtra("username", intent.getStringExtra("username"));
                intent1.putExtra("userid", intent.getIntExtra("userid", 0));
                intent1.putExtra("two_factor_hint", intent.getStringExtra("two_factor_hint"));
                intent1.putExtra("reauth", true);
                setIntent(intent1);
                showFragment("TWO_FACTOR_FRAGMENT_TAG");
                break;

            case 5: // '\005'
                clearCredentials();
                LoginHelper.getInstance().setRequiresSso(true);
                Intent intent2 = getIntent();
                intent2.putExtras(intent.getExtras());
                setIntent(intent2);
                disablePinLock();
                Intent intent3 = new Intent(this, AskSSOActivity.class);
                startActivity(intent3);
                break;
            }
        }
        return false;
    }

    @Override
    public Dialog buildDialog(int i)
    {
        // Only an id that DialogHelper ties to the current fragment is built, by that fragment;
        // any other id, or a null from the fragment, gives null.
        BaseAuthFragment baseauthfragment = getCurrentFragment();
        if (baseauthfragment != null && DialogHelper.isFragmentDialog(i, baseauthfragment))
        {
            Dialog dialog = baseauthfragment.buildDialog(i);
            if (dialog != null)
            {
                return dialog;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Every result is also forwarded to the current auth fragment, if there is one.
        BaseAuthFragment baseauthfragment = getCurrentFragment();
        if (baseauthfragment != null)
        {
            baseauthfragment.onActivityResult(i, j, intent);
        }
    }

    final void hideFingerprintFragment()
    {
        // The fragment is removed only after a permanent fingerprint failure or a pad lock; the
        // header views then slide back, and the null reference turns off later fingerprint work.
        if (fingerprintFragment != null && (mFingerprintFailedPermanently || pinLocked))
        {
            getSupportFragmentManager().a().a(fingerprintFragment).b();
            fingerprintFragment = null;
            slideInHeaderViews(true);
        }
    }

    private boolean isFingerprintAvailable()
    {
        // All four conditions must hold: no permanent failure, pad not locked, not setup mode, and
        // fingerprint reported enabled by ServiceLocator.fingerprint().
        return !mFingerprintFailedPermanently && !pinLocked && mode != 2 && ServiceLocator.fingerprint().isEnabled();
    }

    // Shake feedback after a wrong PIN
    final void animateSpringBounce()
    {
        if (canAnimateFingerprint)
        {
            // The spring system is made once and reused; each call then sets up a new spring from
            // it and attaches a ShakeSpringListener.
            if (springSystem == null)
            {
                springSystem = com.facebook.rebound.o.b();
            }
            com.facebook.rebound.i spring = springSystem.a();
            spring.a(com.facebook.rebound.k.a(100D, 2D));
            spring.a(1.0D);
            spring.b(0.0D);
            spring.a(new ShakeSpringListener(this));
        }
    }

    private void slideOutHeaderViews(boolean flag)
    {
        // The logo moves left by two thirds of its width and the icon moves right by two thirds of
        // its own width at full alpha; for example, a 300 px logo ends at -200 px. Without
        // animation the values jump at once; otherwise they run over 250 ms.
        if (!flag)
        {
            innerEvernoteLogoText.setTranslationX((float)innerEvernoteLogoText.getWidth() / -1.5F);
            fingerprintIcon.setTranslationX((float)fingerprintIcon.getWidth() / 1.5F);
            fingerprintIcon.setAlpha(1.0F);
            return;
        } else
        {
            innerEvernoteLogoText.animate().translationX((float)innerEvernoteLogoText.getWidth() / -1.5F).setDuration(250L);
            fingerprintIcon.animate().translationX((float)fingerprintIcon.getWidth() / 1.5F).alpha(1.0F).setDuration(250L);
            return;
        }
    }

    private void slideInHeaderViews(final boolean animateAlpha)
    {
        // Any stored animation subscription is disposed before the views are moved back.
        if (animationSubscription != null)
        {
            animationSubscription.dispose();
        }
        // After truncation to int, an offset below one pixel counts as 0. Only when either view is
        // still offset do they animate back and the icon fade out; otherwise the values are set
        // directly.
        if (((int)innerEvernoteLogoText.getTranslationX() != 0 || (int)fingerprintIcon.getTranslationX() != 0 ? true : false & true))
        {
            innerEvernoteLogoText.animate().translationX(0.0F).setDuration(250L);
            fingerprintIcon.animate().translationX(0.0F).alpha(0.0F).setDuration(250L);
            return;
        } else
        {
            innerEvernoteLogoText.setTranslationX(0.0F);
            fingerprintIcon.setTranslationX(0.0F);
            fingerprintIcon.setAlpha(0.0F);
            return;
        }
    }

    private static void debugLog(String s)
    {
        if (loggingEnabled)
        {
            LOG.a((Object)s);
        }
    }

    /**
     * From here on, the host and handler overrides do nothing or return a fixed value.
     */
    @Override
    public final void onAuthInfo(AuthInfo authinfo)
    {
    }

    @Override
    public final boolean startLogin(String s, String s1, int i)
    {
        return false;
    }

    @Override
    public final void onAuthStarted()
    {
    }

    @Override
    public final boolean shouldHandleDialog(int i)
    {
        return false;
    }

    @Override
    public final String getUsername()
    {
        return null;
    }

    @Override
    public final void onAuthFinished()
    {
    }

    @Override
    public String getGAName()
    {
        return "PinLockActivity";
    }

    @Override
    public final String getEmail()
    {
        return null;
    }

    @Override
    public final void clearCredentials()
    {
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public final void refreshAuthViews()
    {
    }

    @Override
    public final com.google.android.gms.common.api.w getApiClient()
    {
        return null;
    }

}
