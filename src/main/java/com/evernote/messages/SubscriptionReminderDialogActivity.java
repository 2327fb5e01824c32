/*
 * Shows an upsell dialog for the plan stored under "latest_selected_promotion_id". onCreate loads
 * the layout, obtains a billing fragment, reports the promotion as shown and wires the two
 * buttons. onStart subscribes to price events and fills the title, message and cover image for
 * Plus or Premium, finishing the activity when the plan is neither. Upgrading buys directly only
 * when the latest price map holds the matching SKU, and otherwise opens the tier carousel. onStop
 * disposes the price subscription and, when the activity is finishing, marks the dialog card
 * DISMISSED.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.obnevio.R;

import app.image.ServiceLevel;
import app.marketing.PromotionManager;
import app.userclient.Promotion;
import io.reactivex.disposables.Disposable;
import logging2.Logger2;
import rx.android.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import schedulers.RxSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubscriptionReminderDialogActivity extends BetterFragmentActivity {
    protected static final Logger2 LOGGER = Logger2.forClass(SubscriptionReminderDialogActivity.class);

    /**
     * onCreate replaces this initial value with the stored preference, which defaults to an empty
     * string.
     */
    protected String selectedPlan = "selected_plus_mo";

    private BillingFragmentInterface billingFragment;
    private Disposable priceSubscription;
    private ImageView coverImage;
    private FrameLayout dialogCover;
    /**
     * Latest price map from the billing fragment, keyed by SKU. It stays null until the first
     * price event, and while it is null, purchaseSelectedPlan falls back to the carousel.
     */
    private Map<String, Price> prices;

    @Override
    public String getGAName() {
        return SubscriptionReminderDialogActivity.class.getSimpleName();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Opens the carousel at PLUS for plus plan ids and at PREMIUM for every other id, including an
     * empty one.
     */
    protected void startUpgradeFlow() {
        Intent tierCarousel;

        if (PromotionManager.isPlusPlan(selectedPlan)) {
            tierCarousel = NewTierCarouselActivity.newIntent(getAccount(), this, true, ServiceLevel.PLUS, "ctxt_cartabandon_dialog_plus");
        } else {
            tierCarousel = NewTierCarouselActivity.newIntent(getAccount(), this, true, ServiceLevel.PREMIUM, "ctxt_cartabandon_dialog_premium");
        }

        startActivity(tierCarousel);
    }

    /**
     * Maps the plan id to a billing SKU, for example "selected_plus_yr" to "plus_1year". Any id
     * not listed leaves sku null.
     */
    protected void purchaseSelectedPlan() {
        String sku = null;

        switch (selectedPlan) {
            case "selected_premium_mo":
                sku = "premium_1mon";
                break;
            case "selected_premium_yr":
                sku = "premium_1year";
                break;
            case "selected_plus_mo":
                sku = "plus_1mon";
                break;
            case "selected_plus_yr":
                sku = "plus_1year";
                break;
        }

        // Buys directly only when the billing fragment exists, prices have arrived and they
        // include the SKU. For example, a click before the first price event finds prices null and
        // opens the carousel instead.
        if (billingFragment != null && prices != null && sku != null && prices.containsKey(sku)) {
            billingFragment.purchaseItem(sku, this);
        } else {
            startUpgradeFlow();
        }
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException. The view is also made
     * visible.
     */
    protected void setTextAndShow(int viewResource, CharSequence text) {
        View v = findViewById(viewResource);
        ((TextView) v).setText(text);
        v.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to the billing fragment when one was obtained.
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_reminder_dialog);
        dialogCover = findViewById(R.id.dialog_cover);
        coverImage = findViewById(R.id.dialog_cover_image);


        TextView linkLearnMore = findViewById(R.id.info_button);
        linkLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpgradeFlow();
            }
        });

        // get billing fragment for price
        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, null, "ctxt_cartabandon_dialog_plus");

        // An empty stored value matches neither plan, so onStart finishes the activity.
        selectedPlan = AppPreferences.getStringValue("latest_selected_promotion_id", "");

        String goPlus = null;
        // Chooses which promotion id to report as shown. When the plan is neither Plus nor
        // Premium, nothing is reported.
        if (PromotionManager.isPlusPlan(selectedPlan)) {
            goPlus = "msg_cartAbandon_plus_mobile";
        } else if (PromotionManager.isPremiumPlan(selectedPlan)){
            goPlus = "msg_cartAbandon_premium_mobile";
        }

        if (goPlus != null) {
            // report the promotion as shown
            PromotionManager.promotionsShownAsync(getAccount(), Collections.singletonList(goPlus), promotionsListener);
        }

        // Any plan that is not Plus, including an empty id, is tracked under the premium context.
        String upgradeContext = PromotionManager.isPlusPlan(selectedPlan) ?
                "ctxt_cartabandon_dialog_plus" :
                "ctxt_cartabandon_dialog_premium";

        // track saw it
        Tracker.trackEvent("upgrade_basic", "saw_upsell", upgradeContext);


        // "Not now" tracks set_reminder and finishes the activity, so the following onStop records
        // the card as DISMISSED.
        View.OnClickListener negativeButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // track set reminder button click
                String upgradeContext= PromotionManager.isPlusPlan(selectedPlan) ?
                        "ctxt_cartabandon_dialog_plus" :
                        "ctxt_cartabandon_dialog_premium";

                Tracker.trackEvent("upgrade_basic", "set_reminder", upgradeContext);
                finish();
            }
        };

        setTextAndShow(R.id.negative_button, getString(R.string.card_not_now));
        findViewById(R.id.negative_button).setOnClickListener(negativeButtonClick);

        // Tracks accepted_upsell, then tries a direct purchase with the carousel as fallback.
        View.OnClickListener positiveButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // track accepted upsell
                String upgradeContext = PromotionManager.isPlusPlan(selectedPlan) ?
                    "ctxt_cartabandon_dialog_plus" :
                    "ctxt_cartabandon_dialog_premium";

                Tracker.trackEvent("upgrade_basic", "accepted_upsell", upgradeContext);

                purchaseSelectedPlan();
            }
        };

        setTextAndShow(R.id.positive_button, getString(R.string.upgrade));
        findViewById(R.id.positive_button).setOnClickListener(positiveButtonClick);


    }

    @Override
    protected void onStart() {
        super.onStart();

        // subscribe for pricing
        if (billingFragment != null) {
            // Subscribes on the io scheduler and observes on the main thread, so prices is written
            // on the UI thread, where the click handlers read it. Each event replaces the whole
            // map. The subscription lasts from onStart until onStop.
            priceSubscription = billingFragment.observePriceEvents()
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            Map priceMap = (Map) o;
                            prices = priceMap;
                        }
                    }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }

        // set layout of image based on level, since different tiers have different images/dimensions
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();

        // The two tiers differ in background, text, image and cover size. The premium branch also
        // sets all four image margins to zero.
        if (PromotionManager.isPlusPlan(selectedPlan)) {
            setTextAndShow(R.id.title, getString(R.string.subscription_reminder_dialog_title_plus));
            dialogCover.setBackgroundColor(getResources().getColor(R.color.plus_tier_blue));
            setTextAndShow(R.id.message, getString(R.string.plus_description_gnome));
            coverImage.setImageResource(R.drawable.vd_tiers_plus_horizontal);
            layoutParams.width = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_width_plus);
            layoutParams.height = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_height);
            coverImage.setLayoutParams(layoutParams);
        } else if (PromotionManager.isPremiumPlan(selectedPlan)) {
            setTextAndShow(R.id.title, getString(R.string.subscription_reminder_dialog_title_premium));
            dialogCover.setBackgroundColor(getResources().getColor(R.color.new_evernote_green));
            setTextAndShow(R.id.message, getString(R.string.premium_description_gnome));
            coverImage.setImageResource(R.drawable.vd_tiers_premium_horizontal);
            layoutParams.width = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_width_premium);
            layoutParams.height = (int) getResources().getDimension(R.dimen.subscription_reminder_dialog_cover_image_height_premium);
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            // Reached when the plan is neither tier, for example an empty preference. The
            // following onStop then records the card as DISMISSED.
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // unsubscribe from pricing
        if (priceSubscription != null) {
            priceSubscription.dispose();
            priceSubscription = null;
        }

        // Only a finishing activity counts as dismissed. A stop during a configuration change or
        // while the app is in the background leaves the card state alone.
        if (isFinishing()) {
            MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.SUBSCRIPTION_REMINDER_DIALOG, MessageCard.CardState.DISMISSED);
        }
    }

    /**
     * Both callbacks only log the outcome of reporting the promotion as shown.
     */
    private PromotionManager.PromotionsShownListener promotionsListener = new PromotionManager.PromotionsShownListener() {
        @Override
        public void onFailure() {
            LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
        }

        @Override
        public void onSuccess(List<Promotion> resultMap) {
            LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }
    };
}
