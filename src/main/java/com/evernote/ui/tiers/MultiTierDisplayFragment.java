/*
 * Purchase screen that lists a summary card for each paid tier and routes taps into the purchase
 * flow inherited from TierPurchasingFragment. onCreateView builds the cards, keeps the PLUS and
 * PREMIUM ones in fields and wires their click listeners. applyPrices later validates received
 * prices, caches them in the shared static sPrices and writes monthly prices onto those cards. A
 * purchase tap opens the periodicity dialog, and onPeriodicitySelected starts the purchase and
 * then logs and tracks the choice. showOfflineState swaps the cards to a learn-more state.
 */
package com.evernote.ui.tiers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.billing.InternalSKUs;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.RedesignMaxWidthLinearLayout;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import app.image.ServiceLevel;
import logging2.Logger2;
import com.evernote.MiscUtils;

import java.util.Map;

public class MultiTierDisplayFragment extends TierPurchasingFragment {
    protected static final Logger2 LOG18 = Logger2.forTag("MultiTierDisplayFragment");

    /**
     * Vertical gap converted from dp once at class load; one is placed before the first card and
     * one after each card.
     */
    private static final int SPACER_PX = DisplayUtils.dpToPx(15f);

    private View rootView;
    private EvernoteTextView dismissButton;
    private RedesignMaxWidthLinearLayout tiersContainer;
    private TierSummaryListItem plusItem;
    private TierSummaryListItem premiumItem;

    @Override
    protected void applyPrices(Map<String, Price> prices) {
        LOG18.debug("pricesReceived - called", null);
        // Prices are used only if the map validates against the full internal SKU list; otherwise
        // nothing is cached or shown.
        if (!Price.isValidMap(prices, InternalSKUs.ALL_SKUS)) {
            LOG18.warn("pricesReceived - isValidMap returned false; aborting", null);
            return;
        }

        // Stored in the shared static so a later onCreateView can show these prices through
        // configurePrices without waiting for a new delivery.
        TierPurchasingFragment.sPrices = prices;

        final Price plusPrice = prices.get("plus_1mon");
        final Price premiumPrice = prices.get("premium_1mon");
        LOG18.debug("pricesReceived", null);
        // The cards stay null until onCreateView has built them, and a missing monthly price
        // leaves that card unchanged.
        if (plusItem != null && plusPrice != null) {
            plusItem.addMonthlyPrice(mActivity, plusPrice);
        }

        if (premiumItem != null && premiumPrice != null) {
            premiumItem.addMonthlyPrice(mActivity, premiumPrice);
        }
    }

    @Override
    protected void onPeriodicitySelected(ServiceLevel level, boolean monthly) {
        // Logging and tracking happen only after startPurchase reports success; levels other than
        // PLUS and PREMIUM are bought without any event.
        if (!startPurchase(level, monthly)) {
            LOG18.warn("startPurchase - something went wrong in startPurchase; aborting", null);
            return;
        }

        if (level.equals(ServiceLevel.PLUS)) {
            if (monthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                trackSelection("selected_plus_mo");
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                trackSelection("selected_plus_yr");
            }
        } else if (level.equals(ServiceLevel.PREMIUM)) {
            if (monthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                trackSelection("selected_premium_mo");
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                trackSelection("selected_premium_yr");
            }
        }
    }

    @Override
    void trackVisibility(String message) {
    }

    /** A tier's purchase button: asks for the periodicity, then onPeriodicitySelected buys it. */
    void onPurchaseClicked(ServiceLevel level, boolean calledFromMultiTierFragment) {
        showPeriodicitySelectionDialog(level, calledFromMultiTierFragment);
    }

    /** A tap on a tier's summary: shows that tier's full feature list. */
    void onTierClicked(ServiceLevel level) {
        showDetailedFeatureList(level);
    }

    @Override
    protected String getFragmentName() {
        return "MultiTierDisplayFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (debugLogging) {
            MiscUtils.appendAndLog(new StringBuilder("onCreateView - savedInstanceState is null = "),
                    String.valueOf(savedInstanceState == null), LOG18, null);
        }

        // Inflated without attaching, since the fragment returns the view for its container.
        rootView = inflater.inflate(R.layout.multi_tier_display_fragment, container, false);

        // Only phones tint the top bar.
        if (!TabletUtils.isTablet()) {
            View topBar = rootView.findViewById(R.id.top_bar);
            topBar.setBackgroundColor(mActivity.getResources().getColor(R.color.black_32_alpha));
        }

        EvernoteScrollView scrollView = (EvernoteScrollView) rootView.findViewById(R.id.multi_tier_scroll_view);
        tiersContainer = (RedesignMaxWidthLinearLayout) rootView.findViewById(R.id.tiers_container_view);
        dismissButton = (EvernoteTextView) rootView.findViewById(R.id.dismiss_multi_tier_button);

        // Cleared first so the container holds only the cards built here, starting with a spacer.
        tiersContainer.removeAllViews();
        tiersContainer.addView(createSpacerView(SPACER_PX));
        // Counts down by value from PREMIUM to the first value above BASIC, so higher tiers are
        // added first and BASIC gets no card.
        for (int level = ServiceLevel.PREMIUM.getValue(); level > ServiceLevel.BASIC.getValue(); level--) {
            ServiceLevel currentLevel = ServiceLevel.findByValue(level);
            TierSummaryListItem summaryListItem;
            // A failure while inflating or preparing one card is logged and that card is skipped;
            // the loop goes on with the next level.
            try {
                summaryListItem = (TierSummaryListItem) inflater.inflate(R.layout.tier_summary_list_item, tiersContainer, false);
                summaryListItem.prepareForServiceLevel(mActivity, currentLevel);
            } catch (Exception e) {
                LOG18.error("refreshTierView - exception thrown: ", e);
                summaryListItem = null;
            }

            if (summaryListItem != null) {
                if (currentLevel.equals(ServiceLevel.PLUS)) {
                    plusItem = summaryListItem;
                } else if (currentLevel.equals(ServiceLevel.PREMIUM)) {
                    premiumItem = summaryListItem;
                }
                tiersContainer.addView(summaryListItem);
                tiersContainer.addView(createSpacerView(SPACER_PX));
            }
        }

        dismissButton.setOnClickListener(new DismissClickListener(this));
        // These calls expect both the PLUS and the PREMIUM card to have been built by the loop
        // above.
        plusItem.setOnClickListener(new PlusSummaryClickListener(this));
        plusItem.setOnPurchaseClickListener(new PlusPurchaseClickListener(this));
        premiumItem.setOnClickListener(new PremiumSummaryClickListener(this));
        premiumItem.setOnPurchaseClickListener(new PremiumPurchaseClickListener(this));

        // Applies whatever prices an earlier applyPrices cached, which may come from a previous
        // view of this screen.
        configurePrices(sPrices);

        // The page view is tracked only on a fresh creation, not when the view is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            Tracker.trackPageView("/tiers/all");
        }

        return rootView;
    }

    @Override
    protected void showOfflineState() {
        LOG18.debug("addNotOnlineViewIfNeeded - called", null);
        if (plusItem != null) {
            plusItem.showLearnMore(mActivity);
        }

        if (premiumItem != null) {
            premiumItem.showLearnMore(mActivity);
        }
    }
}
