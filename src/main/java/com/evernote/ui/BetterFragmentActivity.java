/*
 * Base activity that screens extend to get a dialog registry keyed by integer id, deferred
 * DialogFragment show and dismiss requests, pin-lock hooks, account attachment to outgoing
 * intents, toolbar refresh and drag-and-drop intake. Integer dialogs flow from betterShowDialog or
 * betterRemoveDialog through messages on mParentHandler, which builds each dialog by searching the
 * fragment tree before falling back to onCreateDialog, then records it in mDialogsShowing.
 * DialogFragment requests made while mVisible is false wait in mRunWhenVisibleMessages until
 * onStart replays them in order. onDestroy sets mbIsExited so later handler messages do nothing,
 * and dismisses every recorded dialog. setContentView registers the activity as the root view's
 * drag listener, so onDrag routes drops into handleDragDrop.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import actionmode.ActionModeStubHelper;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.arch.common.lifecycleaware.ThemeValidator;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.permission.sharing.SharingUtilsKt;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.clipper.ClipActivity;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.ActivityUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DateFormatter;
import com.evernote.util.KeyboardVisibilityDetector;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.TabletUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UsageTracker;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import com.obnevio.honorCollect.HCController;
import com.obnevio.honorCollect.dragDrop.DragDropController;
import com.obnevio.library.LibraryActivity;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.privacy.PrivacyPolicy;
import crashlog.CrashLog;
import crashlog.CrashLogWriter;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Subclasses must implement isPinLockable; every start of another activity that goes through the
 * overrides below gets the current account attached by mAccountProviderPlugin.
 */
public abstract class BetterFragmentActivity extends AppCompatActivity implements ActionBarInterface, KeyboardVisibilityDetector.KeyboardStateListener, AppAccountProviderPlugin.AccountHost, ActivityHost, View.OnDragListener {
    /**
     * Sentinel arg used when the caller supplies none; any other value reaching the one-argument
     * buildDialog makes checkNonDefaultArg log a warning.
     */
    public static final int DEFAULT_DIALOG_ARG = -424242;
    /**
     * Tag substituted for a null tag; internalShowDialog shows a fragment under this tag even when
     * one with the same tag already exists, so untagged dialogs can stack.
     */
    private static final String DEFAULT_TAG_DIALOG_FRAGMENT = "no_tag";
    /**
     * Message.what for a queued DialogFragment dismissal in mRunWhenVisibleMessages; these codes
     * are separate from MSG_SHOW_DIALOG and MSG_REMOVE_DIALOG, which only go to mParentHandler.
     */
    private static final int DISMISS_DIALOG_FRAGMENT = 396;
    private static final boolean DEBUG = false;
    /**
     * Bundle key that onCreate reads to restore the queued dialog-fragment messages.
     */
    private static final String KEY_MESSAGE_LIST = "messageList";
    private static final int MSG_REMOVE_DIALOG = 2;
    private static final int MSG_SHOW_DIALOG = 1;
    private static final int SHOW_DIALOG_FRAGMENT = 634;
    public static final Logger2 LOGGER = Logger2.forClass(BetterFragmentActivity.class);
    /**
     * Shared main-looper handler used only to move a toolbar refresh onto the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    protected boolean mIsTablet;
    public Integer mCurrentDialog;
    public String msDialogMessage;
    /**
     * When this and mNonUIActivity are both true, onResume skips the usage tracker account update.
     */
    protected boolean mInvokedFromThirdParty;
    protected boolean mNonUIActivity;
    protected KeyboardVisibilityDetector mKeyboardHelper;
    /**
     * Main-looper handler that applies MSG_SHOW_DIALOG and MSG_REMOVE_DIALOG; arg1 carries the
     * dialog id and arg2 the builder argument, so callers on any thread can request dialogs.
     */
    protected Handler mParentHandler;
    /**
     * Null until setContentView runs; getRootView then falls back to the android.R.id.content
     * view.
     */
    protected View mRootView = null;
    /**
     * Non-null exactly while an action mode is tracked; set by onActionModeStarted and
     * setActionMode, cleared by onActionModeFinished and dismissActionMode.
     */
    protected ActionMode mMode = null;
    protected Toolbar mToolbar = null;
    // dialog fragment show/dismiss requests queued until the activity is visible
    private List<Message> mRunWhenVisibleMessages;
    /**
     * Height in pixels read from the platform status_bar_height dimension in onCreate; stays 0
     * when that resource is not found.
     */
    private int mStatusBarHeight = 0;
    private SmoothProgressBar mSmoothProgressBar = null;
    protected Menu mMenu = null;
    /**
     * When setActionMode clears the mode, this stub is removed and replaced with a fresh copy.
     */
    protected ViewStubCompat mActionModeStubCopy = null;
    /**
     * Created only when isPinLockable is true in onCreate; onStart and onStop call it without a
     * null check, so isPinLockable must keep returning the same value.
     */
    private PinLockHandler mPinLockHandler = null;
    protected boolean mIsKeyboardVisible = false;
    /**
     * Set in onDestroy; from then on mParentHandler drops every message.
     */
    protected boolean mbIsExited = false;
    /**
     * True between onStart and onStop.
     */
    protected boolean mActivityIsStarted = false;
    /**
     * At most one dialog per id, written and read on the main thread by the handler and the
     * better* methods.
     */
    protected HashMap<Integer, Dialog> mDialogsShowing;
    public boolean mShouldShowDialog = false;
    /**
     * True from the end of super.onStart until onSaveInstanceState or onStop; while false,
     * DialogFragment requests are queued instead of committed.
     */
    protected boolean mVisible = false;
    private final AppAccountProviderPlugin<BetterFragmentActivity> mAccountProviderPlugin = new AppAccountProviderPlugin<>(this);

