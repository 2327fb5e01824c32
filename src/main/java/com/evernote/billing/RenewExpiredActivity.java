/*
 * Shows the screen offered when a paid subscription has expired, letting the user renew monthly or
 * yearly, explore another tier or dismiss. onCreate reads the service level from the intent, picks
 * texts and colours, maps the level to a monthly and yearly SKU pair, obtains a billing fragment
 * and wires the buttons. A level other than PLUS, PREMIUM or PRO, or a missing billing fragment,
 * finishes the activity at once. Prices arrive asynchronously: onStart subscribes to the
 * fragment's price events and fills the buy buttons and savings label on the main thread, and
 * onStop disposes that subscription. Purchases go through PaymentActivity, whose oldPayment
 * callback hands the SKU to the billing fragment.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.OfferTracker;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import app.image.ServiceLevel;

import app.payment2.PaymentCallback;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Map;

import io.reactivex.functions.Consumer;

import logging2.Logger2;

public class RenewExpiredActivity extends BetterFragmentActivity {

    /**
     * Carries ServiceLevel.getValue() as an int; onCreate falls back to PREMIUM's value when it is
     * absent.
     */
    public static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    protected static final Logger2 LOGGER = Logger2.forClass(RenewExpiredActivity.class);
    /**
     * Height in dp at or below which the hero image is hidden.
     */
    private static final int SMALL_SCREEN_LAYOUT_THRESHOLD_DP = 440;
    /**
     * Set in onCreate from the service level, then used both to look up prices in the price map
     * and by trackPurchase.
     */
    protected String mMonthlySku;
    protected String mYearlySku;
    private TextView mContent;
    private TextView mExplore;
    private View mHeroImageFrame;
    private TextView mTitle;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //define views
    private View mXButton;
    protected TextView mMonthlyBuyButton;
    protected View mRoot;
    protected TextView mSaveThisMuch;
    /**
     * Null when BillingUtil finds no billing provider, in which case onCreate finishes before any
     * button listener is wired.
     */
    protected BillingFragmentInterface mBillingFragment;
    protected ServiceLevel mServiceLevel;
    /**
     * Live only between onStart and onStop; onStop disposes it and sets it back to null.
     */
    protected Disposable mDisposable;
    protected TextView mYearlyBuyButton;

    /**
     * Reads the flag that setShownFlag writes; the alwaysShowChurnReduction test preference forces
     * false so the screen can be shown again and again.
     */
    public static boolean alreadyShown() {
        if (AppPrefs.TestPrefs.alwaysShowChurnReduction.getValue()) {
            return false;
        }
        return AppPreferences.getBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", false);
    }

    public static void setShownFlag(boolean b) {
        AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putBoolean("RENEW_EXPIRED_ACTIVITY_SHOWN", b).apply();
    }

    /**
     * Returns null for a null or BASIC level, so callers must check the result before starting it;
     * otherwise the intent carries the level's int value and the account.
     */
    public static Intent getLaunchIntent(ServiceLevel serviceLevel, Account2 account) {
        if (serviceLevel == null || serviceLevel == ServiceLevel.BASIC) {
            return null;
        }
        Intent intent = new Intent(Evernote.getAppContext(), RenewExpiredActivity.class)
                .putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        AccountUtils.accountManager().putAccountExtra(intent, account);
        return intent;
    }

    @Override
    public String getGAName() {
        return "RenewExpiredActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Analytics category for trackEvent; any level other than PRO or PREMIUM, including null, is
     * reported as plus.
     */
    private String getGACategory() {
        if (mServiceLevel == ServiceLevel.PRO) {
            return "upgrade_pro";
        } else if (mServiceLevel == ServiceLevel.PREMIUM) {
            return "upgrade_premium";
        } else {
            return "upgrade_plus";
        }
    }

    private void startObservingPrice() {
        // Subscribes only when no live subscription exists, so repeated onStart calls never stack
        // subscribers. Events are observed on the main thread because the callback writes to
        // views.
        if (mDisposable == null || mDisposable.isDisposed()) {
            mDisposable = mBillingFragment.observePriceEvents()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(Map<String, Price> skuPriceMap) throws Exception {
                            // Both SKUs must map to usable prices before any text changes. For
                            // example, a monthly price string of "$5.99" makes the monthly button
                            // read "$5.99" followed by the per-month suffix.
                            if (Price.isValidMap(skuPriceMap, new String[]{mMonthlySku, mYearlySku})) {
                                // Events can arrive after the activity has exited, so views are
                                // written only while mbIsExited is false.
                                if (!mbIsExited) {
                                    Price monthlyPrice = skuPriceMap.get(mMonthlySku);
                                    Price yearlyPrice = skuPriceMap.get(mYearlySku);

                                    mMonthlyBuyButton.setText(monthlyPrice.getPriceString() + getResources().getString(R.string.suffix_per_month));
                                    mYearlyBuyButton.setText(yearlyPrice.getPriceString() + getResources().getString(R.string.suffix_per_year));

                                    String percentageSaved = Price.getYearlySavings(monthlyPrice, yearlyPrice);
                                    // An empty savings string shows the best_value label instead;
                                    // otherwise the percentage from getYearlySavings is formatted
                                    // into save_money.
                                    String savingsText = TextUtils.isEmpty(percentageSaved) ? getResources().getString(R.string.best_value) :
                                            getResources().getString(R.string.save_money, percentageSaved);

                                    mSaveThisMuch.setText(savingsText);

                                }
                            } else {
                                // An empty map from the isAmazon provider still gets generic
                                // monthly and yearly labels without prices. The warning below is
                                // logged in every invalid case, this one included.
                                if (BillingUtil.isAmazon() && skuPriceMap != null && skuPriceMap.isEmpty()) {
                                    LOGGER.info("configurePrices - skuPriceMap is empty and provider is Amazon; using hard-coded strings", null);
                                    if (!mbIsExited) {
                                        mMonthlyBuyButton.setText(getResources().getString(R.string.monthly));
                                        mYearlyBuyButton.setText(getResources().getString(R.string.yearly));
                                    } else {
                                        LOGGER.info("configurePrices - mbIsExited is true; skipping Amazon hard-coded strings setup", null);
                                    }
                                }
                                LOGGER.warn("configurePrices - isValidMap returned false; aborting", null);
                            }
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    /**
     * The purchase flag picks the Tracker.trackEvent overload: three arguments for purchase
     * attempts, four with a trailing null for dismiss and explore. The label is always the offer
     * code of the expired level.
     */
    private void trackEvent(String action, boolean purchase) {

        final String category = getGACategory();
        final String label = getOfferCode(mServiceLevel);
        if (purchase) {
            // tracked when the user tries to purchase
            Tracker.trackEvent(category, action, label);
        } else {
            // tracked when dismissing or clicking explore
            Tracker.trackEvent(category, action, label, null);
        }
    }

    /**
     * The offer code is passed to the billing fragment, the payment flows, the carousels and
     * OfferTracker; every level other than PRO or PREMIUM gets the plus code.
     */
    public static String getOfferCode(ServiceLevel sl) {
        if (sl == ServiceLevel.PRO) {
            return "ctxt_proChurn_modal_expired";
        } else if (sl == ServiceLevel.PREMIUM) {
            return "ctxt_premiumChurn_modal_expired";
        } else {
            return "ctxt_plusChurn_modal_expired";
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog creation is delegated to the billing fragment, which builds the dialogs for its
        // own ids.
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of flows started by the billing fragment are forwarded to it; the null check
        // covers an onCreate that finished without one.
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renew_expired);

        mRoot = findViewById(R.id.root);
        mHeroImageFrame = findViewById(R.id.hero_image_frame);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mYearlyBuyButton = (TextView) findViewById(R.id.yearly_buy_button);
        mMonthlyBuyButton = (TextView) findViewById(R.id.monthly_buy_button);
        mXButton = findViewById(R.id.x_button);
        mSaveThisMuch = (TextView) findViewById(R.id.save_this_much);
        mExplore = (TextView) findViewById(R.id.explore);

        final Intent thisIntent = getIntent();
        // A missing extra defaults to PREMIUM.
        mServiceLevel = ServiceLevel.findByValue(thisIntent.getIntExtra(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));

        // PLUS gets its own colour scheme and keeps the explore link. Every other level gets
        // incentive texts, hides the explore link and records a show_upsell campaign event.
        if(mServiceLevel == ServiceLevel.PLUS) {
            mRoot.setBackgroundResource(R.color.plus_tier_blue);
            mHeroImageFrame.setBackgroundResource(R.drawable.renew_expiring_top_section_plus);

            mTitle.setText(R.string.your_plus_subscription_has_expired);
            mContent.setText(R.string.plus_expired_renew_content);
            mExplore.setText(R.string.plus_expired_renew_explore);

            mMonthlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
            mYearlyBuyButton.setTextColor(getResources().getColor(R.color.plus_tier_blue));
        } else {
            if (mServiceLevel == ServiceLevel.PREMIUM) {
                mTitle.setText(R.string.your_incentive_premium_subscription_has_expired);
                mContent.setText(R.string.incentive_premium_expired_renew_content);
                mExplore.setText(R.string.pro_expired_renew_explore);
            } else {
                mTitle.setText(R.string.your_incentive_pro_subscription_has_expired);
                mContent.setText(R.string.incentive_pro_expired_renew_content);
                mExplore.setVisibility(View.GONE);
            }
            // hide other button
            mExplore.setVisibility(View.INVISIBLE);
            // Tracking Pro / Premium
            Tracker.trackEvent("campaign", "show_upsell", getAccount().getAccountInfo().getIncentiveName(), 1);
        }

        // Maps the level to its SKU pair; for example, PREMIUM gives premium_1mon and
        // premium_1year. Any other level is rejected here, after its texts were already set, and
        // the activity finishes before a billing fragment is requested.
        if(mServiceLevel == ServiceLevel.PLUS) {
            mYearlySku = "plus_1year";
            mMonthlySku = "plus_1mon";
        } else if( mServiceLevel == ServiceLevel.PREMIUM) {
            mYearlySku = "premium_1year";
            mMonthlySku = "premium_1mon";
        } else if(mServiceLevel == ServiceLevel.PRO) {
            mYearlySku = "pro_one_1year";
            mMonthlySku = "pro_one_1mon";
        }
        else {
            LOGGER.error("invalid service level", null);
            finish();
            return;
        }

        // Requested only after the SKUs are known, together with the offer code for the current
        // level.
        mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), getOfferCode(mServiceLevel));

        // without a billing provider the activity cannot work; just quit
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
            return;
        }

        //handle buy buttons
        mMonthlyBuyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Accounts flagged to redirect purchases go to the tier carousel instead of paying
                // from this screen.
                if (getAccount().getAccountInfo().shouldRedirectPurchase()) {
                    startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else {
                    if (mBillingFragment != null) {
                        final RenewExpiredActivity outWeakRef = RenewExpiredActivity.this;
                        // The payment flow receives the activity only through a WeakReference,
                        // which by itself does not keep the activity from being collected.
                        final WeakReference activityWeakReference = new WeakReference<>(outWeakRef);
                        PaymentActivity.launchPaymentFlow(activityWeakReference, mServiceLevel, getOfferCode(mServiceLevel), "paymentIntentExtraMontyly", getAccount().getAccountInfo(), new PaymentCallback() {
                            @Override
                            public void oldPayment() {
                                // Only this path buys through the billing fragment and records the
                                // selected SKU; newPayment does nothing here.
                                mBillingFragment.purchaseItem(mMonthlySku, RenewExpiredActivity.this);
                                trackPurchase(mMonthlySku);
                            }

                            @Override
                            public void newPayment() {
                                // Do in activity
                            }

                        });
                        // Tracking Pro / Premium
                        String upsellId;
                        // A ClassCastException from getIncentiveName is logged, and the click is
                        // still tracked with an empty id.
                        try {
                            upsellId = getAccount().getAccountInfo().getIncentiveName();
                        } catch (ClassCastException e) {
                            LOGGER.error(e, null);
                            upsellId = "";
                        }
                        Tracker.trackEvent("campaign", "click_btn_upsell", upsellId, 1);
                    }
                }
            }
        });

        mYearlyBuyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getAccount().getAccountInfo().shouldRedirectPurchase()) {
                    startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(getAccount(), RenewExpiredActivity.this, mServiceLevel, getOfferCode(mServiceLevel)));
                } else {
                    if (mBillingFragment != null) {
                        final WeakReference activityWeakReference = new WeakReference<>(RenewExpiredActivity.this);
                        // The yearly path calls launchPayment without an extra key, while the
                        // monthly path calls launchPaymentFlow with one; the callback logic is the
                        // same apart from the SKU.
                        PaymentActivity.launchPayment(activityWeakReference, mServiceLevel, getOfferCode(mServiceLevel), getAccount().getAccountInfo(), new PaymentCallback() {
                            @Override
                            public void oldPayment() {
                                mBillingFragment.purchaseItem(mYearlySku, RenewExpiredActivity.this);
                                trackPurchase(mYearlySku);
                            }

                            @Override
                            public void newPayment() {
                                // Do in activity
                            }

                        });
                        // Tracking Pro / Premium
                        String upsellId;
                        try {
                            upsellId = getAccount().getAccountInfo().getIncentiveName();
                        } catch (ClassCastException e) {
                            LOGGER.error(e, null);
                            upsellId = "";
                        }
                        Tracker.trackEvent("campaign", "click_btn_upsell", upsellId, 1);
                    }
                }
            }
        });

        mExplore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Premium leads to Pro, Plus to Premium, anything else to Plus
                ServiceLevel sl = ServiceLevel.PREMIUM;
                // Worked case: an expired PRO level falls to the last branch and explores PLUS,
                // while the offer code passed along still belongs to PRO.
                if (mServiceLevel == ServiceLevel.PREMIUM) {
                    sl = ServiceLevel.PRO;
                } else if (mServiceLevel != ServiceLevel.PLUS) {
                    sl = ServiceLevel.PLUS;
                }

                startActivity(
                        NewTierCarouselActivity.newIntent(
                                getAccount(),
                                RenewExpiredActivity.this,
                                true,
                                sl,
                                getOfferCode(mServiceLevel)
                        ));

                trackExplore();
            }
        });

        // The root usually has no height yet during onCreate, so this first pass uses the screen
        // height; onConfigurationChanged runs it again after the next layout.
        setupLayoutBasedOnScreenSize();

        //handle x button
        mXButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MessageManager mgr =
                        MessageManager.getInstance();
                // PRO and PLUS get their own expired card types, and every other level gets
                // PREMIUM_EXPIRED.
                mgr.showCard(
                        mServiceLevel == ServiceLevel.PRO ? MessageCard.CardType.PRO_EXPIRED : mServiceLevel == ServiceLevel.PLUS ? MessageCard.CardType.PLUS_EXPIRED : MessageCard.CardType.PREMIUM_EXPIRED
                        ,
                        getAccount());
                trackDismiss();

                // Tracking Pro / Premium
                Tracker.trackEvent("campaign", "close_upsell", getAccount().getAccountInfo().getIncentiveName(), 1);

                finish();
            }
        });

        // Set on every successful creation, recreation included; the early finishes above leave
        // the flag untouched.
        setShownFlag(true);

        // Page views are counted only on a fresh start, not when the activity is restored from
        // saved state.
        if(savedInstanceState == null) {
            if(mServiceLevel == ServiceLevel.PLUS) {
                Tracker.trackPageView("/churn/plus/expired");
            } else if(mServiceLevel == ServiceLevel.PREMIUM) {
                Tracker.trackPageView("/churn/premium/expired");
            } else {
                Tracker.trackPageView("/churn/pro/expired");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disposal in onStop, so prices are observed only while the activity is
        // visible.
        startObservingPrice();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing and then clearing the field lets startObservingPrice subscribe again on the
        // next onStart.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;

        // Only a stop that ends the activity resets the churn-reduction dialog state to NOT_SHOWN;
        // a stop for backgrounding or recreation keeps it.
        if (isFinishing()) {
            MessageManager.getInstance()
                    .setDialogState(MessageCard.CardShowContext.CHURN_REDUCTION, MessageCard.CardState.NOT_SHOWN);
        }
    }


    /**
     * Hides the hero image on short screens and shows it otherwise.
     */
    protected void setupLayoutBasedOnScreenSize() {
        int heightDp;

        // Use the root view's height once it has been laid out, otherwise
        // the height of the whole screen.
        if (mRoot != null && mRoot.getHeight() > 0) {
            heightDp = DisplayUtils.pxToDp(mRoot.getHeight());
        } else {
            DisplayMetrics dm = DisplayUtils.getDisplayMetrics();
            heightDp = DisplayUtils.pxToDp(dm.heightPixels);
        }

        LinearLayout.LayoutParams paramsHeroImageFrame = (LinearLayout.LayoutParams) mHeroImageFrame.getLayoutParams();
        if(heightDp <= SMALL_SCREEN_LAYOUT_THRESHOLD_DP) {
            paramsHeroImageFrame.height = 0;
            paramsHeroImageFrame.setMargins(paramsHeroImageFrame.leftMargin,
                    0,
                    paramsHeroImageFrame.rightMargin,
                    paramsHeroImageFrame.bottomMargin);
        } else {
            paramsHeroImageFrame.height = getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_height);
            paramsHeroImageFrame.setMargins(paramsHeroImageFrame.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.renew_activity_hero_image_margin_top),
                    paramsHeroImageFrame.rightMargin,
                    paramsHeroImageFrame.bottomMargin);
        }
        // Changing the LayoutParams fields in place has no visible effect until a layout is
        // requested.
        mHeroImageFrame.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // New dimensions are known only after the next layout pass, so the resize waits for one
        // global layout and then unregisters, running once per configuration change.
        ViewUtil2.addOnGlobalLayoutListener(mRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtil2.removeOnGlobalLayoutListener(mRoot);
                setupLayoutBasedOnScreenSize();
            }
        });
    }

    protected void trackDismiss() {
        trackEvent("dismissed_upsell", false); // Non purchase
    }

    protected void trackExplore() {
        // The action names the expired level, not the tier being explored; for example, PREMIUM
        // reports clicked_premium even though the carousel opens PRO.
        String action = mServiceLevel == ServiceLevel.PLUS ? "clicked_plus" : mServiceLevel == ServiceLevel.PREMIUM ? "clicked_premium" : "clicked_pro";
        trackEvent(action, false); // Non purchase
    }

    protected void trackPurchase(String sku) {
        // Each of the six known SKUs maps to its own selected action; an unknown SKU records no
        // event, but OfferTracker below still records the offer code.
        if ("plus_1year".equals(sku)) {
            trackEvent("selected_plus_yr", true);
        } else if ("premium_1year".equals(sku)) {
            trackEvent("selected_premium_yr", true);
        } else if ("pro_one_1year".equals(sku)) {
            trackEvent("selected_pro_yr", true);
        } else if ("plus_1mon".equals(sku)) {
            trackEvent("selected_plus_mo", true);
        } else if ("premium_1mon".equals(sku)) {
            trackEvent("selected_premium_mo", true);
        } else if ("pro_one_1mon".equals(sku)) {
            trackEvent("selected_pro_mo", true);
        }

        OfferTracker.track(getOfferCode(mServiceLevel));
    }
}
