package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.payment.GiftIconUtils;
import com.evernote.share.ShareHelper;
import com.evernote.task.util.AndroidUtils;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.landing.AuthLaunchUtils;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.ui.SecurityPreferenceFragment;
import com.evernote.ui.widget.DarkModePreferenceFragment;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.HomeRecommendBannerPreferenceFragment;
import com.evernote.ui.widget.MaxWidthFrameLayout;
import com.evernote.ui.widget.PrivacyPreferenceFragment;
import com.evernote.ui.widget.RedesignPricingTierView;
import com.evernote.ui.widget.UserEducationPreferenceFragment;
import com.evernote.ui.widget.VersionReviewPreferenceFragment;
import com.evernote.util.AccountUtils;
import com.evernote.util.ColorUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.FeatureGate;
import com.evernote.util.SendLogTask;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import com.obnevio.ai.AiFeatureGate;
import com.obnevio.discoveryinxiang.util.UserInfoManager;
import com.obnevio.login.LoginHelper;
import com.obnevio.login.ctdid.CtdidLoginManager;
import com.obnevio.membership.MembershipMarker;
import com.obnevio.membership.MembershipManager2;
import com.obnevio.membership.model.MembershipType;
import com.obnevio.mine.adapter.GiftIconAdapter;
import com.obnevio.paywall.dialog.AiPackPayWallContainerActivity;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WeChatSession;
import com.obnevio.wxapi.WechatLoginHelper;
import app.config2.ConfigManager;
import app.ext.ContextExtKt;
import app.image.ServiceLevel;
import logging2.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Registers itself with MembershipManager2 as the membership listener in onCreate, and as a global
 * layout listener on the content view in onResume; the other interfaces are met by the small
 * overrides further down.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity implements ActivityHost, ViewTreeObserver.OnGlobalLayoutListener, MembershipMarker, WeChatSession {
    protected static final Logger2 LOG = Logger2.forClass(EvernotePreferenceActivity.class);

    /**
     * Pricing tier view inside the invisible top container inflated in onCreate. The scroll
     * listener reads its on-screen top once, as the baseline for header progress.
     */
    protected ViewGroup pricingTierView;

    /**
     * The window's android.R.id.content view. fakeHeaderView is appended to it, and the global
     * layout listener is registered on it.
     */
    private View contentView;
    /**
     * Row-shaped view titled with the account info string, kept in the content view only so it
     * gets measured. Its laid-out width is the header width onGlobalLayout uses to split the
     * panes, so it keeps taking space even when it is made INVISIBLE.
     */
    private View fakeHeaderView;
    protected View profilePicContainer;
    protected ViewGroup profileContainer;
    protected TextView userNameView;
    protected TextView descriptionView;
    protected TextView titleView;
    /**
     * Avatar in the profile header; onActivityResult resets and reloads it when request code 1
     * returns.
     */
    private AvatarImageView avatarView;
    /**
     * Set from two places: HeaderAdapter.getView when it inflates a type 3 row, and the scroll
     * listener when it looks the row up again. Its on-screen top feeds the header progress when no
     * scroll offset is used.
     */
    protected RelativeLayout pricingTierLayout;
    protected View spacerView; // Used to push up the header during collapse animation
    private View profilePicBusinessIcon;
    private LayoutInflater layoutInflater;

    /**
     * Set only by setCurrentFragment. The WeChat binding result in onActivityResult and the unbind
     * dialogs 9 and 15 read it and call into it only when it is an AccountInfoPreferenceFragment.
     */
    private EvernotePreferenceFragment currentPreferenceFragment;

    /**
     * Pixel size that pulls the pricing area up when the account shows no pricing tier: a negative
     * top margin on pricingTopContainer in applyThemeColors, and a reduced top padding on the type
     * 3 row in HeaderAdapter.
     */
    protected int profileSpacingAdjustment;
    /**
     * Copy of the insets applied last time, so the toolbar height can have its previous top inset
     * subtracted before the new one is added.
     */
    protected WindowInsets lastInsets;

    /**
     * Holds whichever of progress dialogs 902 or 8 was created most recently; onDestroy cancels
     * it.
     */
    public ProgressDialog progressDialog = null;

    // Set once the activity has been destroyed
    protected boolean exited = false;

    /**
     * Zero means not computed yet. onGlobalLayout sets it once to half the list container's left
     * margin, before that margin is zeroed.
     */
    private int listSidePadding = 0;

    // Container for fragments - needed to adjust width to change relative width of the left and right side of screen in two pane mode
    protected ViewGroup prefsContainer = null;
    /**
     * Parent of the ListView. onCreate empties it and refills it with the rebuilt header container
     * and, in two-pane mode, the toolbar.
     */
    private ViewGroup listContainer;

    // Starting text colors of the user name and description
    protected int activeTextColor;
    protected int descriptionTextColor;
    /**
     * Theme colorPrimary, read in applyThemeColors and painted on the toolbar and on the spacer so
     * the sliding spacer matches the toolbar.
     */
    private int primaryColor;

    /**
     * Created in onCreate on the main thread; onStart posts the row-check through it.
     */
    private Handler handler;
    protected View shadowView;
    /**
     * Always this activity; used as the context for views, dialogs and intents built inside
     * anonymous listeners.
     */
    protected Activity activity;

    private View divider; // Divider between the left and right panes
    /**
     * Callers set this before showDialog(4), 13 or 14. Those dialogs read it only when created,
     * and every button or cancel path clears it and removes the dialog so the next show is rebuilt
     * with a fresh message.
     */
    protected String dialogErrorMessage; // used for all dialogs that need errors strings to display
    /**
     * Inflated copy of the pricing top container placed invisibly at the top of the rebuilt header
     * container. The spacer is aligned to its pricing container, and applyThemeColors changes its
     * top margin.
     */
    private ViewGroup pricingTopContainer;
    /**
     * Set in onGlobalLayout to the summed row height minus the list height. A value of zero or
     * less means the list cannot scroll, so the header progress stays 0.
     */
    protected float scrollThreshold;

    /**
     * Static, so every instance sees the value set by the most recent onCreate. It selects the
     * tablet theme, toolbar rules, paddings and how header clicks navigate.
     */
    public static boolean singlePane;  // Whether the activity only has one pane

    private int smallPadding;      // Top list padding in two pane mode
    private int largePadding;      // Top list padding in single pane mode

    /**
     * Looked up in onCreate. If the lookup fails, the scroll listener is never installed, so the
     * header does not animate.
     */
    protected Method computeScrollOffsetMethod; // Used to measure the list's vertical scroll offset

    /**
     * Runs the log upload started from dialog 7. onRetainNonConfigurationInstance hands it to the
     * next instance across a configuration change, and onCreate reattaches it there.
     */
    private SendLogTask sendLogTask;

    /**
     * Fully qualified class name of the fragment being shown, or null when only the header list is
     * shown. It comes from the intent extra, from the notification-preferences category, or, in
     * two-pane mode, from saved state.
     */
    private String currentFragment; // Currently showing fragment

    /*
     * Listens for scroll events to configure the animation on the top header card and user name.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Makes the shadow change only once when fadeAlpha reaches 0, rather than on every scroll
        // event.
        private boolean headerAlphaApplied = false; // Whether the alpha is applied
        private int textAlpha; // Alpha applied to the user name and description
        private float fadeAlpha; // Alpha applied to the header items when fading out
        // Stays at -1 until the first onScroll call records the baseline. If pricingTierView is
        // null, the recorded top is -1 again, so every call keeps returning at the baseline step.
        private int initialListTop = -1; // Top distance of the list before scrolling
        private int pricingTopOffset, titleTop, subtitleTop; // Distances used to translate the header views
        private float headerProgress, inverseProgress;
        // Spacer height taken at the baseline call and reused for the spacer translation
        // afterwards.
        private int headerHeight = -1; // Height of the actual header section fo the collapsed animation

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            try {
                // The pricing row is looked up again whenever the list is at its top, because
                // HeaderAdapter inflates a new row view each time it draws it. The account info is
                // pushed into each newly found view.
                if (pricingTierLayout == null || firstVisibleItem == 0) {
                    pricingTierLayout = (RelativeLayout) view.findViewById(R.id.new_pricing_tier_view);
                    if (pricingTierLayout != null) {
                        ((RedesignPricingTierView) pricingTierLayout).setAccountInfo(getAccount().getAccountInfo());
                    }
                }

                // Get distance to translate the views to
                pricingTopOffset = (int) (4.5 * profilePicContainer.getTop());
                // Translation distances are taken from the views' current tops on each call, so
                // layout changes after rotation or inset updates are picked up.
                titleTop = userNameView.getTop();
                subtitleTop = descriptionView.getTop();

                // Get the top of the view in the list
                if (initialListTop <= 0) {
                    // First usable call: it stores the pricing view's screen top and the spacer
                    // height, then returns without animating anything.
                    int top = -1;
                    if (pricingTierView != null) {
                        int[] locT = new int[2];
                        pricingTierView.getLocationOnScreen(locT);
                        top = locT[1];
                    }
                    initialListTop = top;
                    headerHeight = spacerView.getHeight();
                    return;
                }

                // Get the top of the pricing tier view
                int top = -1;
                // Current screen top of the live pricing row. If the row has not been found, it
                // stays -1.
                if (pricingTierLayout != null) {
                    int[] locT = new int[2];
                    pricingTierLayout.getLocationOnScreen(locT);
                    top = locT[1];
                }

                // Calculate header progress either by measuring the list scroll offset or listTop vs initial listTop
                if (scrollThreshold <= 0) {
                    // Content that fits without scrolling never collapses the header.
                    headerProgress = 0;
                } else if (initialListTop > scrollThreshold) {
                    // Progress comes from the list's real scroll offset, read through the
                    // reflected method. For example, with a threshold of 400, scrollY 100 gives
                    // 0.25, and scrollY 500 gives 1.
                    final int scrollY = (int) computeScrollOffsetMethod.invoke(view);
                    if (scrollY > scrollThreshold) {
                        headerProgress = 1;
                    } else {
                        headerProgress = (float) scrollY / scrollThreshold;
                        if (headerProgress > 1) {
                            headerProgress = 1;
                        }
                    }
                } else  {
                    // Otherwise progress is how far the pricing row has risen from its baseline.
                    // For example, a baseline of 300 and a current top of 150 give 0.5. A top of
                    // -1 gives a value just above 1, which the clamp below brings back to 1.
                    headerProgress = 1 - ((float) top / initialListTop);
                }
                inverseProgress = 1 - headerProgress;

                // While scrolling, the profile block is hidden and the spacer takes over as the
                // sliding header background.
                profileContainer.setVisibility(View.GONE);
                spacerView.setVisibility(View.VISIBLE);

                // Clamp the progress values to prevent overflow
                headerProgress =  clamp01(headerProgress);
                inverseProgress = clamp01(inverseProgress);

                // The multipliers set each view's speed relative to the others. At progress 0.5
                // with headerHeight 200, the spacer moves up 0.5 × 200 × 3.1 = 310 px, and a title
                // at top 40 moves up 0.5 × 40 × 2 = 40 px.
                final float HEADER_TRANSLATION_MULTIPLIER = 3.1f;
                final float TITLE_TRANSLATION_MULTIPLIER = 2f;
                final float ALPHA_MULTIPLIER = 2.7f;
                final float TEXT_COLOR_MULTIPLIER = 2.8f;

                // Apply the translation, multiply by greater amounts to change the
                // speed of the animations relative to each other
                spacerView.setTranslationY((int) (-headerProgress * headerHeight * HEADER_TRANSLATION_MULTIPLIER));
                profilePicContainer.setTranslationY((int) (-headerProgress * pricingTopOffset));
                userNameView.setTranslationY((int) (-headerProgress * titleTop * TITLE_TRANSLATION_MULTIPLIER));
                descriptionView.setTranslationY((int) (-headerProgress * subtitleTop * TITLE_TRANSLATION_MULTIPLIER));

                // Fade out the logo and pricing tier view
                fadeAlpha = clamp01(1 - (headerProgress * ALPHA_MULTIPLIER));
                // Logo scale and alpha follow fadeAlpha. Progress 0.2 gives 1 − 0.54 = 0.46, and
                // any progress from about 0.37 (1/2.7) upward gives 0, so the logo is gone well
                // before the header is fully collapsed.
                profilePicContainer.setScaleX(fadeAlpha);
                profilePicContainer.setScaleY(fadeAlpha);
                profilePicContainer.setAlpha(fadeAlpha);

                // Fade the username and description from their colors to grey
                textAlpha = (int) ShareHelper.scaleDelta(headerProgress, TEXT_COLOR_MULTIPLIER, 1, 255);
                // The computed alpha is clamped to 0..255 before it is packed into a color.
                textAlpha = textAlpha < 0 ? 0 : textAlpha > 255 ? 255 : textAlpha;
                // Only the alpha changes; the red, green and blue parts come from the colors saved
                // in applyThemeColors, so the text can fade back to its starting color.
                userNameView.setTextColor(Color.argb(textAlpha,
                        Color.red(activeTextColor),
                        Color.green(activeTextColor),
                        Color.blue(activeTextColor)));
                descriptionView.setTextColor(Color.argb(textAlpha,
                        Color.red(descriptionTextColor),
                        Color.green(descriptionTextColor),
                        Color.blue(descriptionTextColor)));

                // Apply alpha to the shadow beneath the toolbar
                if (fadeAlpha == 0 && !headerAlphaApplied) {
                    // The toolbar shadow appears once the logo has fully faded, and it is hidden
                    // again as soon as the logo shows.
                    shadowView.setAlpha(1);
                    headerAlphaApplied = true;
                } else if (fadeAlpha != 0 && shadowView.getAlpha() != 0) {
                    shadowView.setAlpha(0);
                    headerAlphaApplied = false;
                }

                if (getAccount().getAccountInfo().showsPricingTier()) {
                    titleView.setAlpha(1);
                } else {
                    titleView.setAlpha(1);
                }
            } catch (Exception e) {
                // Method.invoke throws checked reflection exceptions. Those, and any runtime
                // failure, are logged and swallowed, which skips the rest of that frame's updates.
                LOG.error("Error in onScroll()", e);
            }
        }
    };

    /**
     * Applies a card background to a preference row based on its position
     *
     * @param context   Context
     * @param view      View to apply background to
     * @param position  Position of the view in the list
     * @param itemCount Number of items in the list
     * @return The view with appropriate background
     */
    public static View applyCardBackground(final Context context, final View view, final int position, final int itemCount) {
        Resources res = context.getResources();
        // Rows with position -1, or lists with no items, are returned unchanged. For three rows,
        // position 0 gets the top card, 1 the bordered middle and 2 the bottom card with extra
        // bottom padding; a lone row gets the single card.
        if (position != -1 && itemCount > 0) {
            // Special case - a single row
            if (position == 0 && itemCount == 1) {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_single);
            } else if (position == 0) {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            } else if (position == itemCount - 1) {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_bottom);
                int pad = (int) res.getDimension(R.dimen.pref_last_card_bottom_padding);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), pad);
            } else {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_borders);
            }
        }
        return view;
    }

    /**
     * Undoes the scroll animation's toolbar state: it hides the profile block, makes the title
     * opaque and, in single-pane mode, repaints the toolbar in the primary color. Navigation paths
     * call it after changing pages.
     */
    private void resetToolbar() {
        profileContainer.setVisibility(View.GONE);
        if (titleView != null) {
            titleView.setAlpha(1);
        }
        if (singlePane) {
            if (mToolBar != null) {
                mToolBar.setBackgroundColor(primaryColor);
            }
        }
        ViewCompat.setElevation(mToolBar, 0);
    }

    /**
     * Disables a preference, unchecking it if it is a checkbox
     */
    public static void disablePreference(final Preference pref) {
        // A checkbox is also unchecked, so a disabled option never shows as on.
        if (pref instanceof CheckBoxPreference) {
            CheckBoxPreference cb_pref = (CheckBoxPreference) pref;
            cb_pref.setEnabled(false);
            cb_pref.setChecked(false);
        } else {
            pref.setEnabled(false);
        }
    }

    /**
     * Each main settings page has a undefined text character in a special font to display an
     * icon. Return the appropriate character or null if the pref is not found
     *
     * @param context  App context for reading strings
     * @param prefName Name of the preference
     * @return The value to set as the text in the TextView or EvernoteTextView
     */
    public static String getPuckIconText(final Context context, final String prefName) {
        // Sentinel meaning no match. A null or empty name, or one that matches none of the
        // localized titles, returns null.
        int resID = -1;

        if (!TextUtils.isEmpty(prefName)) {
            // The name is compared against localized strings, so it must be the display title, not
            // a key. For example, a name equal to getString(R.string.sync) returns the puck_sync
            // string, and the user education title maps to puck_location.
            if (prefName.equals(context.getString(R.string.account_info))) {
                resID = R.string.puck_user;
            } else if (prefName.equals(context.getString(R.string.activate_code))) {
                resID = R.string.puck_ticket;
            } else if (prefName.equals(context.getString(R.string.sign_out))) {
                resID = R.string.puck_x;
            } else if (prefName.equals(context.getString(R.string.camera))) {
                resID = R.string.puck_camera;
            } else if (prefName.equals(context.getString(R.string.notebooks))) {
                resID = R.string.puck_notebook;
            } else if (prefName.equals(context.getString(R.string.notes))) {
                resID = R.string.puck_note;
            } else if (prefName.equals(context.getString(R.string.sync))) {
                resID = R.string.puck_sync;
            } else if (prefName.equals(context.getString(R.string.search_and_storage))) {
                resID = R.string.puck_search;
            } else if (prefName.equals(context.getString(R.string.support))) {
                resID = R.string.puck_support;
            } else if (prefName.equals(context.getString(R.string.legal))) {
                resID = R.string.puck_legal;
            } else if (prefName.equals(context.getString(R.string.work_chat))) {
                resID = R.string.puck_work_chat;
            } else if (prefName.equals(context.getString(R.string.context))) {
                resID = R.string.puck_context;
            } else if (prefName.equals(context.getString(R.string.pref_user_education))) {
                resID = R.string.puck_location;
            } else if (prefName.equals(context.getString(R.string.reminders_and_notifications))) {
                resID = R.string.puck_notifications;
            } else if (prefName.equals(context.getString(R.string.navigation_drawer))) {
                resID = R.string.puck_drawer;
            }
            else if (prefName.equals(context.getString(R.string.connected_accounts))) {
                resID = R.string.puck_skittles_plus;
            }
        }
        if (resID == -1) {
            return null;
        } else {
            return context.getString(resID);
        }
    }

    /**
     * Retrieves theme colors and sets them to the toolbar and relevant views. Also adjusts
     * the header spacing and the window insets handling
     */
    private void applyThemeColors() {
        getAccount().getAccountInfo().getServiceLevel();
        // Colors
        primaryColor = ContextExtKt.getThemeColor(activity, R.attr.colorPrimary);
        ContextExtKt.getThemeColor(activity, R.attr.colorPrimaryDark);

        // Set primary color on toolbar
        mToolBar.setBackgroundColor(primaryColor);

        // Elevation stays 0. The separate shadowView under the toolbar is faded in by the scroll
        // listener instead.
        ViewCompat.setElevation(mToolBar, 0);

        // Save the starting text color so we can fade back to it
        activeTextColor = userNameView.getCurrentTextColor();
        descriptionTextColor = descriptionView.getCurrentTextColor();

        // Adjust spacing depending on whether the pricing tier is shown
        if (getAccount().getAccountInfo().showsPricingTier()) {
            ((ViewGroup.MarginLayoutParams) pricingTopContainer.getLayoutParams()).topMargin = 0;

        } else {
            ((ViewGroup.MarginLayoutParams) pricingTopContainer.getLayoutParams()).topMargin = -profileSpacingAdjustment;
        }

        // The spacer is painted in the toolbar color, so as it slides up during collapse it reads
        // as part of the toolbar.
        spacerView.setBackgroundColor(primaryColor);

        // The listener uses the WindowInsets API, so it is attached only when this check passes;
        // otherwise no inset handling is installed.
        if (CrashReporter.isLollipopOrLater()) {
            findViewById(R.id.inset_relative_layout).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    try {
                        // The profile block is pushed below the status bar by the top system
                        // inset.
                        if (profileContainer != null) {
                            ((RelativeLayout.LayoutParams) profileContainer.getLayoutParams()).topMargin
                                    = windowInsets.getSystemWindowInsetTop();
                        }
                        if (mToolBar != null) {
                            mToolBar.setPaddingRelative(0, windowInsets.getSystemWindowInsetTop(), 0, 0);
                            // The earlier inset is removed before the new one is added, so
                            // repeated dispatches do not grow the toolbar. For example, a 56 px
                            // toolbar with a 24 px inset becomes 80, and a second 24 px dispatch
                            // gives 80 − 24 + 24 = 80.
                            if (lastInsets != null) {
                                mToolBar.getLayoutParams().height -= lastInsets.getSystemWindowInsetTop();
                            }
                            mToolBar.getLayoutParams().height += windowInsets.getSystemWindowInsetTop();
                        }
                        // The fragment pane also starts below the status bar.
                        if (prefsContainer != null) {
                            prefsContainer.setPaddingRelative(0, windowInsets.getSystemWindowInsetTop(), 0, 0);
                        }
                        // A copy is kept so the next dispatch knows how much to subtract.
                        lastInsets = new WindowInsets(windowInsets);
                        // The side and bottom insets are taken up as padding on the root view,
                        // which keeps content away from navigation bars.
                        getWindow().getDecorView().getRootView().setPaddingRelative(windowInsets.getSystemWindowInsetLeft(), 0,
                                windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                        // The consumed insets are returned, so descendants do not apply the system
                        // window insets a second time.
                        windowInsets = windowInsets.consumeSystemWindowInsets();
                    } catch (Throwable t) {
                        LOG.error("EvernotePreferenceActivity:onApplyWindowInsets() crashed", t);
                        CrashReporter.reportException(new Exception("EvernotePreferenceActivity:onApplyWindowInsets() crashed"));
                    }
                    return windowInsets;
                }
            });
        }

        // Makes PreferenceActivity call onBuildHeaders again, so header filtering reflects the
        // current account and config state.
        this.invalidateHeaders();
    }

    /**
     * Adds the correct toolbar rule depending on whether the activity is in single or two pane
     * mode to the layout params
     *
     * @param params The params to add the rule to
     */
    public void addToolbarRule(RelativeLayout.LayoutParams params) {
        // Used for the pricing container, spacer and shadow. In single-pane mode they are laid out
        // from the parent's top; in two-pane mode they sit below the toolbar.
        if (singlePane) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity self() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void hideProgress() {
        // Removes progress dialog 8, the WeChat binding progress created in onCreateDialog.
        removeDialog(8);
    }

    @Override
    public boolean isExited() {
        return exited;
    }

    // We have to override this since the parent PreferenceActivity has a
    // strict check on valid fragments that we need to bypass
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Whitelist that PreferenceActivity checks before creating any fragment by name, including
        // names that arrive in launch intents. A fragment not listed here cannot be shown, so a
        // new settings page must be added here and to setActionBarTitle.
        return AccountInfoPreferenceFragment.class.getName().equals(fragmentName)
                || TicketExchangePreferenceFragment.class.getName().equals(fragmentName)
                || BlankPreferenceFragment.class.getName().equals(fragmentName)
                || BusinessCardsPreferenceFragment.class.getName().equals(fragmentName)
                || CameraPreferenceFragment.class.getName().equals(fragmentName)
                || PromotionPreferenceFragment.class.getName().equals(fragmentName)
                || ConnectedAccountsPreferenceFragment.class.getName().equals(fragmentName)
                || ContextPreferenceFragment.class.getName().equals(fragmentName)
                || EmailPreferenceFragment.class.getName().equals(fragmentName)
                || LegalPreferenceFragment.class.getName().equals(fragmentName)
                || NotebooksPreferenceFragment.class.getName().equals(fragmentName)
                || NotesPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationsPreferenceFragment.class.getName().equals(fragmentName)
                || SearchAndStoragePreferenceFragment.class.getName().equals(fragmentName)
                || SecurityPreferenceFragment.class.getName().equals(fragmentName)
                || SupportPreferenceFragment.class.getName().equals(fragmentName)
                || SyncPreferenceFragment.class.getName().equals(fragmentName)
                || UserEducationPreferenceFragment.class.getName().equals(fragmentName)
                || DarkModePreferenceFragment.class.getName().equals(fragmentName)
                || WorkChatPreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName)
                || HelpPreferenceFragment.class.getName().equals(fragmentName)
                || HomeRecommendBannerPreferenceFragment.class.getName().equals(fragmentName)
                || VersionReviewPreferenceFragment.class.getName().equals(fragmentName)
                || PrivacyPreferenceFragment.class.getName().equals(fragmentName)
                || RecordingSettingsPreferenceFragment.class.getName().equals(fragmentName)
                ;


    }

    /**
     * Takes effect only when the activity already shows a fragment; while only the header list is
     * shown, the call is ignored.
     */
    public void setCurrentFragment(EvernotePreferenceFragment fragment) {
        if (currentFragment != null) {
            currentFragment = fragment.getClass().getName();
            currentPreferenceFragment = fragment;
            // Padding left on the fragment pane's children is cleared whenever the current page
            // changes.
            if (prefsContainer != null) {
                for (int i = 0; i < prefsContainer.getChildCount(); i++) {
                    View child = prefsContainer.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                }
            }
            setActionBarTitle();
            resetToolbar();
        }
    }

    /**
     * setListAdapter installs a HeaderAdapter, an ArrayAdapter, whenever it gets a non-null
     * adapter, so the cast holds. Refreshing makes the rows that depend on membership data draw
     * again.
     */
    public void onMembershipDataLoaded(List<MembershipType> membershipTypes) {
        LOG.debug("getLevelGiftDataListV2 onMemberShipDataLoaded() " + membershipTypes, null);
        ArrayAdapter adapter = (ArrayAdapter) getListView().getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void logOut() {
        // Sign-out runs as a queued service job that carries the account. Dialog 902 is shown here
        // and is not cancelable, so this activity does not close it.
        Intent intent = new Intent("com.obnevio.action.LOG_OUT");
        AccountUtils.accountManager().putAccountInIntent(intent, getAccount());
        EvernoteService.enqueueJob(intent);
        showDialog(902);
    }

    /**
     * Starts the correct version of the tier carousel
     */
    void startTierCarousel(ServiceLevel tier, String entrySource, String highlightedSource) {
        // Start the carousel with the given tier or use the current one by default
        ServiceLevel finalTier = tier != null ? tier : getAccount().getAccountInfo().getServiceLevel();
        // A null tier falls back to the account's current service level.
        Intent intent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(getAccount(), this, finalTier, entrySource);

        // The highlighted feature is attached through one of two helpers, chosen by whether the
        // account uses the new tier carousel.
        if (highlightedSource != null) {
            if (getAccount().getAccountInfo().isNewTierCarouselEnabled()) {
                NewTierCarouselActivity.addHighlightedFeature(intent, highlightedSource);
            } else {
                NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedSource);
            }
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

        // 4747 is the request started from dialog 903's positive button for UserSetupActivity.
        // Only an OK result signs out; any other result leaves the user signed in.
        if (requestCode == 4747 && resultCode == Activity.RESULT_OK) {
            logOut();
        } else if (requestCode == 1) {
            // Before the avatar view exists there is nothing to reload, and this return also skips
            // the Drive and super forwarding below.
            if (avatarView == null) {
                return;
            }
            avatarView.reset();
            // The avatar comes from the discovery user profile when that user is logged in and the
            // discovery homepage is enabled; otherwise it comes from the account's photo URL.
            if (UserInfoManager.isLoggedIn() && ConfigManager.getInstance().getValue("discovery_homepage_visible", false)) {
                avatarView.loadAvatar(UserInfoManager.getInstance().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
            } else {
                avatarView.loadAvatar(getAccount().getAccountInfo().getPhotoUrl(), AvatarSize.LARGE.getWidthPx());
            }
        } else if (requestCode == 3001) {
            // Whatever the result code, request 3001 ends by removing progress dialog 8.
            if (resultCode == 4002) {
                // WeChat authorization succeeded
                if (currentPreferenceFragment != null) {
                    if (currentPreferenceFragment instanceof AccountInfoPreferenceFragment) {
                        final AccountInfoPreferenceFragment fragment = (AccountInfoPreferenceFragment) currentPreferenceFragment;
                        fragment.startWechatBinding(new WechatLoginHelper(null));
                    }
                }
            }
            removeDialog(8);
        }

        // Except for the early return above, every result is also handed to GoogleDriveAuth and
        // then to the framework.
        GoogleDriveAuth.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // This must be read before super.onBackPressed pops an entry. Theme, title and toolbar are
        // restored only when no fragment transaction was on the back stack.
        boolean animateColorsAndTitle = getFragmentManager().getBackStackEntryCount() < 1;
        super.onBackPressed();
        if (animateColorsAndTitle) {
            applyThemeColors();
            setActionBarTitle();
            resetToolbar();
        }
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Support, legal, help and about pages keep only what the framework built and skip the
        // account-based headers.
        super.onBuildHeaders(target);
        // Support, legal, help and about pages show no headers
        if (TextUtils.equals(currentFragment, SupportPreferenceFragment.class.getName())
                || TextUtils.equals(currentFragment, LegalPreferenceFragment.class.getName())
                || TextUtils.equals(currentFragment, HelpPreferenceFragment.class.getName())
                || TextUtils.equals(currentFragment, AboutPreferenceFragment.class.getName())) {
            return;
        }

        // An inactive account loads no headers from the resource.
        if (getAccount().isActive()) {
            loadHeadersFromResource(R.xml.evernote_preference_headers, target);
            // Filtering goes through the iterator so headers can be removed during the walk; each
            // case keys on the header's titleRes.
            Iterator<PreferenceActivity.Header> iterator = target.iterator();

            while (iterator.hasNext()) {
                PreferenceActivity.Header header = iterator.next();

                if (header == null) {
                    continue;
                }

                boolean remove = false;
                switch (header.titleRes) {
                    // The activation code entry is kept only for accounts on the new tier
                    // carousel.
                    case R.string.activate_code:
                        if (!getAccount().getAccountInfo().isNewTierCarouselEnabled()) {
                            iterator.remove();
                        }
                        break;
                    case R.string.connected_accounts:
                        // Connected accounts require the RICH_LINKS feature for this account.
                        if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.RICH_LINKS, getAccount())) {
                            iterator.remove();
                        }
                        break;

                    case R.string.free_priviledges:
                        // When the gift icon list is empty, the gift row is dropped. HeaderAdapter
                        // builds the list again when it draws the row, and uses its size as the
                        // grid column count.
                        List list = GiftIconUtils.buildGiftIconList();
                        if (list.size() == 0) {
                            iterator.remove();
                        }
                        break;

                    case R.string.personalized_recommendation: {
                        // Shown only when remote config turns it on; the default is hidden.
                        boolean isShow = ConfigManager.getInstance().getValue("show_personalized", false);
                        if (!isShow)
                            iterator.remove();
                        break;
                    }

                    case R.string.search_and_storage:
                        // Without RICH_LINKS this header is kept but tagged "type_footer", which
                        // HeaderAdapter maps to type 2, drawn as a plain row that keeps its own
                        // bottom padding.
                        if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.RICH_LINKS, getAccount())) {
                            if (header.fragmentArguments == null) {
                                header.fragmentArguments = new Bundle();
                            }
                            header.fragmentArguments.putString("special_type", "type_footer");
                        }
                        break;

                    case R.string.pref_home_recommend_banner_title: {
                        // The banner setting disappears if config turns it off (on by default), if
                        // the user pays, or if the account is not on the new tier carousel.
                        remove = !ConfigManager.getInstance().getValue("home_recommended_banner_on_off_enable", true)
                                || getAccount().getAccountInfo().isPayingUser()
                                || !getAccount().getAccountInfo().isNewTierCarouselEnabled();
                        if (remove) {
                            iterator.remove();
                        }
                        break;
                    }

                    case R.string.txt_title_ai: {
                        // The AI header stays only outside channel review and when all AI features
                        // are enabled; in every other case it is removed.
                        if (!ConfigManager.getInstance().isUnderChannelReview() && AiFeatureGate.INSTANCE.isAiAllEnabled()) {
                            break;
                        }
                        try {
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    case R.string.promotion_entrance: {
                        // Same removal rules as the banner, but the config default is off. When
                        // the header is kept, an impression event is tracked every time headers
                        // are rebuilt.
                        remove = !ConfigManager.getInstance().getValue("promotion_user_setting", false)
                                || getAccount().getAccountInfo().isPayingUser()
                                || !getAccount().getAccountInfo().isNewTierCarouselEnabled();
                        if (remove) {
                            iterator.remove();
                        } else {
                            Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_7_top", "", null);
                        }
                        break;
                    }

                    case R.string.txt_label_version_review: {
                        // Shown only when the isPublishVerify config value is true.
                        boolean isShow = ConfigManager.getInstance().getValue("isPublishVerify", false);
                        if (!isShow)
                            iterator.remove();
                        break;
                    }
                }
            }
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        handler = new Handler();
        activity = this;
        layoutInflater = getLayoutInflater();

        // Decided before setTheme and super.onCreate, because the tablet theme must be in place
        // before the framework inflates its layout.
        singlePane = onIsHidingHeaders() || !onIsMultiPane();

        // Two pane mode uses the tablet theme
        if (!singlePane) {
            setTheme(R.style.CustomPreferencesHoloLight_Lollipop_Tablet);
        }
        
        Set<String> categories = intent.getCategories();

        // Launches with the notification-preferences category go straight to the notifications
        // page. The rewritten extra is what super.onCreate reads to open that fragment.
        if (categories != null && categories.contains("android.intent.category.NOTIFICATION_PREFERENCES")) {
            final String notificationFragmentName = NotificationsPreferenceFragment.class.getName();
            currentFragment = notificationFragmentName;
            intent.putExtra(EXTRA_SHOW_FRAGMENT, currentFragment);
            setIntent(intent);
        } else {
            currentFragment = intent.getStringExtra(EXTRA_SHOW_FRAGMENT);
        }

        if (!singlePane) {
            // In two-pane mode the saved fragment name wins over the intent. A null saved value is
            // written back too, which clears the extra and shows the header list.
            if (savedInstanceState != null) {
                currentFragment = savedInstanceState.getString("current_fragment");
            }
            intent.putExtra(EXTRA_SHOW_FRAGMENT, currentFragment);
            setIntent(intent);
        }

        super.onCreate(savedInstanceState);
        // Without an active account the activity finishes with no transition before any view
        // setup. A finish inside onCreate skips onStart and onResume.
        if (!getAccount().isActive()) {
            AuthLaunchUtils.showActiveAccountNotFoundToastIfEligible("EvernotePreferenceActivity");
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        MembershipManager2.INSTANCE.setListener(EvernotePreferenceActivity.this);

        if (!singlePane) {
            // Two-pane mode hides the framework's own title view, and also hides its LinearLayout
            // parent when that parent holds exactly two children.
            View titleView = findViewById(android.R.id.title);

            if (titleView != null) {
                titleView.setVisibility(View.GONE);

                if (titleView.getParent() instanceof LinearLayout) {
                    LinearLayout parent = (LinearLayout) titleView.getParent();

                    if (parent != null && parent.getChildCount() == 2) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Only on first creation, not after recreation, preferences are saved off the main thread;
        // failures are only logged.
        if (savedInstanceState == null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        SyncService.savePreferences(EvernoteService.getSession(getApplicationContext(), getAccount().getAccountInfo()));
                    } catch (Exception e) {
                        LOG.error("failed to write preferences from user: ", e);
                    }
                }
            }.start();
        }

        // If we were running the send log task, reattach the activity to it
        if (getLastNonConfigurationInstance() instanceof SendLogTask) {
            sendLogTask = (SendLogTask) getLastNonConfigurationInstance();
            sendLogTask.attachActivity(this);
        }
        new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2").setPriority(5);

        smallPadding = DisplayUtils.dpToPx(6);
        largePadding = DisplayUtils.dpToPx(10);

        ListView listView = getListView();

        // Rows can scroll under the list padding because clipping to padding is off, and the
        // scrollbar sits in the padding area.
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setClipToPadding(false);

        // Single pane uses the phone side padding and a 10 dp top; two-pane uses the tablet side
        // padding and a 6 dp top. Both use the same bottom padding.
        int listPadding = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
        int listBottomPadding = getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);
        int topPadding;
        if (singlePane) {
            topPadding = largePadding;
        } else {
            listPadding = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding_tablet);
            topPadding = smallPadding;
        }

        ListView list = getListView();
        list.setPadding(listPadding, topPadding, listPadding, listBottomPadding);

        // Remove extra padding on the list container
        ((ViewGroup) listView.getParent()).setPadding(0,0,0,0);

        contentView = findViewById(android.R.id.content);

        profilePicContainer = findViewById(R.id.profile_pic_container);
        profileContainer = (ViewGroup) findViewById(R.id.profile_container);
        userNameView = (TextView) findViewById(R.id.user_name);
        descriptionView = (TextView) findViewById(R.id.user_description);
        avatarView = (AvatarImageView) findViewById(R.id.profile_pic);
        ImageView avatarShadow = (ImageView) findViewById(R.id.profile_pic_shadow);

        profilePicBusinessIcon = findViewById(R.id.profile_pic_business_icon);
        // The business badge on the avatar is shown only for expired accounts.
        profilePicBusinessIcon.setVisibility(this.getAccount().isExpired() ? View.VISIBLE : View.GONE);

        titleView = (TextView) mToolBar.findViewById(R.id.title);
        titleView.setTextColor(ContextExtKt.getThemeColor(activity, R.attr.typePrimary));
        setActionBarTitle();

        profileSpacingAdjustment = getResources().getDimensionPixelOffset(R.dimen.pricing_listview_profile_spacing_adjustment);

        // Captured before the container is rebuilt below; onGlobalLayout and onResume change its
        // layout params.
        listContainer = (ViewGroup) getListView().getParent();

        // Get the fragment container through reflection so its margin and visibility can be adjusted;
        // it stays hidden while no fragment is shown
        final Class<?> preferenceActivity = PreferenceActivity.class;
        // The framework keeps the fragment pane in a private field. If reflection fails,
        // prefsContainer stays null, and the inset handler, setCurrentFragment and onGlobalLayout
        // skip their pane work.
        try {
            final Field prefsContainer = preferenceActivity.getDeclaredField("mPrefsContainer");
            prefsContainer.setAccessible(true);
            this.prefsContainer = (ViewGroup) prefsContainer.get(this);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.prefsContainer.getLayoutParams();
            params.leftMargin = 0;
            this.prefsContainer.setLayoutParams(params);
            this.prefsContainer.setVisibility(currentFragment == null ? View.GONE : View.VISIBLE);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.error("Reflection onGlobalLayout() error:", e);
        }
        // Header-list mode in a single pane gets the toolbar set up for the top-level screen.
        if (getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT) == null && singlePane) {
            ViewUtil2.setupToolbar(this, mToolBar, false);
            titleView.setAlpha(1);

        }
        // Re-add the views so we can measure and add them in the desired order and so the toolbar can be used for the header
        View listContent = listContainer.getChildAt(0);
        // The container's first two children are taken out, then put back inside
        // listHeaderContainer at indexes 2 and 3.
        View list2 = listContainer.getChildAt(1);
        listContainer.removeAllViews();

        // Children are drawn in index order: 0 pricing container, 1 spacer, 2 and 3 the original
        // list views, 4 shadow. So the list draws over the spacer, and the shadow draws over
        // everything.
        RelativeLayout listHeaderContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams headerContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listHeaderContainer.setLayoutParams(headerContainerParams);

        // Re-add the toolbar at the top of the list container
        if (!singlePane && currentFragment != null) {
            // In two-pane mode with a fragment, the toolbar moves to index 0 of the list pane,
            // leaving that container with two children, which the divider step below checks for.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            ViewUtil2.removeFromParent(mToolBar);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.bottomMargin = mToolBar.getHeight();
            listContainer.addView(mToolBar, 0, params);
        }

        // Inflated only to take up the header's layout space and give positions. It stays
        // invisible, while the real pricing card is drawn by HeaderAdapter as a list row.
        pricingTopContainer = (ViewGroup) layoutInflater.inflate(R.layout.new_settings_pricing_top_container, null);
        pricingTierView = (ViewGroup) pricingTopContainer.findViewById(R.id.new_pricing_tier_view);
        pricingTierView.setVisibility(View.VISIBLE);

            // Renamed so it does not share an id with the pricing row views the adapter inflates
            // from the same layout.
            pricingTierView.setId(R.id.fake_pricing_tier_view);
        RelativeLayout.LayoutParams paramsForPricingTop = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        addToolbarRule(paramsForPricingTop);
        pricingTopContainer.setVisibility(View.INVISIBLE);
        listHeaderContainer.addView(pricingTopContainer, 0, paramsForPricingTop);

        // The spacer's bottom follows the pricing container's bottom, minus the card background
        // margin. It stays invisible until the first scroll shows it.
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addToolbarRule(spacerParams);
        spacerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.settings_pricing_container);
        spacerParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.tier_card_background_margin);

        spacerView = new View(activity);
        spacerView.setVisibility(View.INVISIBLE);
        listHeaderContainer.addView(spacerView, 1, spacerParams);
        listHeaderContainer.addView(listContent, 2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listHeaderContainer.addView(list2, 3, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The shadow is as tall as the status bar and starts fully transparent; the scroll
        // listener reveals it when the header is collapsed.
        shadowView = new View(activity);

        RelativeLayout.LayoutParams pullLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(activity));
        addToolbarRule(pullLayoutParams);
        shadowView.setLayoutParams(pullLayoutParams);
        shadowView.setAlpha(0);

        ViewUtil2.setBackground(shadowView, getResources().getDrawable(R.drawable.material_actionbar_shadow));
        listHeaderContainer.addView(shadowView, 4, pullLayoutParams);

        listContainer.addView(listHeaderContainer);

        // The description line is shown only for expired accounts.
        userNameView.setText(getAccount().getAccountInfo().getDisplayName());
        if (getAccount().isExpired()) {
            descriptionView.setText(getAccount().getAccountInfo().getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Built like a real account-info row, with title, icons and premium badge, so its width
        // matches the header rows it stands in for when the panes are measured.
        fakeHeaderView = layoutInflater.inflate(R.layout.fake_evernote_preferences, null);
        String title = getString(R.string.account_info);

        TextView headerText = (TextView) fakeHeaderView.findViewById(R.id.title);
        headerText.setText(title);
        EvernoteTextView icon = (EvernoteTextView) fakeHeaderView.findViewById(R.id.icon);
        EvernoteTextView icon2 = (EvernoteTextView) fakeHeaderView.findViewById(R.id.icon2);
        icon.setText(getPuckIconText(activity, title));
        icon2.setText(getPuckIconText(activity, title));
        fakeHeaderView.setBackgroundResource(R.drawable.header_card_middle_states);

        ViewGroup mainTextSection = (ViewGroup) fakeHeaderView.findViewById(R.id.main_text_section);
        float badgeTextSize = getResources().getDimension(R.dimen.premium_badge_text_size);

        // The badge sits in a frame capped at one third of the screen width, so a long badge
        // cannot push the row wider.
        if (mainTextSection != null) {
            TextView badge = (TextView) layoutInflater.inflate(R.layout.premium_badge, mainTextSection, false);

            LinearLayout.LayoutParams frameParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            badge.setLayoutParams(frameParent);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeTextSize);

            MaxWidthFrameLayout maxFrameLayout = new MaxWidthFrameLayout(getApplicationContext());
            FrameLayout.LayoutParams frameLayoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int padding = getResources().getDimensionPixelOffset(R.dimen.premium_badge_left_right_margin);
            maxFrameLayout.setPadding(padding, 0, padding, 0);

            maxFrameLayout.setLayoutParams(frameLayoutparams);
            maxFrameLayout.setMaxWidth(DisplayUtils.getScreenWidth() / 3);
            maxFrameLayout.addView(badge, frameLayoutparams);
            badge.setGravity(Gravity.CENTER);

            mainTextSection.addView(maxFrameLayout);
        }

        // With no pricing tier, the minimum-width child is removed and the view is hidden, so its
        // measured width reflects only the row content.
        if (!getAccount().getAccountInfo().showsPricingTier()) {
            final View minWidthChild = fakeHeaderView.findViewById(R.id.fake_pricing_min_width);
            ViewUtil2.removeFromParent(minWidthChild);
            fakeHeaderView.setVisibility(View.INVISIBLE);
        }

        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        ((ViewGroup) contentView).addView(fakeHeaderView, params2);

        // Overscroll is turned off, so the list cannot pull past its ends.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Add a divider bar between the panes
        if (!singlePane && currentFragment != null) {
            // Runs only with exactly the toolbar and header container as children. The 1 dp
            // divider goes at index 1 of the pane row, between the two panes; any other child
            // count is reported instead.
            if (listContainer.getChildCount() != 2) {
                LOG.error("The number of children should be 2", null);
                CrashReporter.reportException(new Exception("Number of children should be 2"));
            } else {
                divider = new View(this);
                ViewGroup.MarginLayoutParams dividerParams = new ViewGroup.MarginLayoutParams(DisplayUtils.dpToPx(1),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ViewUtil2.setBackground(divider, getResources().getDrawable(R.drawable.preferences_divider));
                divider.setPadding(0, 0, 0, 0);
                ((ViewGroup) listContainer.getParent()).addView(divider, 1, dividerParams);
            }
        }

        // Get the method that can be used to measure the vertical scroll offset
        try {
            // computeVerticalScrollOffset is protected, so it is reached through reflection. The
            // scroll listener is attached only after the lookup succeeds.
            computeScrollOffsetMethod = AbsListView.class.getDeclaredMethod("computeVerticalScrollOffset");
            computeScrollOffsetMethod.setAccessible(true);
            listView.setOnScrollListener(scrollListener);
        } catch (NoSuchMethodException e) {
            Logger2.logVerbose(e);
        }

        // Starts from a known toolbar state before onResume applies the theme.
        resetToolbar();
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        switch (id) {
            // Managed dialogs are cached by id after the first create, so each case runs again
            // only after removeDialog has dropped that id.
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.authenticating));
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                return progress;
            case 902:
                // Shown by logOut and not cancelable; it stays until the activity goes away or
                // another path removes it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.signing_out));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            case 8:
                // Progress for WeChat binding. It replaces the progressDialog reference, so
                // onDestroy cancels whichever progress dialog was created last.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.wechat_bind_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            case 5:
                // Both the button and a cancel remove the dialog and clear the shared error
                // message.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(5);
                                dialogErrorMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(5);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 7:
                // The privacy policy link is built from the account's service URL and rendered as
                // HTML.
                Spanned message = Html.fromHtml(String.format(getString(R.string.privacy_policy_msg),
                        Constants.getPrivacyPolicyUrl(getAccount().getAccountInfo().getServiceUrl())));

                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_log)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(7);
                                // Confirming starts a new log upload on the thread pool; the task
                                // is stored so it can be retained across a configuration change.
                                sendLogTask = new SendLogTask(EvernotePreferenceActivity.this);
                                sendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(7);
                            }
                        })
                        .create();
                // So the users can actually click the links in the policy
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            TextView messageText = (TextView)
                                    alertDialog.findViewById(android.R.id.message);
                            if (messageText != null) {
                                messageText.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        } catch (Throwable t) {
                            LOG.error("", t);
                        }
                    }
                });
                return alertDialog;
            case 4:
                // The message is captured when the dialog is built. Removing the dialog on
                // dismissal lets the next showDialog(4) pick up a new dialogErrorMessage.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(dialogErrorMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(4);
                                dialogErrorMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(4);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 13:
                // Network error variant of the same pattern: it reads dialogErrorMessage when
                // built and clears it on dismissal.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(dialogErrorMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(13);
                                dialogErrorMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(13);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 14:
                // Generic error variant; same create, read and clear cycle as dialogs 4 and 13.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(dialogErrorMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(14);
                                dialogErrorMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(14);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 12:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // id is the final method parameter, so this removes dialog 12
                                // itself.
                                removeDialog(id);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 10:
                // Fixed message for an account already bound to WeChat; only the OK button removes
                // it.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(10);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 9:
                // Confirmation for unbinding WeChat, styled through a theme wrapper.
                ContextThemeWrapper mDialogContentThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(mDialogContentThemeWrapper)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The unbind request is sent with the account's auth token, and
                                // the result arrives in the JsonCallback.
                                new WechatLoginHelper(null).queryLoginInfo(getAccount().getAccountInfo().getAuthToken(), new JsonCallback() {
                                    @Override
                                    public void onResult(JSONObject jsonObj) {
                                        int code = jsonObj.optInt("code");
                                        // Code 412 closes the binding progress and shows the
                                        // mobile-operation failure dialog instead of refreshing.
                                        if (code == 412) {
                                            removeDialog(8);
                                            LoginHelper.showMobileOptFailDialog(activity);
                                            return;
                                        }
                                        Tracker.trackEvent("account_settings", "success_disconnecting_wechat", "", null);
                                        // Refresh the binding state shown on the account page
                                        if (currentPreferenceFragment instanceof AccountInfoPreferenceFragment) {
                                            final AccountInfoPreferenceFragment fragment = (AccountInfoPreferenceFragment) currentPreferenceFragment;
                                            fragment.refreshBindingStatus();
                                        } else {
                                            removeDialog(8);
                                        }
                                    }
                                });
                                dialogErrorMessage = null;
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining removes this dialog and any binding progress dialog.
                                removeDialog(9);
                                dialogErrorMessage = null;
                                removeDialog(8);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                removeDialog(8);
                            }
                        })
                        .create();
            case 16:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.ctdid_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // As with dialog 12, id is the parameter, so the dialog removes
                                // itself.
                                removeDialog(id);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 17:
                // Shown when the phone-identity binding is already in use; only its acknowledge
                // button removes it.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.ctdid_bind_failed)
                        .setMessage(R.string.ctdid_bind_error_bound)
                        .setPositiveButton(R.string.ctdid_i_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(id);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 15:
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(contextThemeWrapper)
                        .setTitle(R.string.ctdid_confirm_disconnect)
                        .setMessage(R.string.ctdid_unbind_dialog_message)
                        .setPositiveButton(R.string.ctdid_confirm_disconnect_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Unbind of the phone-identity login, sent through
                                // CtdidLoginManager with the account's auth token.
                                new CtdidLoginManager().unbindUser(getAccount().getAccountInfo().getAuthToken(), new JsonCallback() {
                                    @Override
                                    public void onResult(JSONObject jsonObj) {
                                        int code = jsonObj.optInt("code");
                                        // Same 412 handling as the WeChat unbind, but with the
                                        // unbind failure dialog.
                                        if (code == 412) {
                                            removeDialog(8);
                                            LoginHelper.showUnbindFailedDialog(activity);
                                            return;
                                        }
                                        // Refresh the binding state shown on the account page
                                        if (currentPreferenceFragment instanceof AccountInfoPreferenceFragment) {
                                            final AccountInfoPreferenceFragment fragment = (AccountInfoPreferenceFragment) currentPreferenceFragment;
                                            fragment.refreshBindingStatus();
                                        } else {
                                            removeDialog(8);
                                        }
                                    }
                                });
                                dialogErrorMessage = null;
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(9);
                                dialogErrorMessage = null;
                                removeDialog(8);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                removeDialog(8);
                            }
                        })
                        .create();
            case 11:
                // Tracked each time the dialog is built, which after the first show means each
                // time after OK has removed it.
                Tracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used", null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeDialog(11);
                                dialogErrorMessage = null;
                            }
                        })
                        .create();
            case 901:
                ContextThemeWrapper signOutThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(signOutThemeWrapper)
                        .setTitle(R.string.new_sign_out_title)
                        .setMessage(R.string.new_sign_out_message)
                        .setPositiveButton(R.string.new_sign_out_btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accounts that can still set a password by one click are offered
                                // dialog 903 first; otherwise sign-out starts at once.
                                Account2 account = getAccount();
                                if (account.getAccountInfo().hasOneClickSetPasswordUrl()) {
                                    // Offer to set a password before signing out
                                    showDialog(903);
                                } else {
                                    logOut();
                                }
                                // Dialog 901 is removed on both paths, so it is rebuilt the next
                                // time it is shown.
                                removeDialog(901);
                            }
                        })
                        .setNegativeButton(R.string.new_sign_out_btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(901);
                            }
                        })
                        .create();
            case 903:
                return SetPasswordDialogFragment.createPasswordDialogBuilder(this, 3,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                switch (which) {
                                    // Setting a password goes through UserSetupActivity for result
                                    // 4747; onActivityResult signs out only when it returns OK.
                                    case AlertDialog.BUTTON_POSITIVE:
                                        removeDialog(903);
                                        intent = new Intent(EvernotePreferenceActivity.this, UserSetupActivity.class);
                                        startActivityForResult(intent, 4747);
                                        break;
                                    // Skipping the password step signs out directly.
                                    case AlertDialog.BUTTON_NEGATIVE:
                                        logOut();
                                        removeDialog(903);
                                        break;
                                }
                            }
                        }).create();
            default:

                // Unknown ids fall through to the framework.
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy() {
        // Progress dialogs are cancelled before teardown, and any failure while doing so is
        // ignored.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
            // Ignored
        }

        super.onDestroy();
        // Set after super.onDestroy, so isExited reports true only once the framework teardown has
        // finished.
        exited = true;
    }

    @Override
    public void onGlobalLayout() {
        ListView list = getListView();
        // Global layout fires on every layout pass; before the list has a width there is nothing
        // to measure.
        if (list == null || list.getWidth() <= 0) {
            return;
        }

        ListAdapter adapter = list.getAdapter();
        int fullHeight = 0;
        if (adapter != null) {
            // Every row is inflated fresh through the adapter and measured unconstrained, so the
            // total is the height the whole list would need. This work runs on every layout pass.
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, list);
                itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                fullHeight += itemView.getMeasuredHeight();
            }
        }

        // For the scroll listener
        scrollThreshold = fullHeight - list.getHeight();

        // In two pane mode, size the panes based on the header width
        if (!singlePane && currentFragment != null) {
            // Organize the weights of the left and right side
            LinearLayout.LayoutParams listContainerParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
            if (prefsContainer == null) {
                return;
            }
            LinearLayout.LayoutParams prefsParams = (LinearLayout.LayoutParams) prefsContainer.getLayoutParams();

            //  Get the width of the content area, which includes the margins of the two panes
            ViewGroup contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
            contentLayout.setClipToPadding(false);
            // Width of the row holding both panes, margins included.
            final int totalWidth = ((View) prefsContainer.getParent()).getWidth();
            final int headerWidth = fakeHeaderView.getWidth();

            // Sometimes the fragment container has no size, so try again later
            if (totalWidth == 0 || headerWidth == 0) {
                return;
            }

            // Get the now available content width by subtracting the margins from the total width
            int contentWidth = totalWidth - listContainerParams.leftMargin - prefsParams.rightMargin;

            // Calculate the weight based on header bounds
            int leftWeight = (int) (( (float) headerWidth / contentWidth) * 100);
            int rightWeight = 100 - leftWeight;

            if (leftWeight >= 100 || rightWeight >= 100 || leftWeight < 35) {
                leftWeight = 35;
                rightWeight = 65;
            }

            // Keep track of the new width and store the new margins
            int rightWidth = (int) ((leftWeight / (float) 100) * contentWidth);

            // Use half of the original left margin as the list side padding
            if (listSidePadding == 0) {
                listSidePadding = listContainerParams.leftMargin / 2;
            }

            // reset margins
            int oldLeftMargin = listContainerParams.leftMargin;
            int leftPaneWidth = rightWidth + oldLeftMargin;
            // The original left margin is read into oldLeftMargin just above, before being
            // cleared; the list keeps some side space through listSidePadding instead.
            listContainerParams.leftMargin = 0;

            list.setPadding(listSidePadding, list.getPaddingTop(), listSidePadding, list.getPaddingBottom());

            prefsParams.rightMargin = 0;

            // Reset the the profile view and user name sizes
            ViewGroup.MarginLayoutParams profileParams = (ViewGroup.MarginLayoutParams) profileContainer.getLayoutParams();
            profileParams.width = leftPaneWidth;
            // The margin was just set to 0, so the profile block starts at the pane edge.
            profileParams.leftMargin = listContainerParams.leftMargin;
            profileContainer.setLayoutParams(profileParams);
            // Match the toolbar width as well
            ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            // The toolbar and spacer take the same width as the profile block, so the header
            // animates across the left pane only.
            toolbarParams.width = leftPaneWidth;
            mToolBar.setLayoutParams(toolbarParams);
            // Resize the spacer as well
            ViewGroup.MarginLayoutParams spacerParams = (ViewGroup.MarginLayoutParams) spacerView.getLayoutParams();
            spacerParams.width = leftPaneWidth;
            spacerView.setLayoutParams(spacerParams);

            // Set weight using the calculated values
            listContainerParams.weight = leftWeight;
            // Weights add up to 100, so the two panes split the row in the computed proportion.
            prefsParams.weight = rightWeight;

            listContainerParams.rightMargin = 0;
            prefsParams.leftMargin = 0;

            LOG.debug("leftWeight:" + leftWeight + " rightWeight:" + rightWeight +
                    " widths:" + headerWidth + "/" + contentWidth + "leftMargin:" + listContainerParams.leftMargin, null);
            ViewUtil2.requestLayout(contentView);
        }
    }



    @Override
    public void onHeaderClick(PreferenceActivity.Header header, int position) {
        try {
            if (header.fragment != null) {
                // In single-pane or header-list mode, a click opens a new instance of this
                // activity showing the fragment. In two-pane mode with a fragment open, the pane
                // switches in place.
                if (singlePane || currentFragment == null) {
                    // The breadcrumb title is used when set; otherwise the header title. The short
                    // title is passed only alongside a breadcrumb title.
                    int titleRes = header.breadCrumbTitleRes != 0 ? header.breadCrumbTitleRes : header.titleRes;
                    int shortRes = header.breadCrumbTitleRes != 0 ? header.breadCrumbShortTitleRes : 0;

                    // 部分二级页面，在启动前校验权限
                    boolean goBlocked = false;
                    // The context page is gated only for new-carousel accounts. Without the
                    // CONTEXT feature they are sent to the AI pack paywall, and the settings page
                    // is not opened.
                    if (header.fragment.equals("com.evernote.ui.ContextPreferenceFragment") && AccountUtils.accountManager().getAccount().getAccountInfo().isNewTierCarouselEnabled()) {
                        if (!AccountUtils.features().canUseFeature(Evernote.getAppContext(), FeatureGate.FeatureType.CONTEXT, AccountUtils.accountManager().getAccount())) {
                            if (!isDestroyed() && !isFinishing()) {
                                startActivity(AndroidUtils.newIntentWithExtras(EvernotePreferenceActivity.this,
                                        AiPackPayWallContainerActivity.class,
                                        new kotlin.Pair[]{new kotlin.Pair<>("event_label", "perm_context_footer_settings"),
                                                new kotlin.Pair<>("offer_code", null)}
                                ));
                            }
                            // Runs whether or not the paywall was started, to suppress the
                            // transition animation.
                            overridePendingTransition(0, 0);
                            goBlocked = true;
                        }
                        if (goBlocked) {
                            return;
                        }
                    }
                    startActivity(onBuildStartFragmentIntent(header.fragment, header.fragmentArguments,
                            titleRes, shortRes));
                    return;
                }
                switchToHeader(header);
            }
        } catch (Throwable e) {
            // Any failure in the custom path falls back to the framework's own header handling.
            super.onHeaderClick(header, position);
        }

        // Reached after an in-place switch or the fallback; the branch that starts a new activity
        // has already returned.
        if (!singlePane) {
            setActionBarTitle();
        }

        resetToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's up arrow behaves like the back button, including its theme and title
            // restore.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Make the back button green
        Drawable back = getResources().getDrawable(R.drawable.ic_back_green);
        ColorUtil.tint(back, getResources().getColor(R.color.redesign_color_green));
        mToolBar.setNavigationIcon(back);

        // Remove the right margin of the list container
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();

        // The list pane's right margin is cleared, and only when it is non-zero, so layout is not
        // requested for nothing.
        if (listParams.rightMargin != 0) {
            listParams.rightMargin = 0;
            listContainer.setLayoutParams(listParams);
        }

        // Registers onGlobalLayout for pane sizing and the scroll threshold.
        ViewUtil2.addOnGlobalLayoutListener(contentView, this);

        // Theme colors are applied again on each resume; this also sets the insets listener and
        // invalidates the headers.
        applyThemeColors();
        setActionBarTitle();
        resetToolbar();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the log upload task is carried over; onCreate checks for it with instanceof.
        return sendLogTask;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate only in two-pane mode.
        outState.putString("current_fragment", currentFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker.trackPageView("/settings");
        final ListView list = getListView();

        try {
            // In two-pane mode, the header row of the fragment being shown is marked checked; the
            // loop stops at the first match.
            if (!singlePane) {
                final int childCount = list.getCount();
                for (int i = 0; i < childCount; i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof Header) {
                        final Header header = (Header) item;
                        if (TextUtils.equals(currentFragment, header.fragment)) {
                            final int position = i;
                            // Posted to the main thread so the check is applied after onStart
                            // returns.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    list.setItemChecked(position, true);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only reported; onStart still completes.
            CrashReporter.reportException(e);
        }
    }

    /**
     * Sets the action bar title.
     */
    @SuppressWarnings("deprecation")
    protected void setActionBarTitle() {
        // Does nothing until onCreate has found the toolbar title view.
        if (mToolBar == null || titleView == null) {
            return;
        }
        String title;
        int titleRes;

        // If null, just set the default title "Settings"
        if (currentFragment == null) {
            // With no fragment the title is the generic settings string.
            title = getString(R.string.settings);
        } else {
            ListView list = getListView();
            // The fragment is specified so try to get the title string
            if (list.getCount() > 0) {
                // When header rows exist, the title comes from the row whose fragment matches; if
                // none matches, it falls back to the settings string.
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof Header) {
                        Header header = (Header) item;
                        if (TextUtils.equals(currentFragment, header.fragment)) {
                            title = header.getTitle(getResources()).toString();
                            titleView.setText(title);
                            return;
                        }
                    }
                }
                title = getString(R.string.settings);
            } else {
                // When the list has no rows, the title comes from this table. The support page is
                // titled with the activity log string, and pages not listed fall back to the
                // settings string.
                if (TextUtils.equals(currentFragment, AccountInfoPreferenceFragment.class.getName())) {
                    titleRes = R.string.account_info;
                } else if (TextUtils.equals(currentFragment, TicketExchangePreferenceFragment.class.getName())) {
                    titleRes = R.string.activate_code;
                } else if (TextUtils.equals(currentFragment, CameraPreferenceFragment.class.getName())) {
                    titleRes = R.string.camera;
                } else if (TextUtils.equals(currentFragment, BusinessCardsPreferenceFragment.class.getName())) {
                    titleRes = R.string.business_card_pref_title;
                } else if (TextUtils.equals(currentFragment, NotebooksPreferenceFragment.class.getName())) {
                    titleRes = R.string.notebooks;
                } else if (TextUtils.equals(currentFragment, NotesPreferenceFragment.class.getName())) {
                    titleRes = R.string.notes;
                } else if (TextUtils.equals(currentFragment, WorkChatPreferenceFragment.class.getName())) {
                    titleRes = R.string.work_chat;
                } else if (TextUtils.equals(currentFragment, NotificationsPreferenceFragment.class.getName())) {
                    titleRes = R.string.reminders_and_notifications;
                } else if (TextUtils.equals(currentFragment, SyncPreferenceFragment.class.getName())) {
                    titleRes = R.string.sync;
                } else if (TextUtils.equals(currentFragment, PromotionPreferenceFragment.class.getName())) {
                    titleRes = R.string.promotion_entrance;
                } else if (TextUtils.equals(currentFragment, SearchAndStoragePreferenceFragment.class.getName())) {
                    titleRes = R.string.search_and_storage;
                } else if (TextUtils.equals(currentFragment, SupportPreferenceFragment.class.getName())) {
                    titleRes = R.string.activity_log;
                } else if (TextUtils.equals(currentFragment, LegalPreferenceFragment.class.getName())) {
                    titleRes = R.string.legal;
                } else if (TextUtils.equals(currentFragment, ContextPreferenceFragment.class.getName())) {
                    titleRes = R.string.context;
                } else if (TextUtils.equals(currentFragment, HomeRecommendBannerPreferenceFragment.class.getName())) {
                    titleRes = R.string.pref_home_recommend_banner_title;
                } else if (TextUtils.equals(currentFragment, UserEducationPreferenceFragment.class.getName())) {
                    titleRes = R.string.pref_user_education;
                } else if (TextUtils.equals(currentFragment, EmailPreferenceFragment.class.getName())) {
                    titleRes = R.string.pref_evernote_email_title;
                } else if (TextUtils.equals(currentFragment, AboutPreferenceFragment.class.getName())) {
                    titleRes = R.string.category_about;
                } else if (TextUtils.equals(currentFragment, HelpPreferenceFragment.class.getName())) {
                    titleRes = R.string.redesign_mine_help;
                } else if (TextUtils.equals(currentFragment, DarkModePreferenceFragment.class.getName())) {
                    titleRes = R.string.dark_mode;
                } else  if (TextUtils.equals(currentFragment, VersionReviewPreferenceFragment.class.getName())) {
                    titleRes = R.string.txt_label_version_review;
                } else if (TextUtils.equals(currentFragment, PrivacyPreferenceFragment.class.getName())) {
                    titleRes = R.string.txt_label_privacy;
                } else if (TextUtils.equals(currentFragment, RecordingSettingsPreferenceFragment.class.getName())) {
                    titleRes = R.string.everreccard_setting;
                } else {
                    titleRes = -1;
                }

                if (titleRes != -1) {
                    title = getString(titleRes);
                } else {
                    title = getString(R.string.settings);
                }
            }
        }
        titleView.setText(title);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setListAdapter(ListAdapter adapter) {
        // Whatever adapter the framework supplies, its items are copied as headers into a
        // HeaderAdapter, so every non-null adapter is replaced. Each item is cast to Header.
        if (adapter == null) {
            super.setListAdapter(null);
        } else {
            final ArrayList<PreferenceActivity.Header> headerList = new ArrayList<PreferenceActivity.Header>();
            final int adapterItemCount = adapter.getCount();
            for (int cnt = 0; cnt < adapterItemCount; cnt++) {
                headerList.add((PreferenceActivity.Header) adapter.getItem(cnt));
            }
            super.setListAdapter(new HeaderAdapter(this, headerList));
        }
    }

    /**
     * Row types: 0 category label (not clickable), 1 plain row, 2 footer row, 3 pricing tier card,
     * 4 personalized-recommendation toggle, 5 gift grid. The type is chosen by the header's
     * "special_type" argument.
     */
    private class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
        private LayoutInflater inflater;

        public HeaderAdapter(final Context context, final List<Header> headerList) {
            super(context, 0, headerList);
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Headers with no arguments, an empty tag or an unknown tag are plain rows of type 1.
         */
        int getHeaderType(final PreferenceActivity.Header header) {
            Bundle fragmentArguments = header.fragmentArguments;
            if (fragmentArguments != null) {
                String specialType = fragmentArguments.getString("special_type");
                if (!TextUtils.isEmpty(specialType)) {
                    switch (specialType) {
                        case "type_header":
                            return 0;
                        case "type_footer":
                            return 2;
                        case "type_pricing_tier":
                            return 3;
                        case "type_personalized_recommendation":
                            return 4;
                        case "type_gift":
                            return 5;
                    }
                }
            }

            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return getHeaderType(getItem(position));
        }

        @Override
        @SuppressLint("WrongViewCast")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not consulted.
            Resources res = getContext().getResources();

            // Pull the data for this row
            PreferenceActivity.Header header = getItem(position);
            int type = getHeaderType(header);
            TextView titleText = null;
            String t = null;
            // Headers without a title leave t null, so no title is set and the first-row padding
            // check does not match.
            if (header.getTitle(res) != null)
                t = header.getTitle(res).toString();

            // Make sure the user isn't null somehow
            if (EvernotePreferenceActivity.this.getAccount().getAccountInfo() == null) {
                return new View(getContext());
            }

            // Inflate the correct layout based on the type
            View ret;

            // Special case - the first item
            int listTopPadding = (int) res.getDimension(R.dimen.pref_header_first_card_top_padding);
            int defaultTopPadding = (int) res.getDimension(R.dimen.pref_header_row_top_padding);
            res.getDimension(R.dimen.pref_header_last_card_bottom_padding);

            // Convert the views depending on their header type
            if (type == 1) {
                ret = inflater.inflate(R.layout.evernote_preference_header_item, parent, false);
                titleText = (TextView) ret.findViewById(R.id.title);
                EvernoteTextView icon = (EvernoteTextView) ret.findViewById(R.id.icon);

                // Plain rows get the default padding at both top and bottom.
                ret.setPadding(ret.getPaddingLeft(), defaultTopPadding, ret.getPaddingRight(), defaultTopPadding);
            } else if (type == 0) {
                // Category label in small category-colored text; hidden when the account shows no
                // pricing tier.
                ret = inflater.inflate(R.layout.evernote_preference_header_top_item, parent, false);
                titleText = (TextView) ret.findViewById(R.id.title);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.pref_small_title));
                titleText.setTextColor(res.getColor(R.color.pref_category_text));
                if (!getAccount().getAccountInfo().showsPricingTier()) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setVisibility(View.VISIBLE);
                }
            } else if (type == 3) {
                ret = inflater.inflate(R.layout.new_settings_pricing_top_container, parent, false);
                // Updates the shared field, so the scroll listener measures this row.
                pricingTierLayout = (RelativeLayout) ret.findViewById(R.id.new_pricing_tier_view);
                pricingTierLayout.setVisibility(View.VISIBLE);
                // Pull the pricing view up when the tier cards are hidden
                if (!getAccount().getAccountInfo().showsPricingTier()) {
                    // With tier cards hidden, the row's top padding shrinks by
                    // profileSpacingAdjustment.
                    ret.setPadding(ret.getPaddingLeft(), ret.getPaddingTop() - profileSpacingAdjustment, ret.getPaddingRight(), ret.getPaddingBottom());
                }
                // A click listener on the row consumes the tap, so the ListView never delivers a
                // header click for it.
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on the pricing view itself are ignored
                    }
                });

                if (pricingTierLayout != null) {
                    // Both branches open the tier carousel for the tapped tier with the same entry
                    // source.
                    if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                        RedesignPricingTierView pricingTierView = (RedesignPricingTierView) pricingTierLayout;
                        if (pricingTierView != null) {
                            pricingTierView.setOnPricingTierViewClickListener(new RedesignPricingTierView.OnPricingTierViewClickListener() {
                                @Override
                                public void onPremiumClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                                }

                                @Override
                                public void onBasicClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.BASIC, "perm_settings_tiermap"));
                                }

                                @Override
                                public void onPlusClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PLUS, "perm_settings_tiermap"));
                                }

                                @Override
                                public void onProClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PRO, "perm_settings_tiermap"));
                                }
                            });
                        }
                    } else {
                        RedesignPricingTierView pricingTierView = (RedesignPricingTierView) pricingTierLayout;
                        if (pricingTierView != null) {
                            pricingTierView.setOnPricingTierViewClickListener(new RedesignPricingTierView.OnPricingTierViewClickListener() {
                                @Override
                                public void onPremiumClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                                }

                                @Override
                                public void onBasicClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.BASIC, "perm_settings_tiermap"));
                                }

                                @Override
                                public void onPlusClicked() {
                                    startActivity(NewTierCarouselActivity.newIntent(getAccount(), activity, true, ServiceLevel.PLUS, "perm_settings_tiermap"));
                                }

                                @Override
                                public void onProClicked() {
                                }
                            });
                        }
                    }
                }

                // Hidden tiers collapse the card container to height 0 rather than just hiding it,
                // so it takes no space.
                View cardContainer = ret.findViewById(R.id.card_container);
                if (!getAccount().getAccountInfo().showsPricingTier()) {
                    cardContainer.setVisibility(View.INVISIBLE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardContainer.getLayoutParams();
                    params.height = 0;
                    cardContainer.setLayoutParams(params);
                }

                // When the plus tier is disabled, its empty slot and divider are hidden.
                if (TiersNoPlusTest.disablePlusTier()) {
                    cardContainer.findViewById(R.id.empty_plus_view).setVisibility(View.GONE);
                    cardContainer.findViewById(R.id.plus_divider).setVisibility(View.GONE);
                }

                // Setup CTA
                TextView pricingSettingsCta = (TextView) ret.findViewById(R.id.pricing_settings_cta);
                // The call to action opens PRO for premium accounts on the new carousel, and
                // PREMIUM otherwise.
                pricingSettingsCta.setVisibility(View.VISIBLE);
                pricingSettingsCta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(NewTierCarouselActivity.newIntent(getAccount(),
                                activity, true,
                                getAccount().getAccountInfo().isNewTierCarouselEnabled()  && getAccount().getAccountInfo().isPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                    }
                });
            } else if (type == 4) {
                ret = inflater.inflate(R.layout.evernote_preference_header_personalized_recomm, parent, false);

                LinearLayout containerPersonalizedRecommendation = (LinearLayout) ret.findViewById(R.id.container_personalized_recommendation);
                final CheckBox checkBox = (CheckBox) ret.findViewById(R.id.personalized_recommendation_checkbox);
                // The checkbox state is set before its listener is attached, so the initial value
                // is not written back.
                checkBox.setChecked(AppPrefs.showPersonalizedRecommendation.getValue());
                // Tapping anywhere on the row toggles the checkbox; the change listener below then
                // stores the new value.
                containerPersonalizedRecommendation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppPrefs.showPersonalizedRecommendation.setValue(isChecked);
                    }
                });

            }  else if (type == 5) {
                ret = inflater.inflate(R.layout.layout_gift_setting, parent, false);
                RecyclerView giftIconContainer = (RecyclerView)ret.findViewById(R.id.gift_icon_rv);

                List list = GiftIconUtils.buildGiftIconList();

                // Up to five columns; with seven gifts the grid has five columns and two rows.
                // onBuildHeaders drops this row when the list was empty at build time.
                int gridCount = Math.min(5,list.size());
                GridLayoutManager manager = new GridLayoutManager(EvernotePreferenceActivity.this, gridCount );
                giftIconContainer.setLayoutManager(manager);
                GiftIconAdapter adapter = new GiftIconAdapter(list);
                giftIconContainer.setAdapter(adapter);
            } else {
                // Footer and other types keep the layout's own bottom padding and take only the
                // default top padding.
                ret = inflater.inflate(R.layout.evernote_preference_header_item, parent, false);
                titleText = (TextView) ret.findViewById(R.id.title);
                EvernoteTextView icon = (EvernoteTextView) ret.findViewById(R.id.icon);
                ret.setPadding(ret.getPaddingLeft(), defaultTopPadding, ret.getPaddingRight(), ret.getPaddingBottom());
            }


            // Set padding for the first item in both the stacked and side by side layouts
            if (TextUtils.equals(t, getString((R.string.account_info))) || TextUtils.equals(t, getString(R.string.support)))
                ret.setPadding(ret.getPaddingLeft(), listTopPadding, ret.getPaddingRight(), ret.getPaddingBottom());

            // Plain and category rows set their title here; pricing, toggle and gift rows have no
            // title view.
            if (titleText != null) {
                titleText.setText(t);
            }
            return ret;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled row by row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Category labels cannot be clicked or selected; every other type can.
            return getHeaderType(getItem(position)) != 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover types 0 through 5 returned by getHeaderType.
            return 6;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    public static float clamp01(float v) {
        // For example, -0.2 becomes 0, 1.3 becomes 1 and 0.4 stays 0.4; the scroll listener uses
        // it on progress and alpha values.
        return (v < 0) ? 0 : (v > 1) ? 1 : v;
    }


    /**
     * The search history and the recent searches are empty (HistoryPrefLoader): the row that
     * clears them has nothing to clear.
     */
    static void loadHistoryPreference(Preference historyPref) {
        // A null preference is ignored; otherwise the row is disabled and labelled empty.
        if (historyPref != null) {
            historyPref.setEnabled(false);
            historyPref.setSummary(R.string.search_history_empty);
        }
    }

    /** Fragments that asked through this activity for a permission; they get its results (see onRequestPermissionsResult). */
    private final List<android.app.Fragment> permissionCallbacks = new ArrayList<>();

    public void addPermissionCallback(android.app.Fragment fragment) {
        // Adding the same fragment twice has no effect, so it receives each result once.
        if (!permissionCallbacks.contains(fragment)) {
            permissionCallbacks.add(fragment);
        }
    }

    public void removePermissionCallback(android.app.Fragment fragment) {
        permissionCallbacks.remove(fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A fragment requests through the activity, so the result arrives here; each registered one reads it.
        for (android.app.Fragment fragment : new ArrayList<>(permissionCallbacks)) {
            // The loop walks a copy, so a fragment that unregisters itself while handling the
            // result does not disturb the iteration.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Activity that only forwards: it opens the settings activity on the notifications page and
     * finishes at once.
     */
    public static final class NotificationSettingsDelegate extends Activity {

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Intent intent = new Intent(this, EvernotePreferenceActivity.class);
            // Goes through the EXTRA_SHOW_FRAGMENT path in onCreate rather than the notification
            // category path.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName());
            startActivity(intent);
            finish();
        }
    }
}