    /**
     * Map and handler are created here so they exist before any lifecycle callback or early
     * betterShowDialog call.
     */
    public BetterFragmentActivity() {
        mDialogsShowing = new HashMap<>();

        mParentHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Messages arriving after onDestroy or while finishing are ignored, so no dialog
                // is built or dismissed for a window that is going away.
                if (!mbIsExited && !isFinishing()) {
                    switch (msg.what) {
                        case MSG_REMOVE_DIALOG:
                            removeDialogInternal(msg.arg1);
                            break;
                        case MSG_SHOW_DIALOG:
                            // A dialog already showing under the same id is dismissed and unmapped
                            // first, keeping one visible dialog per id; a stored but hidden one is
                            // simply replaced by the put below.
                            Dialog dialog = mDialogsShowing.get(msg.arg1);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                BetterFragmentActivity.this.mDialogsShowing.remove(msg.arg1);
                            }
                            // Builders are tried in order: buildDialog(id, arg), which searches
                            // fragments and then buildDialog(id), and then onCreateDialog(id); if
                            // all return null nothing is shown or recorded.
                            dialog = BetterFragmentActivity.this.buildDialog(msg.arg1, msg.arg2);
                            if (dialog == null) {
                                dialog = BetterFragmentActivity.this.onCreateDialog(msg.arg1);
                            }
                            if (dialog == null) {
                                return;
                            }
                            dialog.show();
                            BetterFragmentActivity.this.mDialogsShowing.put(msg.arg1, dialog);
                            break;
                    }
                }
            }

        };
    }

    /**
     * Only logs; for example betterShowDialog(5, 3) that falls through to buildDialog(5) warns
     * because 3 differs from -424242, while the default arg stays silent.
     */
    protected static void checkNonDefaultArg(int id, int arg, Object target) {
        if (arg != DEFAULT_DIALOG_ARG) {
            String msg = "Ignoring non-default argument. You should implement buildDialog(int, int) in " + target.getClass().getSimpleName() + " for dialog #" + id;
            LOGGER.warn(msg, null);
        }
    }

    /**
     * Fragments get first chance; only when none produces a dialog is the arg checked and the
     * one-argument hook used, which drops the arg.
     */
    public Dialog buildDialog(int id, int arg) {
        Dialog dialog = buildDialog(id, arg, getSupportFragmentManager());

        if (dialog != null) {
            return dialog;
        }
        checkNonDefaultArg(id, arg, this);
        return buildDialog(id);
    }

    /**
     * Hook for subclasses; the default null lets the handler fall back to onCreateDialog.
     */
    public Dialog buildDialog(int id) {
        return null;
    }

    /**
     * Recursively go through the fragment manager layers to build dialog
     *
     * @param id    dialog request id
     * @param arg   dialog request arg
     * @param fmgr dialog request fragment manager
     * @return A dialog if one exists
     */
    protected Dialog buildDialog(int id, int arg, FragmentManager fmgr) {
        // Depth-first search: the first attached BetterFragment in the same group as id decides,
        // and its result is returned as is, so a null from it ends the scan of that manager and
        // the level above continues with its next fragment.
        if (fmgr == null) {
            return null;
        }
        List<Fragment> fragmentList = fmgr.getFragments();

        if (fragmentList != null && !fragmentList.isEmpty()) {
            for (Fragment frag : fragmentList) {
                if (frag instanceof BetterFragment) {
                    BetterFragment betterFragment = (BetterFragment) frag;
                    if (betterFragment.isAttachedToActivity() && SharingUtilsKt.isSameFragmentGroup(id, betterFragment)) {
                        return betterFragment.buildDialog(id, arg);
                    }
                }

                // A fragment that did not match is searched through its child fragment manager
                // before moving to its next sibling.
                if (frag != null) {
                    FragmentManager childFragMgr = ViewUtil2.getChildFragmentManager(frag);
                    Dialog dialog = buildDialog(id, arg, childFragMgr);
                    if (dialog != null) {
                        return dialog;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no fragment has this tag or the fragment found is not a DialogFragment.
     */
    private void internalDismissDialog(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment instanceof DialogFragment) {
            DialogFragment df = (DialogFragment) fragment;
            df.dismiss();
        }
    }

    private void internalShowDialog(DialogFragment dialogFragment, String tag) {
        // A request whose explicit tag is already in use is dropped silently; null and the default
        // tag always show.
        if (tag == null || DEFAULT_TAG_DIALOG_FRAGMENT.equals(tag) || getSupportFragmentManager().findFragmentByTag(tag) == null) {
            dialogFragment.show(getSupportFragmentManager(), tag);

            // ensure that the transaction has commited, so a subsequent
            // findFragmentByTag does retrieve it.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Shows with the default arg, so checkNonDefaultArg stays silent.
     */
    public final void betterShowDialog(int id) {
        betterShowDialog(id, DEFAULT_DIALOG_ARG);
    }

    /**
     * Posted rather than run, so the dialog appears on a later main-loop pass and
     * isDialogShowing(id) is still false right after this returns.
     */
    public final void betterShowDialog(int id, int arg) {
        mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_SHOW_DIALOG, id, arg));
    }

    /**
     * Off the main thread this throws; the checked Exception escapes undeclared through rethrow.
     */
    public boolean betterHasDialogsShowing() {
        try {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new Exception("betterHasDialogsShowing: Must be called from UI Thread");
            }

            for (Dialog dialog : mDialogsShowing.values()) {
                if (dialog != null && dialog.isShowing()) {
                    return true;
                }
            }

            return false;
        } catch (final Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @UiThread
    public void betterRemoveAllDialogs() {
        try {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new Exception("betterRemoveAllDialogs: Must be called from UI Thread");
            }

            // Every showing dialog is dismissed and then the whole map is cleared, hidden entries
            // included.
            for (Dialog dialog : mDialogsShowing.values()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            mDialogsShowing.clear();
        } catch (final Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    /**
     * forceRefresh is not consulted here; off the main thread the refresh is posted to sHandler so
     * invalidateOptionsMenu always runs on the UI thread.
     */
    protected void refreshActionBarInternal(boolean forceRefresh) {
        if (DisplayUtils.isMainThread()) {
            refreshActionBarInternalImpl();
        } else {
            LOGGER.warn("refreshActionBarInternal - called on a background thread!", null);
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    refreshActionBarInternalImpl();
                }
            });
        }
    }

    protected void refreshActionBarInternalImpl() {
        invalidateOptionsMenu();
    }

    /**
     * Goes through the same handler queue as betterShowDialog, so a show then a remove for one id
     * from one thread are applied in that order.
     */
    public void betterRemoveDialog(int id) {
        mParentHandler.sendMessage(mParentHandler.obtainMessage(MSG_REMOVE_DIALOG, id, -1));
    }

    /**
     * The entry is unmapped whether or not its dialog was still showing; an unknown id is a no-op.
     */
    protected void removeDialogInternal(int id) {
        Dialog dialog = mDialogsShowing.get(id);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            mDialogsShowing.remove(id);
        }
    }

    /**
     * With finishOnDismiss true, both the button and a cancel finish the activity, since the
     * delegate passes fromDismiss as true.
     */
    public Dialog buildErrorDialog(String title, String message, String buttonTitle, boolean finishOnDismiss) {
        Runnable onConfirm = null;
        if (finishOnDismiss) {
            onConfirm = new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            };
        }
        return buildErrorDialog(title, message, buttonTitle, onConfirm);
    }

    public Dialog buildErrorDialog(String title, String message, String buttonTitle, Runnable onConfirm) {
        return buildErrorDialog(title, message, buttonTitle, onConfirm, true);
    }

    /**
     * The positive button always runs onConfirm after dismissing; a cancel by back or outside
     * touch runs it only when fromDismiss is true, so fromDismiss false makes cancel just close
     * the dialog.
     */
    public Dialog buildErrorDialog(String title, String message, String buttonTitle, final Runnable onConfirm, final boolean fromDismiss) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog.dismiss();
                if (onConfirm != null && fromDismiss) {
                    onConfirm.run();
                }
            }
        });
        return alertDialog;
    }

    /**
     * twoFactor is true only when a non-empty title equals the mobile_used_twofactor_title string;
     * then both the positive button and cancel record the same tracker event, while the neutral
     * button runs onConfirmNegative without tracking.
     */
    public Dialog buildErrorNeutralActionDialog(String title, String message, String positiveButtonTitle, String neutralButtonTitle, final Runnable onConfirmNegative) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        boolean isTwoFactor = false;
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            isTwoFactor = title.equals(getString(R.string.mobile_used_twofactor_title));
        }
        builder.setMessage(message);
        final AlertDialog alertDialog = builder.create();
        final boolean twoFactor = isTwoFactor;
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (twoFactor) {
                    Tracker.trackEvent("account_signup", "click_yx_dialog", "2fa_cancel", null);
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog.dismiss();
                if (twoFactor) {
                    Tracker.trackEvent("account_signup", "click_yx_dialog", "2fa_cancel", null);
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (onConfirmNegative != null) {
                    onConfirmNegative.run();
                }
            }
        });
        return alertDialog;
    }

    /**
     * Same title check and tracking as buildErrorNeutralActionDialog, but with only a positive
     * button.
     */
    public Dialog buildErrorActionDialog(String title, String message, String positiveButtonTitle) {
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(this);
        boolean isTwoFactor = false;
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            isTwoFactor = title.equals(getString(R.string.mobile_used_twofactor_title));
        }
        builder.setMessage(message);
        final AlertDialog alertDialog = builder.create();
        final boolean twoFactor = isTwoFactor;
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                if (twoFactor) {
                    Tracker.trackEvent("account_signup", "click_yx_dialog", "2fa_cancel", null);
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog.dismiss();
                if (twoFactor) {
                    Tracker.trackEvent("account_signup", "click_yx_dialog", "2fa_cancel", null);
                }
            }
        });
        return alertDialog;
    }

    /**
     * Any cancel finishes the activity; with canBeCancelled false the dialog is not cancelable, so
     * that path cannot fire from back or outside touch.
     */
    public Dialog buildProgressDialog(String message, boolean canBeCancelled) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(canBeCancelled);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        return dialog;
    }

    /**
     * If finish throws, the error is logged and mMode keeps its value.
     */
    public void dismissActionMode() {
        try {
            if (mMode != null) {
                mMode.finish();
                mMode = null;
            }
        } catch (Exception e) {
            LOGGER.error("dismissActionMode - exception thrown dismissing action mode: ", e);
        }
    }

    /**
     * When hidden, the dismissal is queued and replayed in onStart in the same order as any queued
     * show requests.
     */
    public void dismissDialog(String tag) {
        if (tag == null) {
            tag = DEFAULT_TAG_DIALOG_FRAGMENT;
        }

        if (mVisible) {
            internalDismissDialog(tag);
        } else {
            Message msg = new Message();
            msg.obj = tag;
            msg.what = DISMISS_DIALOG_FRAGMENT;
            mRunWhenVisibleMessages.add(msg);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        int keyMiniCode = e.getKeyCode();
        int keyMiniAction = e.getAction();
        if (keyMiniCode == KeyEvent.KEYCODE_MENU) {
            if (keyMiniAction == KeyEvent.ACTION_DOWN) {
                if (onKeyDown(keyMiniCode, e)) {
                    return true;
                }
            }
            if (keyMiniAction == KeyEvent.ACTION_UP) {
                if (onKeyUp(keyMiniCode, e)) {
                    return true;
                }
            }
            // on menu key up, toggle the toolbar overflow menu
            if (keyMiniAction == KeyEvent.ACTION_UP) {
                Toolbar tb = getToolbar();
                if (tb == null) {
                    return super.dispatchKeyEvent(e);
                }
                if (tb.isOverflowMenuShowing() || tb.isOverflowMenuShowPending()) {
                    tb.hideOverflowMenu();
                    return true;
                }
                if (tb.canShowOverflowMenu()) {
                    tb.showOverflowMenu();
                    return true;
                }
                return super.dispatchKeyEvent(e);
            }
            // A menu key down not consumed by onKeyDown, or any other menu action, is consumed
            // here without reaching the superclass.
            return true;
        } else {
            // An AbstractMethodError raised during dispatch is logged and the event reported as
            // handled instead of crashing.
            try {
                return super.dispatchKeyEvent(e);
            } catch (AbstractMethodError error) {
                LOGGER.error("Error dispatchKeyEvent", error);
                return true;
            }
        }
    }

    @Override
    public void finish() {
        CrashLog.logFinish(getGAName());
        super.finish();
    }

    @NonNull
    @Override
    public final Account2 getAccount() {
        return mAccountProviderPlugin.mAccount;
    }

    @Nullable
    public Dialog getDialogById(int id) {
        return mDialogsShowing.get(id);
    }

    public EvernoteFragment getFocusedEvernoteFragment() {
        return null;
    }

    public String getGAName() {
        return getLocalClassName();
    }

    public SmoothProgressBar getProgressBar() {
        return mSmoothProgressBar;
    }

    @NonNull
    public View getRootView() {
        // Never null once a content view exists, because the content frame is used when no root
        // was recorded.
        return mRootView == null ? findViewById(android.R.id.content) : mRootView;
    }

    protected int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public String getTitleText() {
        return getTitle().toString();
    }

    @Deprecated
    public View getCustomView() {
        return null;
    }

    @Deprecated
    public View getHomeCustomView() {
        return null;
    }

    /**
     * 0 means no options menu; onCreateOptionsMenu inflates only ids greater than 0.
     */
    public int getOptionMenuResId() {
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public int getTopInset() {
        return 0;
    }

    @Deprecated
    public View getTitleCustomView() {
        return null;
    }

    /**
     * Hook run in onStart and onConfigurationChanged, before each toolbar refresh.
     */
    protected void initToolbar() {

    }

    public boolean isActionModeStarted() {
        return mMode != null;
    }

    public boolean isActivityStarted() {
        return mActivityIsStarted;
    }

    public boolean isDialogShowing(int dialogId) {
        Dialog dialog = mDialogsShowing.get(dialogId);
        // An unknown id and a recorded but hidden dialog both give false.
        return dialog != null ? dialog.isShowing() : false;
    }

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    public boolean isSoftKeyboardVisible() {
        return mIsKeyboardVisible;
    }

    /**
     * The toolbar home button behaves like back by default.
     */
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Deprecated
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        LOGGER.debug("Action Mode Finished", null);
        mMode = null;
    }

    @Deprecated
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        LOGGER.debug("Action Mode Started", null);
        mMode = mode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        LOGGER.debug("onActivityResult()", null);
        // When the pin-lock handler consumes a result, super is skipped, so fragments never see
        // that result.
        if (mPinLockHandler != null && mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Failures while delivering a result are written to the crash log, logged and reported,
        // then swallowed so the activity survives.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            String msg = "onActivityResult threw an exception: " + e;
            synchronized(CrashLogWriter.class) {
                synchronized(CrashLogWriter.class) {
                    CrashLogWriter.log(msg, DateFormatter.getCurrentWeekYear(), false, false);
                }
            }
            LOGGER.error("Error onActivityResult: ", e);
            CrashReporter.reportException(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // IllegalStateException from back handling, such as a fragment pop refused after state
            // was saved, is logged and ignored.
            super.onBackPressed();
        } catch (IllegalStateException ise) {
            LOGGER.debug("onBackPressed: IllegalStateException ignored: " + ise.getMessage(), null);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // The toolbar is rebuilt and then force-refreshed so it matches the new configuration.
        super.onConfigurationChanged(newConfig);
        initToolbar();
        refreshToolbar(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pin-lock handler is set up before super.onCreate, and the status bar color after it
        // when isSetStatusBarColor allows.
        mIsTablet = TabletUtils.isTablet();
        ThemeValidator.attach(this);

        if (isPinLockable()) {
            mPinLockHandler = new PinLockHandler();
            mPinLockHandler.onCreate(this);
        }

        super.onCreate(savedInstanceState);

        if (isSetStatusBarColor()) {
            setStatusBarColor();
        }

        // A missing or absent saved list is replaced by an empty one below, so later adds and the
        // replay in onStart never see null.
        if (savedInstanceState != null) {
            mRunWhenVisibleMessages = savedInstanceState.getParcelableArrayList(KEY_MESSAGE_LIST);
        }

        if (mRunWhenVisibleMessages == null) {
            mRunWhenVisibleMessages = new ArrayList<>();
        }

        // getIdentifier returns 0 when the platform dimension is unknown, which keeps the height
        // at 0.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            mStatusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }

        ActivityUtils.applyPreferredOrientation(this);
    }

    /**
     * Searches only top-level fragments and their direct children, unlike the recursive
     * buildDialog; the first attached BetterFragment in the group of id wins, otherwise the
     * platform default is used.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        List<Fragment> fragmentsMoreLayers = new ArrayList<>();
        if (!fragments.isEmpty()) {
            for (Fragment f : fragments) {
                List<Fragment> childFragments = f.getChildFragmentManager().getFragments();
                if (!childFragments.isEmpty()) {
                    fragmentsMoreLayers.addAll(childFragments);
                }
            }
        }

        if (!fragmentsMoreLayers.isEmpty()) {
            fragments.addAll(fragmentsMoreLayers);
        }
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BetterFragment) {
                    BetterFragment betterFragment = (BetterFragment) fragment;
                    if (betterFragment.isAttachedToActivity() && SharingUtilsKt.isSameFragmentGroup(id, betterFragment)) {
                        return betterFragment.onCreateDialog(id);
                    }
                }
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so subclasses can reach the menu after creation.
        mMenu = menu;
        if (getOptionMenuResId() > 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(getOptionMenuResId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // mbIsExited is set before betterRemoveAllDialogs so queued handler messages become no-ops
        // and cannot reopen dialogs; drop permissions are released on Android N and later.
        CrashLog.logDestroy(getGAName());
        if (this.mKeyboardHelper != null) {
            this.mKeyboardHelper.detach();
        }
        mbIsExited = true;
        betterRemoveAllDialogs();
        if (mSmoothProgressBar != null) {
            ViewUtil2.releaseView(mSmoothProgressBar);
        }
        if (mPinLockHandler != null) {
            mPinLockHandler.onDestroy(this);
        }

        if (dropPermissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dropPermissions.release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Returning true for ACTION_DRAG_STARTED is what keeps the root view receiving the later
        // drag events; drops go to handleDragDrop and enters to handleDragEntered.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                LOGGER.debug("action_drag_started", null);
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                LOGGER.debug("action_drag_location", null);
                return true;
            case DragEvent.ACTION_DROP:
                LOGGER.debug("action_drop", null);
                return handleDragDrop(view, event);
            case DragEvent.ACTION_DRAG_ENDED:
                LOGGER.debug("action_drag_ended", null);
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                LOGGER.debug("action_drag_entered", null);
                // Drag attempts into a note editor or the library screen are tracked before the
                // entered check.
                if (this instanceof NewNoteActivity) {
                    Tracker.trackEvent("file_drag", "drag_to_note_try", "", null);
                } else if (this instanceof LibraryActivity) {
                    Tracker.trackEvent("file_drag", "drag_to_library_try", "", null);
                }
                return handleDragEntered(view, event);
            case DragEvent.ACTION_DRAG_EXITED:
                LOGGER.debug("action_drag_exited", null);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // The account plugin sees the new intent before the superclass delivers it.
        mAccountProviderPlugin.handleNewIntent(intent);
        CrashLog.logNewIntent(getGAName());
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onActionBarHomeIconClicked();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause() {
        // Every pause except on the landing screen pushes the current account to the usage
        // tracker.
        if (!(this instanceof LandingActivity)) {
            UsageTracker.getInstance().updateAccount(getAccount());
        }
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission helper runs first, then super forwards the result on to fragments.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(this instanceof LandingActivity)) {
            // Skipped only when both third-party invocation and the non-UI flag are set.
            if (!(mInvokedFromThirdParty && mNonUIActivity)) {
                UsageTracker.getInstance().updateAccount(getAccount());
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A fresh empty object, so nothing carries across a configuration change.
        Object retained = new Object();
        return retained;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before the superclass saves state so showDialogFragment calls made afterward are
        // queued instead of committing a fragment transaction after state was saved.
        mVisible = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean isVisible) {
        // Records the state and returns false.
        mIsKeyboardVisible = isVisible;
        return false;
    }

    @Override
    protected void onStart() {
        // Non-lockable activities wipe any pending pin-lock grace period instead.
        if (isPinLockable()) {
            mPinLockHandler.onStart(this);
        } else {
            PinLockHelper.wipeGracePeriodIfExists();
        }
        initToolbar();
        mActivityIsStarted = true;
        super.onStart();
        // Set only after super.onStart, so queued requests replay into started fragments; they run
        // in insertion order, so a queued show then dismiss of one tag shows and then removes it.
        mVisible = true;
        if (PrivacyPolicy.shouldShowUpdateNotice()) {
            Tracker.activityStarted();
        }

        for (Message msg : mRunWhenVisibleMessages) {
            switch (msg.what) {
                case SHOW_DIALOG_FRAGMENT:
                    DialogRequest request = (DialogRequest) msg.obj;
                    internalShowDialog(request.fragment, request.tag);
                    break;
                case DISMISS_DIALOG_FRAGMENT:
                    internalDismissDialog((String) msg.obj);
                    break;
            }

        }

        // The queue is emptied after replay so no request runs twice.
        mRunWhenVisibleMessages.clear();

        refreshToolbar();
    }

    @Override
    protected void onStop() {
        mActivityIsStarted = false;
        if (isPinLockable()) {
            // A rotation that recreates the activity earns a bonus grace period so recreation does
            // not trigger the pin lock.
            if (!isFinishing() && isChangingConfigurations()) {
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.SCREEN_ROTATION_WITH_RECREATE);
            }
            mPinLockHandler.onStop(this);
        }
        super.onStop();
        mVisible = false;
        if (PrivacyPolicy.shouldShowUpdateNotice()) {
            Tracker.activityStopped();
        }

        // Refreshed on every stop, lockable or not.
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    public void refreshToolbar() {
        refreshToolbar(false);
    }

    protected void refreshToolbar(boolean forceRefresh) {
        refreshActionBarInternal(forceRefresh);
    }

    public final void setAccount(@NonNull Account2 account, boolean changeActive) {
        mAccountProviderPlugin.setAccount(account, changeActive);
    }

    public void setActionMode(ActionMode mode) {
        setActionMode(mode, false);
    }

    /**
     * The stub cleanup runs when the mode is cleared and a stub copy exists; the stub is removed
     * and replaced with a new copy, and any failure is only logged.
     */
    public void setActionMode(ActionMode mode, boolean forceRefresh) {
        if (forceRefresh) {
            forceRefresh = false;
        }
        mMode = mode;

        if (forceRefresh || (mode == null && mActionModeStubCopy != null)) {
            try {
                LOGGER.debug("setActionMode - attempting to force refresh the action bar", null);
                ActionModeStubHelper.removeStub(this, mActionModeStubCopy);
                mActionModeStubCopy = ActionModeStubHelper.copyStub(this, mActionModeStubCopy);
            } catch (Exception e) {
                LOGGER.error("Error trying to cleanup action mode", e);
            }
        } else {
            LOGGER.debug("setActionMode - skipping action bar clean-up", null);
        }
    }

    public void setActionModeTitle(String title) {
        if (mMode != null) {
            mMode.setTitle(title);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent and routes through the View overload so every layout gets
        // the same setup.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Records the root, attaches the keyboard detector once, configures the progress bar if
        // the layout has one (otherwise the field becomes null) and registers the drag listener on
        // the root.
        super.setContentView(view);
        LOGGER.debug("%%%%%%%%%% setContentView(): " + view, null);
        mRootView = view;
        setKeyboardListener();
        SmoothProgressBar spb = findViewById(R.id.smooth_progress_bar);
        if (spb != null) {
            spb.setSmoothProgressDrawableColor(androidx.core.content.ContextCompat.getColor(this, R.color.new_evernote_green));
            spb.setIndeterminate(true);
        }
        mSmoothProgressBar = spb;

        getRootView().setOnDragListener(this);
    }

    /**
     * Hides with GONE so the bar takes no layout space; a layout without the bar makes this a
     * no-op.
     */
    protected void setSmoothProgressBarVisibility(boolean visible) {
        AppPrefs.TestPrefs.alwaysLoading.getValue().booleanValue();
        if (mSmoothProgressBar != null) {
            mSmoothProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the status bar color to white.
     */
    public void setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    public void setStatusBarGrayBg() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_fcfcfc));
    }

    /**
     * Idempotent: a second setContentView keeps the existing detector and listener.
     */
    private void setKeyboardListener() {
        if (this.mKeyboardHelper != null) {
            return;
        }
        mKeyboardHelper = new KeyboardVisibilityDetector(this);
        this.mKeyboardHelper.addListener(this);
    }

    /**
     * Default true; subclasses return false to keep their theme's status bar color.
     */
    protected boolean isSetStatusBarColor() {
        return true;
    }

    /**
     * A null tag becomes the default tag; a hidden activity queues the request, visible ones show
     * it at once.
     */
    public void showDialogFragment(DialogFragment fragment, String tag) {
        if (tag == null) {
            tag = DEFAULT_TAG_DIALOG_FRAGMENT;
        }

        if (mVisible) {
            internalShowDialog(fragment, tag);
        } else {
            Message msg = new Message();
            msg.obj = new DialogRequest(fragment, tag);
            msg.what = SHOW_DIALOG_FRAGMENT;
            mRunWhenVisibleMessages.add(msg);
        }
    }

    /**
     * Uses the fragment's own tag, so duplicate-tag checks apply to it.
     */
    public void showDialogFragment(EvernoteDialogFragment fragment) {
        showDialogFragment(fragment, fragment.getDialogTag());
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each intent gets the current account before the batch starts.
        for (Intent intent : intents) {
            mAccountProviderPlugin.attachAccount(intent);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        CrashLog.logStartActivity(getGAName(), intent);
        try {
            // Extras are unpacked with this activity's class loader so app-defined parcelables
            // resolve.
            intent.setExtrasClassLoader(this.getClass().getClassLoader());

            // When the mock reorder extra is set, live instances of the target class are finished,
            // then the extra and FLAG_ACTIVITY_REORDER_TO_FRONT are removed so a fresh instance
            // starts; a failure to find or finish them is logged and the launch still proceeds.
            if (intent.getBooleanExtra(PromotionsProducer.MOCK_REORDER_TO_FRONT, false)) {
                try {
                    Class<? extends Activity> activityClass =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    Set<Activity> activities = ActivityUtils.getActivitiesForClass(activityClass);
                    for (Activity activity : activities) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    LOGGER.error("startActivity(): unable to finish the other activities", e);
                }

                intent.removeExtra(PromotionsProducer.MOCK_REORDER_TO_FRONT);
                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            super.startActivity(intent);
        } catch (Exception e) {
            LOGGER.error("Error launching activity: ", e);
            ToastUtils.show(R.string.no_activity_found, 1, 0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        CrashLog.logStartActivity(getGAName(), intent);

        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LOGGER.error("Error launching activity: ", e);
            ToastUtils.show(R.string.no_activity_found, 1, 0);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(
        Intent intent, int requestCode, @Nullable Bundle options) {
        // Attaches the account; this overload has no catch, so launch exceptions propagate to the
        // caller.
        mAccountProviderPlugin.attachAccount(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(
        Activity child, Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccount(intent);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(
        Fragment fragment, Intent intent, int requestCode) {
        try {
            // Launch failures from fragments are turned into a toast.
            super.startActivityFromFragment(fragment, intent, requestCode);
        } catch (Exception e) {
            LOGGER.error("Error launching activity: ", e);
            ToastUtils.show(R.string.no_activity_found, 1, 0);
        }
    }

    @Override
    public boolean startActivityIfNeeded(
        Intent intent, int requestCode, Bundle options) {
        mAccountProviderPlugin.attachAccount(intent);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        // Always true, so the account plugin delivers account changes.
        return true;
    }

    @Override
    public Activity self() {
        return this;
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 account) {
    }

    /**
     * Carries a fragment and its tag in Message.obj until onStart replays the show.
     */
    private static class DialogRequest {

        public DialogFragment fragment;
        public String tag;

        public DialogRequest(DialogFragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }
    }

    /**
     * Must give the same answer throughout the lifecycle, because onCreate creates mPinLockHandler
     * only when true and onStart and onStop use it unchecked.
     */
    public abstract boolean isPinLockable();

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false so the click counts as not handled here.
        return false;
    }

    @Deprecated
    @Override
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    @UiThread
    public void betterRemoveAllDialogs(int id) {
        try {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                throw new Exception("betterRemoveAllDialogs: Must be called from UI Thread");
            }

            ArrayList<Integer> arraySharedGroupIds = new ArrayList<>();
            if (!mDialogsShowing.isEmpty()) {
                Set<Integer> existKeys = mDialogsShowing.keySet();
                for (int existId: existKeys) {
                    if (SharingUtilsKt.isSameGroup(existId, id)) {
                        arraySharedGroupIds.add(existId);
                    }
                }
            }
            for (int existId: arraySharedGroupIds) {
                removeDialogInternal(existId);
            }
        } catch (final Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Accepts the drag when a clip description with at least one MIME type is present; plain text
     * only adds a log line.
     */
    protected boolean handleDragEntered(View v, DragEvent event) {
        LOGGER.debug("event = " + event.toString(), null);

        ClipDescription clipDescription = event.getClipDescription();
        if (clipDescription == null) {
            return false;
        }

        int count = clipDescription.getMimeTypeCount();
        if (count <= 0) {
            return false;
        }
        if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            LOGGER.debug("this = " + this, null);
        }
        return true;
    }

    /**
     * On Android N and later, items with empty text become URIs and the rest text, with listObj
     * keeping both in original order; for example a content URI plus "hello" gives listUri [uri],
     * listText ["hello"], listObj [uri, "hello"]. Below N every drop returns false.
     */
    protected boolean handleDragDrop(View v, DragEvent event) {
        LOGGER.debug("event = " + event.toString(), null);
        ClipData clipData = event.getClipData();
        if (clipData == null) {
            return false;
        }
        if (clipData.getItemCount() == 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Stored in the field so the controller callbacks or onDestroy can release it later.
            dropPermissions = requestDragAndDropPermissions(event);
            ClipDescription clipDescription = event.getClipDescription();
            // The label match ignores case, and String.valueOf turns a null label into text, so no
            // null check is needed.
            boolean fromHonorCollectApp = (clipDescription != null) && ("collect_label".equalsIgnoreCase(String.valueOf(clipDescription.getLabel())));
            ArrayList<Uri> listUri = new ArrayList<>();
            ArrayList<String> listText = new ArrayList<>();
            ArrayList<Object> listObj = new ArrayList<>();

            LOGGER.debug("fromHonorCollectApp=" + fromHonorCollectApp, null);

            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                CharSequence csq = item.getText();

                // An item with neither text nor URI adds nothing to the lists.
                if (TextUtils.isEmpty(csq)) {
                    Uri uri = item.getUri();
                    if (uri != null) {
                        listUri.add(uri);
                        listObj.add(uri);

                        Context context = Evernote.getAppContext();
                        int pid = Process.myPid();
                        int uid = Process.myUid();
                        // The permission status is only logged and does not gate use of the URI.
                        int permissionStatus = context.checkUriPermission(uri, pid, uid, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        LOGGER.debug("uri = " + item.getUri().toString() + ",permissionStatus=" + permissionStatus, null);
                    }
                } else {
                    listText.add(csq.toString());
                    listObj.add(csq.toString());
                    LOGGER.debug("text = " + csq, null);
                }

                // Null text maps to an empty string, which is never a network URL.
                boolean isNetworkUrl = URLUtil.isNetworkUrl(csq == null ? "" : csq.toString());
                LOGGER.debug("isNetworkUrl = " + isNetworkUrl, null);

                // a dragged web link is handed to the clipper instead
                if (!fromHonorCollectApp && isNetworkUrl) {
                    Intent intent = new Intent(this, ClipActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, csq);
                    startActivity(intent);
                    listUri.clear();
                    listText.clear();
                    break;
                }
            }

            // Empty when nothing was collected or a URL was handed off; then the MainActivity
            // branch is skipped.
            boolean isDragClipEmpty = listText.isEmpty() && listUri.isEmpty();

            if (this instanceof MainActivity && !isDragClipEmpty) {
                if (fromHonorCollectApp) {
                    HCController hcController = HCController.INSTANCE;
                    // The drop permissions are released in the callback once the controller
                    // reports back.
                    hcController.startDragDrop(listObj, result -> {
                        if (dropPermissions != null) {
                            dropPermissions.release();
                        }
                        return null;
                    });
                } else {
                    DragDropController.INSTANCE.saveNote(listUri, listText, result -> {
                        if (dropPermissions != null) {
                            dropPermissions.release();
                        }
                        return null;
                    });
                }
            }

            // The library screen relaunches itself with the dropped URIs under the extra key
            // exactly as spelled.
            if (!listUri.isEmpty() && this instanceof LibraryActivity) {
                Intent intent = new Intent();
                intent.setClass(this, LibraryActivity.class);
                intent.putParcelableArrayListExtra("INTENT_URI_LISGT_KEY", listUri);
                startActivity(intent);
            }
            // True for any drop with items on N and later, even when no branch used them.
            return true;
        }
        return false;
    }

    /**
     * Holds the permissions of the latest drop; each new drop overwrites it.
     */
    protected DragAndDropPermissions dropPermissions = null;

    /**
     * The unchecked cast is erased, so the original Throwable is thrown unchanged without being
     * declared; the RuntimeException return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
