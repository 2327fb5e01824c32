/*
 * Runs a tier purchase screen in two stages: a landing view that advertises the paid tiers, and a
 * selection view with a pager of per-tier purchase fragments whose header and status bar take each
 * tier's color. Static builders pack the account, the offer and promo codes, a start page and a
 * bit-flag variation into the launch intent. onCreate reads these (or saved state), picks the
 * landing layout from the variation bits and wires the pager, and every onResume runs
 * refreshActivityForServiceLevel to choose a page from the account's level, the start page and any
 * highlighted feature. animateToTier collapses the landing into the selection header, page changes
 * recolor the header through pageChangeListener, and purchase requests from the fragments go to a
 * billing fragment obtained in onCreate. inSelection, currentPosition, tsdVariation and the two
 * tier color arrays are shared by all these steps, while onStart requests payment display data
 * once and subscribes to price events until onStop.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.tiers.TierFeatures;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import tsd.TsdTiming;
import tsd.TsdType;
import tsd.TsdVariation;
import app.image.ServiceLevel;
import com.evernote.payment.PaymentDisplayRequest;
import logging2.Logger2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.util.OfferTracker;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.PaymentInfoNotifier;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.ui.widget.NewPricingTierView;
import com.evernote.ui.widget.PagerContainer;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ColorUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AccountUtils;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ViewUtil2;
import device.DeviceInfo;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.abtest.ABTestId;
import com.obnevio.abtest.PlanType;
import com.obnevio.main.activity.MainActivity;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import io.reactivex.Observable;
import com.evernote.billing.prices.Price;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * Serves as its own GestureDetector listener, so flings anywhere in the window can step the pager
 * (see onFling), and as the purchase fragments' PurchaseEventListener, which passes their purchase
 * requests to the billing fragment.
 */
public class NewTierCarouselActivity extends BetterFragmentActivity implements TierPurchasingFragment.PurchaseEventListener, GestureDetector.OnGestureListener {
    public static final int TABLET_WIDTH_THRESHOLD = 540;
    /**
     * Computed once at class load from TABLET_WIDTH_THRESHOLD in dp. onCreate and
     * onConfigurationChanged compare the screen height with it, and at or below it the selection
     * header drops the logo and uses its shorter height.
     */
    public static final int tabletBreakpointPx = DisplayUtils.dpToPx(TABLET_WIDTH_THRESHOLD);
    /**
     * Debug lines guarded by this flag are written only when the app is not in offline mode.
     */
    private static final boolean debugLogging = !Evernote.isOfflineMode();
    protected static final Logger2 logger = Logger2.forClass(NewTierCarouselActivity.class);

    static {
        Evernote.getAppContext().getResources().getDimension(R.dimen.carousel_tablet_page_max_elevation);
    }

    /**
     * Supplies one TierPurchasingFragment per tier page. While the split group is enabled its
     * count matches the length of tierColors, and the page listener relies on that because it
     * indexes those arrays by page.
     */
    public class SampleAdapter extends EvernoteFragmentStatePagerAdapter {
        /**
         * Title resources in tier order. With the plus tier disabled, getPageTitle sends the
         * second page to index 2 so that it reads as premium.
         */
        int[] pageTitleResIds = {R.string.pricing_basic, R.string.pricing_plus, R.string.pricing_premium, R.string.pricing_pro};

        public SampleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // A disabled split group leaves the pager empty, and onCreate shows the combined
            // fragment instead.
            if (isSplitGroupDisabled(splitGroup)) {
                return 0;
            } else {
                // Two pages (basic, premium) when the plus tier is turned off, four (basic, plus,
                // premium, pro) otherwise.
                return TiersNoPlusTest.disablePlusTier() ? 2 : 4;
            }
        }

