/*
 * Shows a full-screen prompt that tells a Plus, Premium or Professional user how many days remain
 * on their subscription, and offers to renew, explore tiers or dismiss. onCreate reads the tier
 * from the intent and fills the title from the day count. It then gets a billing fragment for the
 * tier's offer code and resolves the SKU to buy; when no billing fragment exists, the activity
 * finishes at once. A renew tap waits on the fragment's price events and, on the first price map,
 * hands off to PaymentActivity, whose oldPayment callback starts the purchase of that SKU.
 * mDisposable holds at most one price subscription at a time, and mAlreadyClicked blocks
 * overlapping renew attempts until that subscription ends.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.clj.fastble.utils.EvernoteUtils;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.android.collect.UriConverters;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.OfferTracker;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import app.component.ComponentResolver;
import app.image.ServiceLevel;
import app.payment2.PaymentCallback;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableDoOnLifecycle;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import logging2.Logger2;

import io.reactivex.internal.functions.Functions;

import rx.android.AndroidSchedulers;

import schedulers.RxSchedulers;

import io.reactivex.plugins.RxJavaPlugins;

public class RenewExpiringActivity extends BetterFragmentActivity {
    protected static final Logger2 LOGGER = Logger2.forClass(RenewExpiredActivity.class);
    /**
     * Height in dp at or below which setupLayoutBasedOnScreenSize collapses the hero image frame.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;
    /**
     * Intent extra carrying the ServiceLevel integer value; onCreate reads PREMIUM when it is
     * absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";

    protected View mRoot;
    protected ServiceLevel mServiceLevel;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected BillingFragmentInterface mBillingFragment;
    /**
     * SKU passed to purchaseItem and read by trackRenew; onCreate replaces a null or invalid
     * account SKU with the tier's yearly SKU.
     */
    protected String mCurrentSku;
    /**
     * True while an accepted renew tap is waiting for price events; cleared when that subscription
     * emits or is disposed.
     */
    protected boolean mAlreadyClicked;

    private View mHeroImageFrame;
    private TextView mTitle;
    private TextView mContent;
    private TextView mExplore;
    private TextView mRenewButton;
    private TextView mNotNowButton;

    private PluralFormatter mPlurr;

    /**
     * The single live price subscription: either the one opened in onCreate or the one opened by a
     * renew tap.
     */
    private Disposable mDisposable;

    @MainThread
    private void disposeDisposable() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "RenewExpiringActivity";
    }

    /**
     * Get an intent for the RenewExpiringActivity - returns null if the service level is null or Basic.
     *
     * @param serviceLevel should be PLUS, PREMIUM, or PROFESSIONAL
     * @param account      the account to renew
     * @return the intent or null
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account2 account) {
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
            return null;
        }
        Intent intent = new Intent(Evernote.getAppContext(), RenewExpiringActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        AccountUtils.accountManager().putAccount(intent, account);
        return intent;
    }

    /**
     * Returns the offer code for the given service level.
     */
    public static String getOfferCode(ServiceLevel serviceLevel) {
        // Any level other than PLUS or PREMIUM, including BASIC or null, yields the professional
        // code; getGACategory and the tier branches in onCreate use the same fallback.
        if (serviceLevel == ServiceLevel.PLUS) {
            return "ctxt_plusChurn_modal_expiring";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expiring";
        } else {
            return "ctxt_proChurn_modal_expiring";
        }
    }

    /**
     * Persists whether the prompt has been shown; onCreate sets it to true every time the activity
     * is created.
     */
    public static void setAlreadyShownFlag(boolean shown) {
        AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", shown).apply();
    }

    public static boolean alreadyShown() {
        // The test preference alwaysShowChurnReduction makes this report false whatever the stored
        // flag says.
        if (AppPrefs.TestPrefs.alwaysShowChurnReduction.getValue()) {
            return false;
        }
        return AppPreferences.getBoolean("RENEW_EXPIRING_ACTIVITY_SHOWN", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the billing fragment can complete flows it started; skipped when
        // onCreate finished early without one.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The root's height changes only on the next layout pass, so the recomputation runs from a
        // global layout listener; removing it first makes it fire once per configuration change
        // instead of on every layout.
        ViewUtil2.addOnGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtil2.removeOnGlobalLayoutListener(mRoot);

                setupLayoutBasedOnScreenSize();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPlurr = ComponentResolver.INSTANCE.getFromContext(this, PluralFormatterProvider.class)
            .getFormatter();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expiring);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mExplore = (TextView) findViewById(R.id.explore);
        mRenewButton = (TextView) findViewById(R.id.renew);
        mNotNowButton = (TextView) findViewById(R.id.not_now);
        // A missing extra is read as PREMIUM.
        mServiceLevel = ServiceLevel.findByValue(getIntent().getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));


        // Drives the title in each tier branch: 3 gives the plural title with N = "3", 0 gives the
        // expires-today string, and -1 gives the has-expired string plus a warning log.
        int daysLeftOfSubscription = ChurnReductionProducer.daysLeftOfSubscription(getAccount());

        // Only the Plus branch restyles the background, hero image and button colors; Premium and
        // the final branch, which also catches any other level, keep the layout's defaults.
        if (mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_plus_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.plus_expires_today);
            } else {
                mTitle.setText(R.string.your_plus_subscription_has_expired);
                LOGGER.warn("Expiring days value for plus subscription is negative. Show fallback", null);
            }
            mContent.setText(R.string.plus_expire_in_7_days_content);
            mRenewButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mRenewButton.setText(R.string.renew_expiring_renew_plus);
            mNotNowButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_premium_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.premium_expires_today);
            } else {
                mTitle.setText(R.string.your_premium_subscription_has_expired);
                LOGGER.warn("Expiring days value for premium subscription is negative. Show fallback", null);
            }
            mContent.setText(R.string.premium_expire_in_7_days_content);
            mRenewButton.setText(R.string.renew_expiring_renew_premium);
        } else {
            if (daysLeftOfSubscription > 0) {
                mTitle.setText(mPlurr.format(R.string.plural_pro_expire_in_n_days_title, "N", Integer.toString(daysLeftOfSubscription)));
            } else if (daysLeftOfSubscription == 0) {
                mTitle.setText(R.string.pro_expires_today);
            } else {
                mTitle.setText(R.string.your_pro_subscription_has_expired);
                LOGGER.warn("Expiring days value for professional subscription is negative. Show fallback", null);
            }
            mContent.setText(R.string.pro_expire_in_7_days_content);
            mRenewButton.setText(R.string.renew_expiring_renew_pro);
        }

        // The fragment is tied to this tier's offer code, which the tracking and tier carousel
        // launches also use.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState,
                getAccount(), getOfferCode(mServiceLevel));
        // finish() only schedules teardown, so the return is needed to skip the setup below that
        // uses the billing fragment.
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
            return;
        }

        // Opens a price subscription that simply disposes itself when the first price map arrives
        // on the main thread; errors go to RxJava's default error consumer. A renew tap disposes
        // it first if it is still pending.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) throws Exception {
                        disposeDisposable();
                    }
                }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());

        mCurrentSku = getAccount().getAccountInfo().getCurrentSku();
        // For example, a Premium user whose account has no valid SKU gets "premium_1year"; the
        // error log records that the fallback was used.
        if (mCurrentSku == null || !UriConverters.isValidSku(mCurrentSku)) {
            if (mServiceLevel == ServiceLevel.PLUS) {
                mCurrentSku = "plus_1year";
            } else if (mServiceLevel == ServiceLevel.PREMIUM) {
                mCurrentSku = "premium_1year";
            } else {
                mCurrentSku = "pro_one_1year";
            }
            LOGGER.error("Current sku is null! This shouldn't happen.", null);
        }

        mRenewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Accounts flagged to redirect purchases go to the tier carousel instead; this
                // path sets no click guard and records no renew tracking.
                if (getAccount().getAccountInfo().shouldRedirectPurchase()) {
                    startActivity(EvernoteUtils.buildTierCarouselIntent(getAccount(), RenewExpiringActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else if (mBillingFragment != null && !mAlreadyClicked) {
                    mAlreadyClicked = true;
                    OfferTracker.track(getOfferCode(mServiceLevel));
                    disposeDisposable();
                    Observable priceEvents = mBillingFragment.observePriceEvents()
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    // Allows another click once the subscription is disposed
                    Action resetClicked = new Action() {
                        @Override
                        public void run() throws Exception {
                            mAlreadyClicked = false;
                        }
                    };
                    // ObservableDoOnLifecycle runs resetClicked when this subscription is
                    // disposed, either below after a price emission or from onStop, so the button
                    // becomes usable again.
                    mDisposable = RxJavaPlugins.onAssembly(new ObservableDoOnLifecycle<>(priceEvents, Functions.emptyConsumer(), resetClicked))
                            .subscribe(new Consumer<Map<String, Price>>() {
                                @Override
                                public void accept(Map<String, Price> prices) throws Exception {
                                    // PaymentActivity decides which callback runs; only oldPayment
                                    // leads to purchaseItem with mCurrentSku, and newPayment does
                                    // nothing here.
                                    PaymentActivity.launchPayment(new WeakReference<>(RenewExpiringActivity.this), mServiceLevel, getOfferCode(mServiceLevel), getAccount().getAccountInfo(), new PaymentCallback() {
                                        @Override
                                        public void oldPayment() {
                                            mBillingFragment.purchaseItem(mCurrentSku,
                                                    RenewExpiringActivity.this);
                                        }

                                        @Override
                                        public void newPayment() {
                                        }

                                    });
                                    // Clears the guard and drops the subscription after the first
                                    // price map, so one accepted tap launches payment at most
                                    // once.
                                    mAlreadyClicked = false;
                                    disposeDisposable();
                                }
                            }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                    // Tracked as soon as the tap is accepted, before any price has arrived.
                    trackRenew();
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackFullFeatureSetLink();
                // Opens the tier carousel for this tier and offer code without finishing this
                // screen.
                startActivity(NewTierCarouselActivity.newIntent(getAccount(), RenewExpiringActivity.this, true, mServiceLevel, getOfferCode(mServiceLevel)));
            }
        });

        // On first creation the root has not been measured yet, so this falls back to the display
        // height.
        setupLayoutBasedOnScreenSize();

        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before closing, asks MessageManager to show the about-to-expire card matching
                // the tier, using the same PLUS / PREMIUM / otherwise-pro split.
                MessageManager.getInstance().showCard(mServiceLevel == ServiceLevel.PLUS ? MessageCard.CardType.PLUS_ABOUT_TO_EXPIRE : mServiceLevel == ServiceLevel.PREMIUM ? MessageCard.CardType.PREMIUM_ABOUT_TO_EXPIRE : MessageCard.CardType.PRO_ABOUT_TO_EXPIRE, getAccount());
                finish();
                trackNotNow();
            }
        });

        setAlreadyShownFlag(true);

        // The page view is logged only on a fresh launch, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            Tracker.trackPageView(mServiceLevel == ServiceLevel.PLUS ?
                    "/churn/plus/expiring" :
                    mServiceLevel == ServiceLevel.PREMIUM ?
                            "/churn/premium/expiring" :
                            "/churn/pro/expiring");
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        return mBillingFragment.buildDialog(id);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a real finish, not a stop for backgrounding, resets the churn-reduction dialog
        // state to NOT_SHOWN.
        if (isFinishing()) {
            MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.CHURN_REDUCTION, MessageCard.CardState.NOT_SHOWN);
        }

        // Abandons a renew tap whose prices have not arrived yet; its reset action then re-enables
        // the button.
        disposeDisposable();
    }

    protected void setupLayoutBasedOnScreenSize() {
        int screenHeightDp;

        // Uses the measured root height once layout has happened, otherwise the full display
        // height in pixels.
        if (mRoot != null && mRoot.getHeight() > 0) {
            screenHeightDp = DisplayUtils.pxToDp(mRoot.getHeight());
        } else {
            DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            screenHeightDp = DisplayUtils.pxToDp(screenHeight);
        }
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        // For example, a converted height of 400 dp is at or below 440, so the frame gets height 0
        // and no top margin; 441 dp or more restores the height and top margin from dimension
        // resources. The left, right and bottom margins are kept in both cases.
        if (screenHeightDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            topParams.height = 0;
            topParams.setMargins(topParams.leftMargin, 0, topParams.rightMargin, topParams.bottomMargin);
        } else {
            topParams.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            topParams.setMargins(topParams.leftMargin, getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top), topParams.rightMargin, topParams.bottomMargin);
        }
        // The changed LayoutParams take effect only after a layout request.
        mHeroImageFrame.requestLayout();
    }

    private void trackEvent(String action, boolean isEngagement) {
        // Both branches log the tier's category, the action and the offer code; engagement events
        // use the three-argument Tracker.trackEvent, and the others use the overload with an extra
        // null argument.
        if (isEngagement) {
            Tracker.trackEvent(getGACategory(), action, getOfferCode(mServiceLevel));
        } else {
            Tracker.trackEvent(getGACategory(), action, getOfferCode(mServiceLevel), null);
        }
    }

    protected void trackFullFeatureSetLink() {
        trackEvent(mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" :
                        mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" :
                                "clicked_pro",
                false);
    }

    protected void trackNotNow() {
        trackEvent("dismissed_upsell", false);
    }

    protected void trackRenew() {
        // Maps the six known yearly and monthly SKUs to selection events; any other SKU logs
        // nothing.
        if ("plus_1year".equals(mCurrentSku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(mCurrentSku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(mCurrentSku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(mCurrentSku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(mCurrentSku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(mCurrentSku)) {
            trackEvent("selected_pro_mo", true);
        }
    }

    private String getGACategory() {
        String gaCategory;
        if (mServiceLevel == ServiceLevel.PLUS) {
            gaCategory = "upgrade_plus";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            gaCategory = "upgrade_premium";
        } else {
            gaCategory = "upgrade_pro";
        }
        return gaCategory;
    }
}