        @Override
        public Fragment getItem(int i) {
            ServiceLevel serviceLevel;
            if (TiersNoPlusTest.disablePlusTier()) {
                // Without the plus tier, page 0 is basic and every other page is premium.
                serviceLevel = i != 0 ? ServiceLevel.PREMIUM : ServiceLevel.BASIC;
            } else {
                switch (i) {
                    case 0:
                        serviceLevel = ServiceLevel.BASIC;
                        break;
                    case 1:
                        serviceLevel = ServiceLevel.PLUS;
                        break;
                    case 2:
                        serviceLevel = ServiceLevel.PREMIUM;
                        break;
                    // Page 3 and any higher index fall through to PRO.
                    default:
                        serviceLevel = ServiceLevel.PRO;
                        break;
                }
            }
            // determineSplitTestGroup returns 14, so this is the branch taken for any group this
            // activity computes.
            if (splitGroup == 14) {
                boolean bInSelection = true;
                if (getIntent() != null) {
                    // Reads the launch extra directly, not the inSelection field, and defaults to
                    // true, so a launch without the extra builds the fragment with its last
                    // argument false.
                    bInSelection = getIntent().getBooleanExtra(EXTRA_IN_SELECTION, true);
                }
                return TierPurchasingFragment.newSinglePurchaseFragment(getAccount(), serviceLevel, highlightedFeature, commerceOfferCode, !bInSelection);
            } else {
                // Any other group still gets a working plain fragment after the error is logged.
                logger.error("SampleAdapter/getItem - called for unneeded split test group = " + splitGroup + "; this should NOT happen!", null);
                return TierPurchasingFragment.newFragment(getAccount(), serviceLevel, highlightedFeature, commerceOfferCode);
            }
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Example without the plus tier: page 1 looks up index 2, the premium title, while
            // page 0 stays basic.
            return getString(pageTitleResIds[TiersNoPlusTest.disablePlusTier() && i != 0 ? 2 : i]);
        }
    }

    /**
     * Callback for fragments that react to forward moves of the carousel; ready is true for a jump
     * of two or more pages.
     */
    public interface TransitionListener {
        void onTransitionChanged(boolean ready);
    }

    /** Fragments hear the forward page moves of the carousel (see onPageSelected). */
    public void addTransitionListener(TransitionListener listener) {
        // Created lazily and stays null until a fragment registers; onPageSelected checks for
        // null. Listeners are never removed here.
        if (transitionListeners == null) {
            transitionListeners = new ArrayList<>();
        }
        transitionListeners.add(listener);
    }

    /** The tier tracks show unless the split group disables them or the no-tracks variant runs. */
    public boolean isTracksVisible() {
        return !isSplitGroupDisabled(splitGroup) && !TiersVisualChangesTest.showUpsellsNoTracks();
    }

    /** The SKU prices as the billing fragment reports them; nothing when billing is unavailable. */
    public Observable<Map<String, Price>> pricesObservable() {
        return billingFragment != null ? billingFragment.observePriceEvents() : Observable.empty();
    }

    /**
     * Behaves exactly like its parent; the opaque builders launch this class so it can be started
     * as a distinct activity.
     */
    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }

    /**
     * Set in onPurchaseRequested and cleared in onStop, which grants the pin lock a purchase grace
     * period when it finds it set.
     */
    private boolean purchaseInProgress = false;
    /**
     * The account's level as of the last refreshActivityForServiceLevel, set to BASIC first and
     * left there when account info is missing.
     */
    private ServiceLevel currentServiceLevel;
    /**
     * Main-thread handler used to post the fragment refresh after the page is chosen.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Saved-state keys; the in-selection flag and the variation are saved under their EXTRA_ names
     * instead.
     */
    private static final String SI_CURRENT_POSITION = "SI_CURRENT_POSITION";
    private static final String SI_SERVICE_LEVEL_WHEN_CREATED = "SI_SERVICE_LEVEL_WHEN_CREATED";

    /**
     * Intent extra keys; EXTRA_IN_SELECTION and EXTRA_TSD_VARIATION double as saved-state keys in
     * onSaveInstanceState.
     */
    private static final String EXTRA_IN_SELECTION = "extra_in_selection";
    /**
     * Holds a page index (level value minus one), not a level value.
     */
    private static final String EXTRA_START_IN = "extra_start_in";
    private static final String EXTRA_TSD_VARIATION = "extra_tsd_variation";
    private static final String EXTRA_COMMERCE_OFFER_CODE = "extra_commerce_offer_code";
    private static final String EXTRA_COMMERCE_PROMO_CODE = "extra_commerce_promo_code";
    private static final String EXTRA_SVIP_PROMO_CODE = "extra_svip_promo_code";
    private static final String EXTRA_COMMERCE_ACTIVITY_CODE = "extra_commerce_activity_code";
    private static final String EXTRA_COMMERCE_INCENTIVE_REVOKABLE = "extra_commerce_incentiverevokable";
    private static final String EXTRA_HIGHLIGHTED_FEATURE = "extra_highlighted_feature";

    /**
     * Bits of tsdVariation. Other bits are tested as raw numbers: 0x4 picks the targeted landing,
     * 0x8 and 0x10 the two placements, 0x40 the promo image landing, and 0x200 suppresses the
     * SHOWING message state.
     */
    private static final int TIER_SELECTION_DIALOG_ADVANCED_MODE = 0x1;
    private static final int TIER_SELECTION_DIALOG_IN_FLE = 0x2;
    private static final int TIER_SELECTION_DIALOG_IN_TSD = 0x100;
    private static final int TIER_SELECTION_DIALOG_IS_SINGLES_DAY = 0x20;

    /**
     * True once the landing shows an image or an alternate logo instead of the text logo;
     * animateToTier then cross-fades the logos.
     */
    protected boolean showingLandingImage = false;
    /**
     * Set in onCreate; in this mode the landing shows one call-to-action that leads to premium
     * instead of the row of tiers.
     */
    protected boolean singleTierMode = false;
    /**
     * False while the landing view is up, true after animateToTier or when launched or restored in
     * selection. The status bar color, the back handling and the dismissal tracking all depend on
     * it.
     */
    protected boolean inSelection = false;
    /**
     * Last page reported by onPageSelected, -1 before any. onPageScrolled compares it with the
     * scrolled page to tell the drag direction, and it is saved across recreation.
     */
    protected int currentPosition = -1;
    protected String highlightedFeature;
    protected String commerceOfferCode;
    public String commercePromoCode;
    public String svipPromoCode;
    protected String commerceActivityCode;
    protected boolean commerceIncentiveRevokable;
    /**
     * Result of determineSplitTestGroup; isSplitGroupDisabled counts only 11 as disabled.
     */
    protected int splitGroup;

    /**
     * Holds color resource ids until onCreate replaces each entry in place with its resolved
     * color; from then on the entries are color values. The length follows the page count: 2
     * without the plus tier, 4 otherwise.
     */
    protected final int[] tierColors = (TiersNoPlusTest.disablePlusTier() ?
            new int[]{R.color.basic_tier_gray, R.color.premium_tier_green} :
            new int[]{R.color.basic_tier_gray, R.color.plus_tier_blue, R.color.premium_tier_green, R.color.pro_tier_ship_gray});
    /**
     * Darker variants used for the status bar, with the same indexing and the same in-place
     * resolution in onCreate.
     */
    protected final int[] tierColorsDarker = (TiersNoPlusTest.disablePlusTier() ?
            new int[]{R.color.basic_tier_gray_darker, R.color.premium_tier_green_darker} :
            new int[]{R.color.basic_tier_gray_darker, R.color.plus_tier_blue_darker, R.color.premium_tier_green_darker, R.color.pro_tier_ship_gray_darker});

    /**
     * Landing status bar color. It holds a resource id (the targeted landing swaps in another one)
     * until the end of onCreate resolves it into a color value.
     */
    private int statusBarColor = R.color.premium_tier_green_darker;
    /**
     * Account level at first creation, kept across recreation. refreshActivityForServiceLevel
     * jumps to the current level's page when the two differ, for example after an upgrade.
     */
    private ServiceLevel serviceLevelWhenCreated;
    /**
     * Requested start page from the intent, -1 for none. It is not restored from saved state and
     * is cleared after its one use in refreshActivityForServiceLevel.
     */
    private int startIn = -1;
    /**
     * Flag set from EXTRA_TSD_VARIATION (see buildTsdIntent); it defaults to
     * TIER_SELECTION_DIALOG_IN_FLE when the extra is absent.
     */
    private int tsdVariation;
    private List<TransitionListener> transitionListeners;

    protected RangedViewPager viewPager;

    /** The tier test's plan, read when the screen is created; picks the pricing layout and the premium target. */
    protected PlanType planVariant;

    /**
     * Null before onCreate has read the plan.
     */
    public PlanType getPlanVariant() {
        return planVariant;
    }
    protected SampleAdapter sampleAdapter;
    private PagerSlidingTabStrip pagerIndicator;
    protected PagerContainer pagerContainer;
    protected NewPricingTierView selectionTierCarousel;
    protected NewPricingTierView landingTierView;
    protected InterceptableRelativeLayout interceptableRoot;
    protected View selectionTopHeader;
    protected View selectionRootView;
    protected TextView callToActionButton;
    protected View landingRootView;
    protected TextView landingLogo;
    protected TextView landingAppearingLogo;
    protected SvgImageView landingImageLogo;
    protected TextView landingIntroHeader;
    protected TextView landingIntroText;
    protected View landingIntroTextPadding;
    protected TextView tierCarouselText;
    protected View tierCarouselTextPadding;
    protected View floatingCtaButton;
    protected View floatingCtaButtonPadding;
    protected ImageView tsdDismissButton;
    protected View landingLlContainer;
    private TextView evernotePremiumText;
    protected View activeLogo;
    private TextView selectionIcon;
    protected Toolbar tsdBackButtonToolbar;

    /**
     * Registry behind addTierListener and removeTierListener.
     */
    PaymentInfoNotifier tierSelectionListeners = new PaymentInfoNotifier();
    /**
     * Stays null until something assigns it; onStart sends its request only while this is null and
     * nothing has been requested yet.
     */
    PaymentInfoModel paymentInfoModel;
    /**
     * Keeps the display-data request to at most one per instance, however often onStart runs.
     */
    boolean paymentInfoRequested = false;
    /**
     * Held from onStart and disposed in onStop.
     */
    private Disposable priceEventsSubscription;
    /**
     * Obtained in onCreate; when none is available the activity finishes there and goes no
     * further.
     */
    private BillingFragmentInterface billingFragment;
    private GestureDetector gestureDetector;
    /**
     * Read from the extra_from_choice_screen launch extra; when true, onStop starts a sync.
     */
    private boolean launchedFromChoiceScreen;

    /**
     * Attached through the tab strip only when the split group is enabled. It recolors the header,
     * moves the selection row and forwards events to the tablet container.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
            if (mIsTablet && pagerContainer != null) {
                pagerContainer.onPageScrollStateChanged(i);
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // An offset of exactly 1 leaves the colors as they are.
            if (v == 1f) {
                return;
            }
            // The no-tracks variant keeps a white header on every page.
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                setTierColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            } else {
                int c0, c1;
                try {
                    // Page at rest: its own pair of colors.
                    if (v == 0) {
                        c0 = tierColors[i];
                        c1 = tierColorsDarker[i];
                    } else if (currentPosition == i) {
                        if ((i + 1) < tierColors.length) {
                            c0 = ColorUtil.blendColors(tierColors[i], tierColors[i + 1], v);
                            c1 = ColorUtil.blendColors(tierColorsDarker[i], tierColorsDarker[i + 1], v);
                        } else {
                            c0 = tierColors[i];
                            c1 = tierColorsDarker[i];
                        }
                    } else {
                        c0 = ColorUtil.blendColors(tierColors[i + 1], tierColors[i], 1 - v);
                        c1 = ColorUtil.blendColors(tierColorsDarker[i + 1], tierColorsDarker[i], 1 - v);
                    }
                } catch (Exception e) {
                    logger.error("onPageScrolled - exception thrown mCurrentPosition = " + currentPosition + "; positon = " + i + "; positionOffset = " + v + "; positionOffsetPixels = " + i1, null);
                    logger.error("onPageScrolled - exception thrown: ", e);
                    ErrorReporter.report(e);
                    return;
                }

                if (!isSplitGroupDisabled(splitGroup)) {
                    setTierColors(c0, c1);
                }
            }
            // The tablet pager container follows the same scroll events.
            if (mIsTablet && pagerContainer != null) {
                pagerContainer.onPageScrolled(i, v, i1);
            }
        }

        @Override
        public void onPageSelected(int i) {
            // Moves the selection row to the tier of the page; with two pages, page 0 is basic and
            // the other premium.
            if (TiersNoPlusTest.disablePlusTier()) {
                if (i != 0) {
                    selectionTierCarousel.onTierClicked(ServiceLevel.PREMIUM);
                } else {
                    selectionTierCarousel.onTierClicked(ServiceLevel.BASIC);
                }
            } else {
                // Pages below the last use ServiceLevel.values()[i], so they depend on the enum's
                // declaration order; the last page is always PRO.
                if (i < sampleAdapter.getCount() - 1) {
                    selectionTierCarousel.onTierClicked(ServiceLevel.values()[i]);
                } else {
                    selectionTierCarousel.onTierClicked(ServiceLevel.PRO);
                }
            }

            // May be null when the adapter holds no fragment for that page yet.
            TierPurchasingFragment fragment = (TierPurchasingFragment) sampleAdapter.getFragment(i);
            if (fragment != null) {
                fragment.onFragmentVisible();
            }

            if (mIsTablet && pagerContainer != null) {
                pagerContainer.onPageSelected(i);
            }

            // Transition listeners hear only forward moves: a step of one page reports false and a
            // jump of two or more reports true. Example: from currentPosition 0 to page 2 reports
            // true, while page 2 back to 1 reports nothing. Because currentPosition starts at -1,
            // the first selection of page 0 counts as a one-page step.
            if (TiersSingleViewTransitionTest.doTransitionAnimation() && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                if (transitionListeners != null) {
                    if ((i - currentPosition) >= 1) {
                        for (TransitionListener listener : transitionListeners) {
                            listener.onTransitionChanged((i - currentPosition) >= 2);
                        }
                    }
                }
            }

            // The last page gets a white logo and a white back icon, the other pages the regular
            // logo color and translucent black.
            if (i == sampleAdapter.getCount() - 1) {
                selectionIcon.setTextColor(getResources().getColor(R.color.white));
                tintNavigationIcon(R.color.white);
            } else {
                selectionIcon.setTextColor(getResources().getColor(R.color.carousel_logo_color));
                tintNavigationIcon(R.color.black_54_alpha);
            }
            // Updated last, so every check above compares against the previous page.
            currentPosition = i;
        }
    };

    /**
     * Asks the server to delete the lottery incentives of activityCode when they are revokable,
     * and does nothing otherwise. The toolbar back button and onBackPressed call it on every back
     * press.
     */
    public static void deleteLotteryIncentives(boolean incentiveRevokable, String activityCode) {
        if (incentiveRevokable) {
            String authToken;
            try {
                // A missing account or token falls back to an empty auth header instead of
                // skipping the call.
                authToken = AccountUtils.accountManager().getActiveAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                logger.error("Got Exception in doPost while building request", e);
                authToken = "";
            }
            Request.Builder builder = new Request.Builder();
            builder.header("auth", authToken);
            builder.method("DELETE", Util.EMPTY_REQUEST);
            // The activity code becomes a path segment under the service URL of the active
            // account.
            builder.url(AccountUtils.accountManager().getActiveAccount().getInfo().getServiceUrl() + "/third/marketing/lottery/v1/promotion/" + activityCode
                    + "/incentives");
            Request request = builder.build();
            // fire and forget, the result is not used
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                }

                @Override
                public void onFailure(Call call, IOException e) {
                }
            });
        }
    }

    /**
     * The new-pricing callers' name for addHighlightedFeatureToIntent: this one carousel serves both
     * pricings and reads the feature from the same extra.
     */
    public static void addHighlightedFeature(Intent intent, String feature) {
        addHighlightedFeatureToIntent(intent, feature);
    }

    /**
     * A null or empty feature only logs a warning and leaves the intent unchanged.
     */
    public static void addHighlightedFeatureToIntent(Intent intent, String feature) {
        if (TextUtils.isEmpty(feature)) {
            logger.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!", null);
            return;
        }
        intent.putExtra(EXTRA_HIGHLIGHTED_FEATURE, feature);
    }

    /**
     * Builds the launch for the tier selection dialog message: the offer code plus a flag set in
     * EXTRA_TSD_VARIATION. It adds no account and no in-selection extra, so onCreate starts on the
     * landing view.
     */
    public static Intent buildTsdIntent(Context context, TsdTiming placement, TsdVariation variant, TsdType targeting, String offerCode) {
        Intent intent = new Intent(context, NewTierCarouselActivity.class);
        intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, offerCode);

        // translates the message parameters into TSD variation flags
        int variation;
        if (variant != null) {
            // Maps the variant's ordinal onto flags: 0 none, 1 advanced mode, 2 in-FLE, 3 both, 34
            // = 0x20|0x2, 66 = 0x40|0x2, and every other variant in-FLE. A null variant gives 0.
            switch (variant.ordinal()) {
                case 2:
                    variation = 0;
                    break;
                case 5:
                case 6:
                    variation = 3;
                    break;
                case 7:
                    variation = 1;
                    break;
                case 16:
                    variation = 34;
                    break;
                case 17:
                    variation = 66;
                    break;
                default:
                    variation = 2;
                    break;
            }
        } else {
            variation = 0;
        }
        // Targeting ordinal 1 adds the 0x4 bit, which selects the targeted landing in onCreate.
        if (targeting != null && targeting.ordinal() == 1) {
            variation |= 4;
        }
        if (placement != null) {
            // By value: 1 is BEFORE_FLE, 2 is AFTER_FLE.
            int ordinal = placement.getValue();
            if (ordinal == 1) {
                variation |= 8;
            } else if (ordinal == 2) {
                variation |= 0x10;
            }
        }
        // The in-TSD bit is always added. Example: variant ordinal 7, targeting ordinal 1 and
        // placement value 2 give 1|4|0x10|0x100 = 277.
        intent.putExtra(EXTRA_TSD_VARIATION, variation | TIER_SELECTION_DIALOG_IN_TSD);
        return intent;
    }

    /**
     * Shorthand with no promo or activity code and non-revokable incentives.
     */
    private static Intent buildIntent(Account2 account, Context context, Class activityClass, boolean inSelection,
                                      @Nullable ServiceLevel startIn, String offerCode) {
        return buildCommerceIntent(account, context, activityClass, inSelection, startIn, offerCode, null, null, false);
    }

    /**
     * Common builder for the in-selection flag, the optional start page, the offer code and the
     * account.
     */
    private static Intent buildCommerceIntent(Account2 account, Context context, Class activityClass, boolean inSelection,
                                              @Nullable ServiceLevel startIn, String offerCode, String promoCode,
                                              String activityCode, boolean incentiveRevokable) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_IN_SELECTION, inSelection);
        if (startIn != null) {
            // Stored as a page index, level value minus one; refreshActivityForServiceLevel adds
            // the one back.
            intent.putExtra(EXTRA_START_IN, startIn.getValue() - 1);
        }
        // Promo code, activity code and revokable flag go in only together, when both codes are
        // non-empty; otherwise only the offer code is written.
        if (!TextUtils.isEmpty(promoCode) && !TextUtils.isEmpty(activityCode)) {
            intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, offerCode);
            intent.putExtra(EXTRA_COMMERCE_PROMO_CODE, promoCode);
            intent.putExtra(EXTRA_COMMERCE_ACTIVITY_CODE, activityCode);
            intent.putExtra(EXTRA_COMMERCE_INCENTIVE_REVOKABLE, incentiveRevokable);
        } else {
            intent.putExtra(EXTRA_COMMERCE_OFFER_CODE, offerCode);
        }
        AccountUtils.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    public static Intent newIntent(Account2 account, Context context, boolean inSelection, @Nullable ServiceLevel startIn,
                                   String offerCode) {
        return buildIntent(account, context, NewTierCarouselActivity.class, inSelection, startIn, offerCode);
    }

    /**
     * Same result as newIntent.
     */
    public static Intent createIntent(Account2 account, Context context, boolean inSelection, @Nullable ServiceLevel startIn,
                                      String offerCode) {
        return newIntent(account, context, inSelection, startIn, offerCode);
    }

    /**
     * Commerce variant with promo and activity codes; incentives are marked not revokable.
     */
    public static Intent createIntent(Account2 account, Context context, boolean inSelection, @Nullable ServiceLevel startIn,
                                      String offerCode, String promoCode, String activityCode) {
        return buildCommerceIntent(account, context, NewTierCarouselActivity.class, inSelection, startIn, offerCode,
                promoCode, activityCode, false);
    }

    /**
     * Same as the commerce createIntent but launching the opaque class.
     */
    public static Intent newOpaqueCommerceIntent(Account2 account, Context context, boolean inSelection,
                                                 @Nullable ServiceLevel startIn, String offerCode, String promoCode,
                                                 String activityCode) {
        return buildCommerceIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode,
                promoCode, activityCode, false);
    }

    public static Intent newOpaqueIntent(Account2 account, Context context, boolean inSelection,
                                         @Nullable ServiceLevel startIn, String offerCode) {
        return buildIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode);
    }

    /**
     * Same result as newOpaqueIntent.
     */
    public static Intent createOpaqueIntent(Account2 account, Context context, boolean inSelection,
                                            @Nullable ServiceLevel startIn, String offerCode) {
        return newOpaqueIntent(account, context, inSelection, startIn, offerCode);
    }

    /**
     * The opaque carousel with the offer code and a promo code (e.g. the SKU to buy). Unlike
     * newOpaqueCommerceIntent, the promo code is written without an activity code.
     */
    public static Intent createOpaqueIntentWithPromoCode(Account2 account, Context context, boolean inSelection,
                                                         @Nullable ServiceLevel startIn, String offerCode, String promoCode) {
        // newOpaqueIntent writes no promo code, so the code added below is the only one in this
        // intent.
        Intent intent = newOpaqueIntent(account, context, inSelection, startIn, offerCode);
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra(EXTRA_COMMERCE_PROMO_CODE, promoCode);
        }
        return intent;
    }

    /**
     * The TSD variation the carousel can show for this account and offer: where the split test
     * group is disabled the pager is empty and the combined fragment shows, so the default
     * variation stands in for the requested one.
     */
    public static TsdVariation resolveTsdVariation(AccountInfo2 accountInfo, TsdVariation variation, String offerCode) {
        // determineSplitTestGroup returns 14 for every input, which isSplitGroupDisabled does not
        // count as disabled, so the requested variation comes back unchanged.
        if (isSplitGroupDisabled(determineSplitTestGroup(accountInfo, offerCode))) {
            return TsdVariation.FULLSCREEN3BUTTONS_DEFAULT;
        }
        return variation;
    }

    /**
     * The carousel with every commerce extra, the promo code even without an activity code, and
     * the super VIP promo code when there is one. An account without the new carousel gets the plain
     * carousel instead of activityClass, and PRO falls back to PREMIUM there, as in
     * EvernoteUtils.buildTierCarouselIntent.
     */
    public static Intent createTierIntentFull(Account2 account, Context context, Class activityClass, boolean inSelection,
                                              @Nullable ServiceLevel startIn, String offerCode, String promoCode,
                                              String activityCode, boolean incentiveRevokable,
                                              boolean newTierCarouselEnabled, String svipPromoCode) {
        Class target = activityClass;
        ServiceLevel level = startIn;
        if (!newTierCarouselEnabled) {
            target = NewTierCarouselActivity.class;
            if (level == ServiceLevel.PRO) {
                level = ServiceLevel.PREMIUM;
            }
        }
        // buildCommerceIntent writes the promo code here only when an activity code is also
        // present.
        Intent intent = buildCommerceIntent(account, context, target, inSelection, level, offerCode, promoCode,
                activityCode, incentiveRevokable);
        // Writes the promo code and revokable flag whenever the promo code is non-empty, even
        // without an activity code.
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra(EXTRA_COMMERCE_PROMO_CODE, promoCode);
            intent.putExtra(EXTRA_COMMERCE_INCENTIVE_REVOKABLE, incentiveRevokable);
        }
        if (!TextUtils.isEmpty(svipPromoCode)) {
            intent.putExtra(EXTRA_SVIP_PROMO_CODE, svipPromoCode);
        }
        return intent;
    }

    /**
     * Opaque class with every commerce extra, including the revokable flag.
     */
    public static Intent newOpaqueIncentiveIntent(Account2 account, Context context, boolean inSelection,
                                                  @Nullable ServiceLevel startIn, String offerCode, String promoCode,
                                                  String activityCode, boolean incentiveRevokable) {
        return buildCommerceIntent(account, context, TierCarouselOpaqueActivity.class, inSelection, startIn, offerCode,
                promoCode, activityCode, incentiveRevokable);
    }

    /**
     * Moves from the landing view to the page of tier, whose index is the level value minus one.
     * The no-tracks variant jumps there at once; otherwise the landing collapses into the
     * selection header over 400 ms.
     */
    public void animateToTier(ServiceLevel tier) {
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            inSelection = true;
            // No smooth scroll and no collapse animation; the status bar takes the first darker
            // color.
            viewPager.setCurrentItem(tier.getValue() - 1, false);
            StatusBarUtils.setStatusBarColor(this, tierColorsDarker[0]);
            finishLandingTransition();
            return;
        }

        // Disabled so that no tap can start a second transition while this one runs.
        tsdDismissButton.setEnabled(false);
        landingTierView.setEnabled(false);

        // Set before the animation starts, so any page change and setTierColors call during it
        // already use the selection status bar colors.
        inSelection = true;

        // Start sizes are captured now; each frame interpolates from them toward the collapsed
        // header sizes.
        final int expandedRootHeight = landingRootView.getHeight();
        final int logoHeight = selectionIcon.getHeight();
        final int activeLogoHeight = activeLogo.getHeight();
        final int logoWidth = selectionIcon.getWidth();
        final int activeLogoWidth = activeLogo.getWidth();
        final int headerTranslationY = (int) selectionTopHeader.getTranslationY();
        int llContainerHeight = landingLlContainer.getHeight();
        // The header's visible height, including its current translation.
        final int headerCollapsedHeight = selectionTopHeader.getHeight() + headerTranslationY;

        final RelativeLayout.LayoutParams tierLayoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) landingTierView.getParent()).getLayoutParams();
        int selectionTopMargin = ((LinearLayout.LayoutParams) selectionTierCarousel.getLayoutParams()).topMargin;

        final int startBottomMargin = tierLayoutParams.bottomMargin;
        // Bottom margin that places the tier row under the logo inside the collapsed header.
        final int collapsedBottomMargin = selectionTopHeader.getHeight() - selectionTopHeader.getPaddingTop() - logoHeight - landingTierView.getHeight();

        // Casts the background to ColorDrawable, so the landing root must have a plain color
        // background here.
        int rootStartColor = ((ColorDrawable) landingRootView.getBackground()).getColor();
        // Colors of the page shown now; tierColors must already hold resolved colors, as it does
        // after onCreate.
        int startTierColor = tierColors[viewPager.getCurrentItem()];
        int statusBarTarget = statusBarColor;
        // A disabled group has no pages, so it uses the first darker color.
        int darkTierColor = !isSplitGroupDisabled(splitGroup) ? tierColorsDarker[viewPager.getCurrentItem()] : tierColorsDarker[0];
        // Runs the fraction from 1 (landing fully shown) down to 0 (collapsed).
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(1f, 0f);

        final ArrayList<View> fadeViews = new ArrayList<>();
        Collections.addAll(fadeViews,
                landingIntroHeader,
                landingIntroText,
                tierCarouselText,
                tsdDismissButton,
                callToActionButton,
                floatingCtaButton);

        // On tablets the tier circles fade out as well.
        if (mIsTablet) {
            fadeViews.add(landingTierView.tiersCircleSection);
        }

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                float fraction = (float) value;

                // Each size moves linearly: size = (start - end) * fraction + end. Example: a 1200
                // px root and a 300 px collapsed header give 750 px at fraction 0.5.
                landingRootView.getLayoutParams().height = (int) ((expandedRootHeight - headerCollapsedHeight) * fraction + headerCollapsedHeight);
                landingLlContainer.getLayoutParams().height = (int) ((llContainerHeight - logoHeight) * fraction + logoHeight);
                activeLogo.getLayoutParams().height = (int) ((activeLogoHeight - logoHeight) * fraction + logoHeight);
                activeLogo.getLayoutParams().width = (int) ((activeLogoWidth - logoWidth) * fraction + logoWidth);

                // A second clock that reaches 0 when fraction reaches 0.25, so margins and
                // translation finish within the first three quarters. Example: fraction 0.625
                // gives 0.5, and any fraction below 0.25 clamps to 0.
                float tierFraction = (fraction - 0.25f) / 0.75f;
                if (tierFraction < 0) {
                    tierFraction = 0;
                }

                ((RelativeLayout.LayoutParams) landingLlContainer.getLayoutParams()).topMargin = (int) ((float) headerTranslationY * (1f - tierFraction));
                landingTierView.setTranslationY((float) selectionTopMargin * (1f - tierFraction));

                tierLayoutParams.bottomMargin = (int) ((startBottomMargin - collapsedBottomMargin) * fraction + collapsedBottomMargin);

                // Background and status bar cross-fade between the landing colors and the tier
                // colors as the fraction falls.
                landingRootView.setBackgroundColor(ColorUtil.blendColors(startTierColor, rootStartColor, fraction));
                StatusBarUtils.setStatusBarColor(NewTierCarouselActivity.this, ColorUtil.blendColors(darkTierColor, statusBarTarget, fraction));
                // Needed because the layout params above were changed in place.
                landingRootView.requestLayout();

                for (View v : fadeViews) {
                    v.setAlpha(fraction);
                }

                // With a landing image, the active logo fades on tierFraction while the plain logo
                // fades in. In single tier mode the tier row fades in.
                if (!isSplitGroupDisabled(splitGroup)) {
                    if (showingLandingImage) {
                        activeLogo.setAlpha(tierFraction);
                        landingAppearingLogo.setAlpha(1 - fraction);
                    }
                    if (singleTierMode) {
                        landingTierView.setAlpha(1 - fraction);
                    }
                }
                // The back toolbar fades in as the landing leaves.
                tsdBackButtonToolbar.setAlpha(1 - fraction);
            }
        });

        heightAnimator.setDuration(400);

        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Switches the pager to the target page when the animation begins, using the
                // pager's default smooth scroll.
                viewPager.setCurrentItem(tier.getValue() - 1);
                // Every touch is swallowed until finishLandingTransition clears the interceptor.
                interceptableRoot.setTouchInterceptor(new TouchEventInterceptor() {
                    @Override
                    public boolean intercept(MotionEvent ev) {
                        return true;
                    }
                });
                if (!isSplitGroupDisabled(splitGroup)) {
                    // Views that fade in are made visible at zero alpha first.
                    if (showingLandingImage) {
                        landingAppearingLogo.setAlpha(0);
                        landingAppearingLogo.setVisibility(View.VISIBLE);
                    }
                    if (singleTierMode) {
                        landingTierView.setAlpha(0);
                        landingTierView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishLandingTransition();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        heightAnimator.start();
    }

    /**
     * Hides the landing, restores the translucent black back arrow and gives touches back to the
     * views.
     */
    private void finishLandingTransition() {
        landingRootView.setVisibility(View.GONE);

        int headerColor = ((ColorDrawable) landingRootView.getBackground()).getColor();
        landingRootView.setBackgroundColor(headerColor);
        setBackNavigationIcon();

        interceptableRoot.setTouchInterceptor(null);
    }

    public void addTierListener(PaymentInfoNotifier.PaymentInfoListener tierListener) {
        tierSelectionListeners.addListener(tierListener);
    }

    public void removeTierListener(PaymentInfoNotifier.PaymentInfoListener tierListener) {
        tierSelectionListeners.removeListener(tierListener);
    }

    /**
     * Header and root take c0. The status bar gets c1 only in selection and the landing status bar
     * color otherwise.
     */
    protected void setTierColors(int c0, int c1) {
        selectionRootView.setBackgroundColor(c0);
        selectionTopHeader.setBackgroundColor(c0);
        StatusBarUtils.setStatusBarColor(this, inSelection ? c1 : statusBarColor);
    }

    /**
     * Creates the back arrow anew, tinted translucent black, which replaces the white tint
     * tintNavigationIcon gives it on the last page.
     */
    protected void setBackNavigationIcon() {
        Drawable navigationIcon = getResources().getDrawable(R.drawable.ic_back_green);
        ColorUtil.tintDrawable(navigationIcon, getResources().getColor(R.color.black_54_alpha), false);
        tsdBackButtonToolbar.setNavigationIcon(navigationIcon);
    }

    /**
     * Tints the toolbar's current icon and sets it again.
     */
    protected void tintNavigationIcon(@ColorRes int color) {
        Drawable navigationIcon = tsdBackButtonToolbar.getNavigationIcon();
        ColorUtil.tintDrawable(navigationIcon, getResources().getColor(color), false);
        tsdBackButtonToolbar.setNavigationIcon(navigationIcon);
    }

    /**
     * The category comes from the account type, the label is the offer code and the value is 0.
     */
    protected void trackEvent(String event) {
        AnalyticsTracker.trackEvent(com.evernote.client.tracker.Tracker.getCategory(getAccount().getAccountType()), event, commerceOfferCode, 0L);
    }

    /** True when this screen was opened as the tier selection dialog (TSD), not as a plain tier screen. */
    public boolean isTsdStyle() {
        // Tests the 0x100 bit that buildTsdIntent always sets.
        return (tsdVariation & TIER_SELECTION_DIALOG_IN_TSD) > 0;
    }

    /**
     * Click on the super VIP detail: opens the payment screen on its super VIP tab, with this
     * screen's offer code, and tracks the click.
     */
    public static void showSuperVipDetail(NewTierCarouselActivity activity, View v) {
        activity.trackEvent("show_super_vip_detail");
        app.payment3.PaymentArgs.PaymentArgsBuilder superVipBuilder = new app.payment3.PaymentArgs.PaymentArgsBuilder();
        superVipBuilder.withPayTabType(offer.OfferType.SUPER_VIP);
        superVipBuilder.withOfferCode(activity.commerceOfferCode);
        com.evernote.paymentNew.MultiTabPaymentActivity.startPayment(activity, superVipBuilder.build());
    }

    @Override
    public Dialog buildDialog(int id) {
        // Hands dialog ids to the billing fragment, which onCreate guarantees before the screen
        // goes on.
        return billingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Marks the dialog message COMPLETE whenever a screen launched as TSD finishes, whichever
        // way it closes.
        if ((tsdVariation & TIER_SELECTION_DIALOG_IN_TSD) > 0) {
            logger.debug("Setting TSD as COMPLETED", null);
            MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.TIER_SELECTION_DIALOG, MessageCard.CardState.COMPLETE);
        }
        super.finish();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "NewTierCarouselActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every creation; getPlanVariant exposes it.
        planVariant = ABTestId.TIRE_TEST_ID.getPlanType();
        logger.debug("onCreate() " + hashCode(), null);

        // Phones are held in portrait, while tablets keep rotating and onConfigurationChanged
        // resizes the header.
        if (!mIsTablet) {
            // TSD is always portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.new_activity_tier_carousel_combined);
        interceptableRoot = (InterceptableRelativeLayout) findViewById(R.id.interceptable_root);
        landingTierView = (NewPricingTierView) findViewById(R.id.landing_tier_carousel);
        landingTierView.setAccountInfo(getAccount().getInfo());

        callToActionButton = (TextView) findViewById(R.id.call_to_action_button);

        landingRootView = findViewById(R.id.landing_root_view);
        landingLogo = (TextView) findViewById(R.id.landing_logo);
        landingAppearingLogo = (TextView) findViewById(R.id.landing_appearing_logo);
        landingImageLogo = (SvgImageView) findViewById(R.id.landing_image_logo);
        landingIntroHeader = (TextView) findViewById(R.id.landing_intro_header);
        landingIntroText = (TextView) findViewById(R.id.landing_intro_text);
        landingIntroTextPadding = findViewById(R.id.landing_intro_text_padding);
        tierCarouselText = (TextView) findViewById(R.id.tier_carousel_text);
        tierCarouselTextPadding = findViewById(R.id.tier_carousel_text_padding);
        floatingCtaButton = findViewById(R.id.floating_cta_button);
        floatingCtaButtonPadding = findViewById(R.id.floating_cta_button_padding);
        tsdDismissButton = (ImageView) findViewById(R.id.tsd_dismiss_button);
        landingLlContainer = findViewById(R.id.landing_ll_container);
        evernotePremiumText = (TextView) findViewById(R.id.evernote_premium_text);

        evernotePremiumText.setText(R.string.evernote_pro);

        selectionIcon = (TextView) findViewById(R.id.selection_icon);
        tsdBackButtonToolbar = (Toolbar) findViewById(R.id.tsd_back_button_toolbar);
        selectionTierCarousel = (NewPricingTierView) findViewById(R.id.selection_tier_carousel);
        selectionTierCarousel.setAccountInfo(getAccount().getInfo());
        // The price CTA variants hide the check mark in the tier row.
        if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
            selectionTierCarousel.setShowCheckMark(false);
        }
        selectionRootView = findViewById(R.id.selection_root_view);
        selectionTopHeader = findViewById(R.id.selection_top_header);
        pagerIndicator = (PagerSlidingTabStrip) findViewById(R.id.pager_indicator);
        // Starts as the text logo. Landing variants below switch it to the image logo, and
        // animateToTier resizes whichever view it is.
        activeLogo = landingLogo;
        gestureDetector = new GestureDetector(this, this);

        // Only on internal builds does tapping the logo request a sync.
        if (AccountUtils.features().isInternalBuild()) {
            selectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.debug("onCreate/mSelectionLogo - starting sync (available only for internal builds)", null);
                    SyncService.requestSync(null, "NewTierCarouselActivity/mSelectionLogo");
                }
            });
        }

        // On phones without the no-tracks variant the header is transparent and padded under the
        // status bar; otherwise disabled tiers in the row stay selectable.
        if (!mIsTablet && !TiersVisualChangesTest.showUpsellsNoTracks()) {
            ViewUtil2.hasTranslucentStatusBar();
            selectionTopHeader.setBackgroundResource(R.color.transparent);
            ViewCompat.setElevation(tsdBackButtonToolbar, getResources().getDimension(R.dimen.toolbar_elevation));
            ViewUtil2.setupStatusBarPadding(this, landingRootView, true);
            ViewUtil2.setupStatusBarPadding(this, selectionTopHeader, true);
        } else {
            selectionTierCarousel.setAllowDisabledSelection(true);
        }

        LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams cOBParams = (RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams();
        // Same sizing as onConfigurationChanged, and the two must stay in step: short screens drop
        // the logo and use the smaller header.
        if (DisplayUtils.getScreenHeight() <= tabletBreakpointPx) {
            logoParams.height = 0;
            cOBParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            logoParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            cOBParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
        } else {
            logoParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            cOBParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
        }
        selectionIcon.setLayoutParams(logoParams);
        selectionTopHeader.setLayoutParams(cOBParams);

        final Intent intent = getIntent();
        // On recreation the in-selection flag, variation, page and creation level come from saved
        // state, and the start page is not restored. Commerce extras are read from the intent in
        // both cases.
        if (savedInstanceState != null) {
            inSelection = savedInstanceState.getBoolean(EXTRA_IN_SELECTION);
            tsdVariation = savedInstanceState.getInt(EXTRA_TSD_VARIATION);
            currentPosition = savedInstanceState.getInt(SI_CURRENT_POSITION, -1);
            serviceLevelWhenCreated = ServiceLevel.findByValue(savedInstanceState.getInt(SI_SERVICE_LEVEL_WHEN_CREATED));
        } else {
            inSelection = intent.getBooleanExtra(EXTRA_IN_SELECTION, false);
            startIn = intent.getIntExtra(EXTRA_START_IN, -1);
            // A missing variation means a plain in-FLE launch, with the dismiss button shown and
            // back allowed on the landing.
            tsdVariation = intent.getIntExtra(EXTRA_TSD_VARIATION, TIER_SELECTION_DIALOG_IN_FLE);
            serviceLevelWhenCreated = getAccount().getInfo().getServiceLevel();
        }
        highlightedFeature = intent.getStringExtra(EXTRA_HIGHLIGHTED_FEATURE);
        commerceOfferCode = intent.getStringExtra(EXTRA_COMMERCE_OFFER_CODE);
        commercePromoCode = intent.getStringExtra(EXTRA_COMMERCE_PROMO_CODE);
        svipPromoCode = intent.getStringExtra(EXTRA_SVIP_PROMO_CODE);
        commerceActivityCode = intent.getStringExtra(EXTRA_COMMERCE_ACTIVITY_CODE);
        commerceIncentiveRevokable = intent.getBooleanExtra(EXTRA_COMMERCE_INCENTIVE_REVOKABLE, false);

        splitGroup = determineSplitTestGroup(getAccount().getInfo(), commerceOfferCode);
        logger.debug("onCreate - carousel split group = " + splitGroup, null);
        // The impression is tracked only on first creation, not after recreation.
        if (savedInstanceState == null) {
            trackEvent("saw_tierselection");
            if (debugLogging) {
                logger.debug("Tracked saw_tierselection", null);
            }
        }

        if (debugLogging) {
            logger.debug("Received commerce code: " + commerceOfferCode, null);
        }

        // With no billing fragment the activity finishes and onCreate stops here, before any pager
        // is set up.
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), commerceOfferCode);
        if (billingFragment == null) {
            logger.error("onCreate - mBillingFragment is null; aborting!", null);
            finish();
            return;
        }

        launchedFromChoiceScreen = intent.getBooleanExtra("extra_from_choice_screen", false);

        setBackNavigationIcon();
        // The back arrow deletes revokable incentives, then closes an overlaid single tier page if
        // one is shown; otherwise it leaves, first opening the main screen after a deep link.
        tsdBackButtonToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLotteryIncentives(commerceIncentiveRevokable, commerceActivityCode);
                if (removeSingleTierFragment()) return;
                launchMainActivityIfNeeded();
                finish();
            }
        });

        // A tablet in portrait keeps the header's translation; every other case resets it to 0.
        boolean targetedMode = mIsTablet && !ViewUtil2.isLandscape(this);
        if (!targetedMode) {
            selectionTopHeader.setTranslationY(0);
        }

        // A missing offer code throws, except in offline mode, where the screen carries on with a
        // null code.
        if (commerceOfferCode == null) {
            logger.error("onCreate - mCommerceOfferCode is null! It MUST be set!", null);

            if (!Evernote.isOfflineMode()) {
                throw new RuntimeException("mCommerceOfferCode MUST be specified in the NewTierCarouselActivity intent");
            }
        }

        OfferTracker.track(commerceOfferCode);
        // resolve the color resource ids into color values
        for (int i = 0; i < tierColors.length; i++) {
            // Runs once per instance; a second pass would treat color values as resource ids.
            tierColors[i] = getResources().getColor(tierColors[i]);
            tierColorsDarker[i] = getResources().getColor(tierColorsDarker[i]);
        }

        // The no-tracks variant shows the tier row read-only.
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            selectionTierCarousel.setReadOnlyMode();
        }

        // Enabled group: the pager is built with its adapter, tab strip and page listener.
        if (!isSplitGroupDisabled(splitGroup)) {
            landingTierView.setOnPricingTierViewClickListener(new PricingTierListener(this));

            ViewStub stub = (ViewStub) findViewById(R.id.pager_stub);
            selectionTierCarousel.setOnPricingTierViewClickListener(new NewTierPageSelector(this));
            viewPager = (RangedViewPager) stub.inflate().findViewById(R.id.pager);
            sampleAdapter = new SampleAdapter(getSupportFragmentManager());
            viewPager.setAdapter(sampleAdapter);
            pagerIndicator.setViewPager(viewPager);
            // The listener goes in through the tab strip, which occupies the pager's own page
            // listener and forwards the events.
            pagerIndicator.setOnPageChangeListener(pageChangeListener);
            selectionTierCarousel.setTextSectionColor();
        } else {
            // Disabled group: the pager is inflated but hidden with no adapter, and one combined
            // fragment fills the selection root instead.
            ViewStub stub = (ViewStub) findViewById(R.id.pager_stub);
            viewPager = (RangedViewPager) stub.inflate().findViewById(R.id.pager);

            sampleAdapter = new SampleAdapter(getSupportFragmentManager());

            selectionRootView.setBackgroundColor(getResources().getColor(R.color.transparent));
            stub.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            selectionTopHeader.setVisibility(View.GONE);

            // Only on first creation; after recreation the fragment manager restores the fragment
            // itself.
            if (savedInstanceState == null) {
                TierPurchasingFragment fragment = TierPurchasingFragment.newProFragment(getAccount(), highlightedFeature, commerceOfferCode);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.selection_root_view, fragment, "TC_COMBINED_FRAGMENT_TAG")
                        .commitAllowingStateLoss();
            }
            tsdBackButtonToolbar.setVisibility(View.GONE);
        }

        // The TSD message is marked SHOWING when the 0x100 bit is set and the 0x200 bit is clear.
        if ((tsdVariation & 0x200) == 0 && ((tsdVariation & TIER_SELECTION_DIALOG_IN_TSD) > 0)) {
            logger.debug("Setting TSD as SHOWING", null);
            MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.TIER_SELECTION_DIALOG, MessageCard.CardState.SHOWING, false);
        }

        // Needs the advanced mode bit clear and either a disabled group or one of the 0x20 and
        // 0x40 bits. Example: variation 34 (0x20|0x2) qualifies, while 3 does not because its
        // advanced bit is set.
        singleTierMode = (tsdVariation & TIER_SELECTION_DIALOG_ADVANCED_MODE) == 0 && (isSplitGroupDisabled(splitGroup) || (tsdVariation & (TIER_SELECTION_DIALOG_IS_SINGLES_DAY | 64)) != 0);
        if (singleTierMode) {
            callToActionButton.setVisibility(View.VISIBLE);
            landingTierView.setVisibility(View.INVISIBLE);
            tierCarouselText.setVisibility(View.GONE);
            // The pager is preset to premium, and both call-to-action buttons animate to premium.
            viewPager.setCurrentItem(ServiceLevel.PREMIUM.getValue() - 1);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToTier(ServiceLevel.PREMIUM);
                }
            };
            callToActionButton.setOnClickListener(onClickListener);
            floatingCtaButton.setOnClickListener(onClickListener);
        } else {
            callToActionButton.setVisibility(View.GONE);
            floatingCtaButton.setVisibility(View.GONE);
            floatingCtaButtonPadding.setVisibility(View.GONE);
            landingTierView.setVisibility(View.VISIBLE);
            tierCarouselText.setVisibility(View.VISIBLE);
        }

        // Without the in-FLE bit there is no dismiss button, and onBackPressed also ignores back
        // on the landing.
        if ((tsdVariation & TIER_SELECTION_DIALOG_IN_FLE) == 0) {
            tsdDismissButton.setVisibility(View.GONE);
        }

        tsdDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An overlaid single tier page is closed first; otherwise the dismissal is tracked
                // and the screen finishes.
                if (removeSingleTierFragment()) return;
                trackEvent("dismissed_tsd");
                finish();
            }
        });

        ViewGroup.LayoutParams svgLayoutParams = landingImageLogo.getLayoutParams();
        // Checks flags in order, first match wins: 0x40 promo image layout, then 0x20, then 0x8,
        // then 0x10, then 0x4 targeted, then the default landing.
        if ((tsdVariation & 64) != 0) {
            ViewUtil2.setTopMargin(tierCarouselText, DisplayUtils.dpToPx(70));
            tierCarouselText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            SimpleDateFormat sf = new SimpleDateFormat("MMMM dd yyyy hh:mmaa");
            sf.setTimeZone(TimeZone.getTimeZone("GMT"));

            landingLogo.setVisibility(View.GONE);
            landingImageLogo.setVisibility(View.VISIBLE);
            landingImageLogo.setRawResourceId(R.raw.black_friday_illo);
            activeLogo = landingImageLogo;
            showingLandingImage = true;
            landingIntroHeader.setText(R.string.pricing_carousel_landing_dynamic_promo_header);
            landingIntroText.setText(R.string.pricing_carousel_landing_dynamic_promo_text);
            svgLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_width);
            svgLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_promo_svg_height);

            floatingCtaButton.setVisibility(View.VISIBLE);
            floatingCtaButtonPadding.setVisibility(View.VISIBLE);
            callToActionButton.setVisibility(View.GONE);

            // The promo layout pins the text container to the bottom of its parent instead of
            // above the tier container.
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) landingLlContainer.getLayoutParams();
            containerParams.addRule(RelativeLayout.ABOVE, -1);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

            tierCarouselText.setVisibility(View.VISIBLE);
            tierCarouselTextPadding.setVisibility(View.VISIBLE);
        } else {
            // first landing screen text stuff...
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) landingLlContainer.getLayoutParams();
            containerParams.addRule(RelativeLayout.ABOVE, R.id.landing_tier_carousel_container);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

            if ((tsdVariation & TIER_SELECTION_DIALOG_IS_SINGLES_DAY) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_singles_day_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_singles_day_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                landingImageLogo.setRawResourceId(R.raw.singles_day_promo);
                tierCarouselTextPadding.setVisibility(View.GONE);
                callToActionButton.setText(R.string.pricing_carousel_landing_singles_day_cta);
                activeLogo = landingImageLogo;
                showingLandingImage = true;
            } else if ((tsdVariation & 8) > 0) {
                landingIntroHeader.setText(R.string.pricing_carousel_landing_before_fle_header);
                landingIntroText.setText(R.string.pricing_carousel_landing_before_fle_text);
                landingImageLogo.setVisibility(View.VISIBLE);
                landingLogo.setVisibility(View.GONE);
                activeLogo = landingImageLogo;
                showingLandingImage = true;
            } else {
                int resText;
                int resOptions;
                if ((tsdVariation & 0x10) > 0) {
                    landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                    resOptions = TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_no_plus : R.string.pricing_carousel_landing_do_more_text_with_pro;
                    landingIntroText.setText(resOptions);
                    resText = TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below_no_plus : R.string.pricing_carousel_tap_below;
                    tierCarouselText.setText(resText);
                    landingImageLogo.setVisibility(View.VISIBLE);
                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    showingLandingImage = true;
                } else if ((tsdVariation & 4) > 0) {
                    // alternates between the rocket and the mountain variant on each showing
                    boolean rocketActivated = AppPreferences.getBoolean("activate_tsd_rocket", false);
                    // Flips the stored flag on every creation: a launch that reads false shows the
                    // mountain image with the targeted header, the next one the rocket image with
                    // its text.
                    AppPreferences.writeBoolean("activate_tsd_rocket", !rocketActivated);

                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    showingLandingImage = true;

                    if (rocketActivated) {
                        landingIntroHeader.setText(R.string.pricing_carousel_rocket_man_header);
                        landingIntroText.setText(R.string.pricing_carousel_rocket_man_text);
                        landingIntroText.setTextColor(getResources().getColor(R.color.black));
                        tierCarouselText.setVisibility(View.GONE);
                        if (singleTierMode) {
                            tierCarouselTextPadding.setVisibility(View.GONE);
                        }
                    } else {
                        landingIntroHeader.setText(R.string.pricing_carousel_targeted_header);
                        landingIntroText.setVisibility(View.GONE);
                    }

                    landingIntroHeader.setTextColor(getResources().getColor(R.color.black));
                    // When the carousel text is hidden (the rocket variant) its padding goes too;
                    // otherwise the text turns black for the light background.
                    if (tierCarouselText.getVisibility() == View.GONE) {
                        landingIntroTextPadding.setVisibility(View.GONE);
                    } else {
                        tierCarouselText.setTextColor(getResources().getColor(R.color.black));
                    }

                    Drawable d = getResources().getDrawable(R.drawable.ic_clear_mtrl_alpha);
                    if (d != null) {
                        // The dismiss icon is darkened for the light background.
                        d.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                        tsdDismissButton.setImageDrawable(d);
                    }

                    if (rocketActivated) {
                        svgLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);
                        svgLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);
                        landingImageLogo.setRawResourceId(R.raw.tier_path_illo_space);
                    } else {
                        svgLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_width);
                        svgLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_tier_svg_height);
                        landingImageLogo.setRawResourceId(R.raw.tier_path_illo_mountians);
                    }
                    landingImageLogo.setVisibility(View.VISIBLE);

                    if (!rocketActivated) {
                        callToActionButton.setText(R.string.pricing_carousel_lets_go);
                        // On a tablet in portrait the padding is dropped and the text gets a 20 dp
                        // bottom margin instead.
                        tierCarouselTextPadding.setVisibility(targetedMode ? View.GONE : View.VISIBLE);
                        ViewUtil2.setBottomMargin(tierCarouselText, targetedMode ? DisplayUtils.dpToPx(20) : 0);
                    } else {
                        tierCarouselTextPadding.setVisibility(View.VISIBLE);
                        ViewUtil2.setBottomMargin(tierCarouselText, 0);
                    }

                    int c = getResources().getColor(R.color.targeted_background_color);
                    landingRootView.setBackgroundColor(c);
                    // A resource id for now; the end of onCreate resolves it.
                    statusBarColor = R.color.targeted_status_bar_color;
                    landingTierView.setColorTheme(true);
                } else {
                    landingIntroHeader.setText(R.string.pricing_carousel_landing_do_more_header);
                    resOptions = TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_landing_do_more_text_no_plus : R.string.pricing_carousel_landing_do_more_text_with_pro;
                    landingIntroText.setText(resOptions);
                    resText = TiersNoPlusTest.disablePlusTier() ? R.string.pricing_carousel_tap_below_no_plus : R.string.pricing_carousel_tap_below;
                    tierCarouselText.setText(resText);
                    landingImageLogo.setVisibility(View.VISIBLE);
                    landingLogo.setVisibility(View.GONE);
                    activeLogo = landingImageLogo;
                    showingLandingImage = true;
                }
            }
        }

        // Converts the resource id set by whichever branch ran into a color value, exactly once.
        statusBarColor = getResources().getColor(statusBarColor);
        // When launched or restored in selection, refreshActivityForServiceLevel sets the status
        // bar instead.
        if (!inSelection) {
            StatusBarUtils.setStatusBarColor(this, statusBarColor);
        }
    }

    /**
     * Returns 14 for every account and offer code, after logging the offer code.
     */
    private static int determineSplitTestGroup(AccountInfo2 accountInfo, String offerCode) {
        logger.debug("determineSplitTestGroup - offerCode = " + offerCode, null);
        BillingUtil.isAmazon();
        logger.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded", null);
        return 14;
    }

    /**
     * Saves what onCreate reads back on recreation; serviceLevelWhenCreated must be set here, as
     * onCreate sets it on every path that gets this far.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IN_SELECTION, inSelection);
        outState.putInt(EXTRA_TSD_VARIATION, tsdVariation);
        outState.putInt(SI_CURRENT_POSITION, currentPosition);
        outState.putInt(SI_SERVICE_LEVEL_WHEN_CREATED, serviceLevelWhenCreated.getValue());
    }

    public void addSingleTierFragment(ServiceLevel serviceLevel) {
        // Shows one tier's full page over the combined list; removeSingleTierFragment (back) takes it off again.
        Fragment tierFragment = TierPurchasingFragment.newFragment(getAccount(), serviceLevel, highlightedFeature, commerceOfferCode);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tierFragment, "TC_SINGLE_TIER_FROM_COMBINED_TAG")
                .commitAllowingStateLoss();
        // Clamped into the range of the color array. Example: with the two-entry arrays used
        // without the plus tier, an index of 2 or 3 becomes 1, and a level value of 0 or below
        // gives index 0.
        int index = Math.max(0, Math.min(serviceLevel.getValue() - 1, tierColorsDarker.length - 1));
        StatusBarUtils.setStatusBarColor(this, tierColorsDarker[index]);
    }

    /**
     * Returns true when an overlaid single tier page was removed, so both back handlers stop
     * there.
     */
    protected boolean removeSingleTierFragment() {
        Fragment tierFragment = getSupportFragmentManager().findFragmentByTag("TC_SINGLE_TIER_FROM_COMBINED_TAG");
        if (tierFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(tierFragment).commitAllowingStateLoss();
            // Back to the first darker color once the overlay is gone.
            StatusBarUtils.setStatusBarColor(this, tierColorsDarker[0]);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Runs on every back press, even when the press only closes an overlay or is ignored.
        deleteLotteryIncentives(commerceIncentiveRevokable, commerceActivityCode);

        if (removeSingleTierFragment()) {
            return;
        }

        // On the landing of a launch without the in-FLE bit, back does not close; it replays the
        // tier animation with 0L where refresh uses 1500L.
        if (!inSelection && (tsdVariation & TIER_SELECTION_DIALOG_IN_FLE) == 0) {
            if (debugLogging) {
                logger.debug("Ignoring back press", null);
            }

            if (landingTierView != null) {
                landingTierView.animateTiers(0L);
            }
            return;
        }

        super.onBackPressed();

        if ((tsdVariation & TIER_SELECTION_DIALOG_IN_TSD) > 0) {
            logger.debug("Setting TSD as COMPLETED", null);
            MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.TIER_SELECTION_DIALOG, MessageCard.CardState.COMPLETE);
        }

        // Leaving from the landing counts as a dismissal.
        if (!inSelection) {
            trackEvent("dismissed_tsd");
        }

        launchMainActivityIfNeeded();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Mirrors the header sizing in onCreate for the new screen height.
        LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) selectionIcon.getLayoutParams();
        RelativeLayout.LayoutParams cOBParams = (RelativeLayout.LayoutParams) selectionTopHeader.getLayoutParams();
        if (DisplayUtils.getScreenHeight() <= tabletBreakpointPx) {
            logoParams.height = 0;
            cOBParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_evernote_logo_height);
        } else if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            logoParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            cOBParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_without_tracks);
        } else {
            logoParams.height = getResources().getDimensionPixelSize(R.dimen.carousel_logo_size);
            cOBParams.height = getResources().getDimensionPixelSize(R.dimen.tier_header_with_evernote_logo_height);
        }
        selectionIcon.setLayoutParams(logoParams);
        selectionTopHeader.setLayoutParams(cOBParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The purchase-screen flag set in onStart is cleared here.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    protected void onResume() {
        logger.debug("onResume() " + hashCode(), null);
        super.onResume();
        // Every resume picks the page again, so coming back from a purchase flow shows the
        // account's new level.
        refreshActivityForServiceLevel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent at most once per instance, and only while no model is set.
        if (paymentInfoModel == null && !paymentInfoRequested) {
            paymentInfoRequested = true;
            PaymentDisplayRequest paySearchProductRequestDumpBO = new PaymentDisplayRequest();
            // A token failure is only printed; the request goes out without it.
            try {
                paySearchProductRequestDumpBO.a = EvernoteService.getSession(this, getAccount().getInfo()).getAuthenticationToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String miniAppid = OfferTracker.getOffer(this, "action.tracker.upgrade_to_premium");
            // Without a promo code, b is the offer looked up for the upgrade tracker key and c the
            // offer code; with one, b is the offer code and c the promo code.
            if (TextUtils.isEmpty(commercePromoCode)) {
                paySearchProductRequestDumpBO.b = miniAppid;
                paySearchProductRequestDumpBO.c = commerceOfferCode;
            } else {
                paySearchProductRequestDumpBO.b = commerceOfferCode;
                paySearchProductRequestDumpBO.c = commercePromoCode;
            }
            Log.d("LoadAndroidDisplayData", "请求LoadAndroidDisplayData数据");
            // Posts the request as JSON to the service's display data path with the device user
            // agent; PaymentInfoCallback receives the reply.
            ApiRequest reportSink = AppEventBusHolder.getInstance().newRequest();
            reportSink.setUrl(getAccount().getInfo().getServiceUrl() + "/third/payment/LoadAndroidDisplayData");
            reportSink.setJson(true);
            reportSink.addHeader("User-Agent", DeviceInfo.getUserAgent());
            reportSink.setBody(new Gson().toJson(paySearchProductRequestDumpBO, PaymentDisplayRequest.class));
            reportSink.execute(new PaymentInfoCallback(this));
        }
        GnomeEngine.getInstance().setOnPurchaseScreen(true);

        // Subscribed on the main thread with no handlers, for as long as the screen is started.
        if (billingFragment != null) {
            priceEventsSubscription = billingFragment
                    .observePriceEvents()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe();
        }
    }

    @Override
    public void onStop() {
        logger.debug("onStop() " + hashCode(), null);
        super.onStop();
        // A purchase started before this stop gets the pin lock purchase grace period, once.
        if (purchaseInProgress) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            purchaseInProgress = false;
        }
        if (priceEventsSubscription != null) {
            priceEventsSubscription.dispose();
            priceEventsSubscription = null;
        }
        if (launchedFromChoiceScreen) {
            logger.debug("onStop - mLaunchedFromChoiceScreen is true so starting a sync", null);
            SyncService.startSync(this, null, "NewTierCarouselActivity/onStop");
        }
    }

    private void refreshActivityForServiceLevel() {
        AccountInfo2 accountInfo = getAccount().getInfo();
        // The BASIC default stays, and the pager is left untouched, when account info is missing.
        currentServiceLevel = ServiceLevel.BASIC;

        if (accountInfo == null) {
            logger.warn("refreshActivityForServiceLevel - accountInfo is null; aborting!", null);
            return;
        }

        currentServiceLevel = accountInfo.getServiceLevel();
        // Keeps all four pages alive in the pager.
        viewPager.setOffscreenPageLimit(4);
        // The transition test turns swiping off, and flings step the pages instead. Phone accounts
        // above BASIC, and tablet PRO accounts, may swipe only from their own level's page up to
        // PRO's. Everyone else swipes freely.
        if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
            viewPager.setSwipeable(false);
        } else if ((!mIsTablet && currentServiceLevel != ServiceLevel.BASIC) || (mIsTablet && currentServiceLevel == ServiceLevel.PRO)) {
            viewPager.setContiguousRangeEnabled(true);
            viewPager.setSwipeableContiguousRange(currentServiceLevel.getValue() - 1, ServiceLevel.PRO.getValue() - 1);
        } else {
            viewPager.setContiguousRangeEnabled(false);
        }

        if (debugLogging) {
            logger.debug("refreshActivityForServiceLevel - mCurrentServiceLevel = " + currentServiceLevel.name() + "; " +
                    "mUserServiceLevelWhenCreated = " + serviceLevelWhenCreated.name() + "; " +
                    "mCurrentPosition = " + currentPosition + "; " +
                    "mHighlightedFeature = " + highlightedFeature + "; " +
                    "mStartIn = " + startIn, null);
        }

        int selectedPosition;
        // Only used when startIn is not -1, thanks to the short-circuit in the condition below.
        ServiceLevel suggestedLevel = ServiceLevel.findByValue(startIn + 1);
        // First match wins: the level changed since creation, a remembered page, a start page
        // whose tier has the feature, the tier the feature needs, a start page not below the
        // current level, and finally the current level's page.
        if (serviceLevelWhenCreated != currentServiceLevel) {
            if (debugLogging) {
                logger.debug("refreshActivityForServiceLevel - service level changed branch", null);
            }
            selectedPosition = currentServiceLevel.getValue() - 1;
        } else if (currentPosition != -1) {
            if (debugLogging) {
                logger.debug("refreshActivityForServiceLevel - mCurrentPosition has a valid value branch", null);
            }
            selectedPosition = currentPosition;
        } else if (highlightedFeature != null && startIn != -1 && TierFeatures.serviceLevelContainsFeature(suggestedLevel, highlightedFeature)) {
            if (debugLogging) {
                logger.debug("refreshActivityForServiceLevel - mHighlightedFeature is not null branch and requested tier contains the feature branch", null);
            }
            selectedPosition = startIn;
        } else if (highlightedFeature != null) {
            if (debugLogging) {
                logger.debug("refreshActivityForServiceLevel - mHighlightedFeature is only not null branch", null);
            }
            ServiceLevel serviceLevel = TierFeatures.getRequiredServiceLevel(currentServiceLevel, highlightedFeature);
            if (serviceLevel == ServiceLevel.PRO) {
                // PRO always maps to the last of the four pages, page 3.
                selectedPosition = 3;
            } else {
                selectedPosition = serviceLevel.getValue() - 1;
            }
        } else if (startIn != -1 && (startIn + 1) >= currentServiceLevel.getValue()) {
            if (debugLogging) {
                logger.debug("refreshActivityForServiceLevel - mStartIn is valid branch", null);
            }
            selectedPosition = startIn;
            startIn = -1;
        } else {
            if (debugLogging) {
                logger.debug("refreshActivityForServiceLevel - default branch", null);
            }
            selectedPosition = currentServiceLevel.getValue() - 1;
        }

        viewPager.setCurrentItem(selectedPosition);

        // Syncs the tier row with the chosen page, using the same mapping as onPageSelected.
        if (TiersNoPlusTest.disablePlusTier()) {
            if (selectedPosition != 0) {
                selectionTierCarousel.onTierClicked(ServiceLevel.PREMIUM);
            } else {
                selectionTierCarousel.onTierClicked(ServiceLevel.BASIC);
            }
        } else {
            selectionTierCarousel.onTierClicked(ServiceLevel.findByValue(selectedPosition + 1));
        }

        // Posted so that it runs after this pass, once the pager holds the new item.
        mainHandler.post(new NewTierPurchasingRefreshTask(this, selectedPosition));

        // PRO accounts get the premium text instead of the tier row and the tabs.
        if (currentServiceLevel.equals(ServiceLevel.PRO)) {
            evernotePremiumText.setVisibility(View.VISIBLE);
            selectionTierCarousel.setVisibility(View.GONE);
            pagerIndicator.setVisibility(View.GONE);
        } else {
            evernotePremiumText.setVisibility(View.GONE);
            selectionTierCarousel.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
        }

        // A disabled group or the no-tracks variant colors only the status bar: landing color
        // before selection, first darker color after.
        if (isSplitGroupDisabled(splitGroup) || TiersVisualChangesTest.showUpsellsNoTracks()) {
            StatusBarUtils.setStatusBarColor(this, !inSelection ? statusBarColor : tierColorsDarker[0]);
        } else {
            setTierColors(tierColors[viewPager.getCurrentItem()], tierColorsDarker[viewPager.getCurrentItem()]);
        }

        if (inSelection) {
            landingRootView.setVisibility(View.GONE);
        } else {
            // While the landing is still up the tiers animate with 1500L, and taps on the landing
            // root go to PricingTierClickListener2.
            if (landingTierView != null) {
                landingTierView.animateTiers(1500L);
            }
            landingRootView.setOnClickListener(new PricingTierClickListener2(this));
        }

        if (landingTierView != null && inSelection) {
            landingTierView.drawTiers(currentServiceLevel);
        }
    }

    @Override
    public void onPurchaseRequested(String internalSku) {
        logger.debug("onPurchase - called with internal internalSku = " + internalSku, null);

        if (billingFragment == null) {
            logger.warn("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }
        // Set before the handoff, so that onStop grants the grace period when the purchase flow
        // covers this screen.
        purchaseInProgress = true;
        billingFragment.purchaseItem(internalSku, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first; when it reports the event handled (a fling
        // in the transition test), the views do not get it.
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the transition test uses flings; otherwise false lets the pager handle its own
        // swipes.
        if (!TiersSingleViewTransitionTest.doTransitionAnimation()) {
            return false;
        }

        float dy = e1.getY() - e2.getY();
        // A positive dx means the finger moved right.
        float dx = e2.getX() - e1.getX();

        // The fling must be mostly horizontal, longer than 150 px and faster than 150 px/s.
        // Example: 200 px to the left at 400 px/s from page 0 moves to page 1.
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 150 && Math.abs(velocityX) > 150) {
            if (dx > 0) {
                if (currentPosition > ServiceLevel.BASIC.getValue() - 1) {
                    viewPager.setCurrentItem(currentPosition - 1);
                }
            } else {
                // Forward flings stop at PREMIUM's page, so they never reach the PRO page.
                if (currentPosition < ServiceLevel.PREMIUM.getValue() - 1) {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isSplitGroupDisabled(int group) {
        // Only group 11 counts as disabled.
        return group == 11;
    }

    public String getCommerceActivityCode() {
        return commerceActivityCode;
    }

    public PaymentInfoModel getPaymentInfoModel() {
        return paymentInfoModel;
    }

    public boolean isCommerceIncentiveRevokable() {
        return commerceIncentiveRevokable;
    }

    protected void launchMainActivityIfNeeded() {
        Intent intent = getIntent();
        // Only for launches carrying EXTRA_LAUNCHED_FROM_DEEP_LINK; MainActivity is brought to the
        // front with REORDER_TO_FRONT.
        if (intent != null && intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", false)) {
            logger.debug("launchMainActivityIfNeeded - EXTRA_LAUNCHED_FROM_DEEP_LINK is true; launching Main activity", null);
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainIntent);
        }
    }
}
