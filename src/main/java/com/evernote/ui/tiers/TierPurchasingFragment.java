/*
 * Base fragment for the tier purchase screens. Static factories pack the service level,
 * highlighted feature, offer and promo codes and mode flags into an arguments Bundle and pick
 * MultiTierDisplayFragment or TierExplanationFragment as the concrete subclass. onCreate reads the
 * values back from saved state or arguments, and onSaveInstanceState writes the same keys so they
 * survive re-creation. configurePrices checks attachment and connectivity before handing prices to
 * the subclass's applyPrices. showPeriodicitySelectionDialog reads the shared sPrices map and
 * reports the user's choice to onPeriodicitySelected, and startPurchase turns a level and
 * periodicity into a SKU for the hosting activity's PurchaseEventListener.
 */
package com.evernote.ui.tiers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.DisplayUtil;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import app.image.ServiceLevel;
import app.marketing.PromotionManager;
import app.userclient.Promotion;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

  /**
   * Each key is written by buildFragmentWithArgs and by onSaveInstanceState and read by onCreate,
   * so arguments and saved state share one layout and onCreate can read either bundle the same
   * way.
   */
  private static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
  private static final String EXTRA_HIGHLIGHTED_FEATURE = "EXTRA_HIGHLIGHTED_FEATURE";
  private static final String EXTRA_COMMERCE_OFFER_CODE = "EXTRA_COMMERCE_OFFER_CODE";
  private static final String EXTRA_PROMO_CODE = "EXTRA_PROMO_CODE";
  private static final String EXTRA_HEADLESS_MODE = "EXTRA_HEADLESS_MODE";
  private static final String EXTRA_SINGLE_PURCHASE_BUTTON = "EXTRA_SINGLE_PURCHASE_BUTTON";
  private static final String EXTRA_STARTED_FROM_TSD = "EXTRA_STARTED_FROM_TSD";

  /**
   * Evaluated once when the class loads; true unless offline mode is on, and it gates the extra
   * debug log and the SKU map dump in configurePrices.
   */
  protected final static boolean debugLogging = !Evernote.isOfflineMode();
  protected static final Logger2 LOG = Logger2.forTag("TierPurchasingFragment");
  /**
   * Static, so every instance shares it; showPeriodicitySelectionDialog reads it only after
   * Price.isValidMap passes, looking up keys such as "plus_1mon" and "premium_1year".
   */
  protected static Map<String, Price> sPrices;

  protected LayoutInflater mInflater;
  protected ServiceLevel serviceLevel;
  /**
   * Passed to PromotionManager.promotionsShownAsync by logTierSelectionEvent; both outcomes are
   * only logged and change no state.
   */
  private PromotionManager.PromotionsShownListener mPromotionsShownCallback = new PromotionManager.PromotionsShownListener() {
    @Override
    public void onSuccess(final List<Promotion> promotions) {
      LOG.debug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
    }

    @Override
    public void onFailure() {
      LOG.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
    }
  };
  protected boolean isTablet;
  protected String highlightedFeature;
  protected String commerceOfferCode;
  protected String promoCode;
  protected boolean headlessMode;
  protected boolean singlePurchaseButtonFlag;
  protected boolean startedFromTsd;

  //******************************************
  // region: Static Methods to Create Instance
  //******************************************

  /**
   * Creates a purchasing fragment for the PRO level, showing all tiers unless the build is for Amazon
   *
   * @param highlightedFeature  - tells which feature should be highlighted, or null if none (i.e. generic overview)
   * @param commerceOfferCode - the code associated with the offer
   */
  public static TierPurchasingFragment newProFragment(final Account2 account, @Nullable String highlightedFeature, String commerceOfferCode) {
    // Passes the multi-tier flag as true, so this yields a MultiTierDisplayFragment unless
    // BillingUtil.isAmazon() is true, in which case buildFragmentWithArgs falls back to
    // TierExplanationFragment.
    return buildFragment(account, ServiceLevel.PRO, highlightedFeature, commerceOfferCode, true, false, false, false);
  }


  /**
   * Creates the fragment showing the screen from where users can pick a periodicity for a purchase
   *
   * @param account           - the current account
   * @param serviceLevel      - the UserLevel this purchase flow should be about
   * @param highlightedFeature  - tells which feature should be highlighted, or null if none (i.e. generic overview)
   * @param commerceOfferCode - the code associated with the offer
   */
  public static TierPurchasingFragment newFragment(final Account2 account, final ServiceLevel serviceLevel, @Nullable String highlightedFeature, String commerceOfferCode) {
    return buildFragment(account, serviceLevel, highlightedFeature, commerceOfferCode, false, false, false, false);
  }

  private static TierPurchasingFragment buildFragment(final Account2 account, final ServiceLevel serviceLevel, @Nullable String highlightedFeature,
                                                      String commerceOfferCode, boolean isMultiTierFragment, boolean isHeadlessMode,
                                                      boolean isSinglePurchase, boolean startedFromTsd) {
    // Fills in an empty promo code; only newPromoSinglePurchaseFragment supplies a real one.
    return buildFragmentWithArgs(serviceLevel, highlightedFeature, commerceOfferCode, "", isMultiTierFragment, isHeadlessMode, isSinglePurchase, startedFromTsd);
  }

  private static TierPurchasingFragment buildFragmentWithArgs(final ServiceLevel serviceLevel, @Nullable String highlightedFeature,
                                                              String commerceOfferCode, String promoCode, boolean isMultiTierFragment,
                                                              boolean isHeadlessMode, boolean isSinglePurchase, boolean startedFromTsd) {
    TierPurchasingFragment fragment;
    final boolean isAmazon = BillingUtil.isAmazon();
    // Example: isMultiTierFragment true with isAmazon false gives MultiTierDisplayFragment; every
    // other combination, including newFragment's false flag, gives TierExplanationFragment.
    if (isMultiTierFragment && !isAmazon) {
      fragment = new MultiTierDisplayFragment();
    } else {
      fragment = new TierExplanationFragment();
    }

    Bundle args = new Bundle();
    // The level is stored as its int value; onCreate maps it back with ServiceLevel.findByValue.
    args.putInt(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
    args.putString(EXTRA_HIGHLIGHTED_FEATURE, highlightedFeature);
    args.putString(EXTRA_COMMERCE_OFFER_CODE, commerceOfferCode);
    args.putString(EXTRA_PROMO_CODE, promoCode);
    args.putBoolean(EXTRA_HEADLESS_MODE, isHeadlessMode);
    args.putBoolean(EXTRA_STARTED_FROM_TSD, startedFromTsd);
    if (isAmazon) {
      // Amazon builds never use the single purchase button
      args.putBoolean(EXTRA_SINGLE_PURCHASE_BUTTON, false);
    } else {
      args.putBoolean(EXTRA_SINGLE_PURCHASE_BUTTON, isSinglePurchase);
    }
    // Values go through the arguments Bundle so they are still there when the framework re-creates
    // the fragment; onCreate reads them on first creation.
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Creates the fragment showing the screen from where users can pick a periodicity for a purchase in headless mode
   *
   * @param account           - the current account
   * @param serviceLevel      - the UserLevel this purchase flow should be about
   * @param highlightedFeature  - tells which feature should be highlighted, or null if none (i.e. generic overview)
   * @param commerceOfferCode - the code associated with the offer
   */
  public static TierPurchasingFragment newHeadlessFragment(final Account2 account, final ServiceLevel serviceLevel, @Nullable String highlightedFeature, String commerceOfferCode) {
    // Same as newFragment except the headless flag is set.
    return buildFragment(account, serviceLevel, highlightedFeature, commerceOfferCode, false, true, false, false);
  }

  public static TierPurchasingFragment newPromoSinglePurchaseFragment(final Account2 account, final ServiceLevel serviceLevel, @Nullable String highlightedFeature, String commerceOfferCode, String promoCode, boolean startedFromTsd) {
    // The only factory that keeps a caller's promo code; the single-purchase flag is set, though
    // buildFragmentWithArgs still clears it when BillingUtil.isAmazon() is true.
    return buildFragmentWithArgs(serviceLevel, highlightedFeature, commerceOfferCode, promoCode, false, false, true, startedFromTsd);
  }

  public static TierPurchasingFragment newSinglePurchaseFragment(final Account2 account, final ServiceLevel serviceLevel, @Nullable String highlightedFeature, String commerceOfferCode, boolean startedFromTsd) {
    // Single-purchase variant without a promo code; buildFragment stores an empty one.
    return buildFragment(account, serviceLevel, highlightedFeature, commerceOfferCode, false, false, true, startedFromTsd);
  }
  // endregion

  //*******************
  // region: Abstracts 
  //*******************

  abstract void applyPrices(Map<String, Price> prices);

  /*package*/
  abstract void onPeriodicitySelected(final ServiceLevel whichTier, final boolean isMonthly);

  /**
   * Called by configurePrices instead of applyPrices when the network is unreachable.
   */
  abstract void showOfflineState();

  /**
   * Called by onFragmentVisible with the fixed label "fragmentIsNowVisible".
   */
  abstract void trackVisibility(final String actionLabel);
  // endregion

  //*******************
  // region: Listeners
  //*******************

  public interface PurchaseEventListener {
    /**
     * The hosting activity must implement this; startPurchase casts mActivity to it and passes
     * SKUs such as "plus_1year".
     */
    void onPurchaseRequested(String sku);
  }
  // endregion

  @Override
  public int getDialogId() {
    return 0;
  }

  /**
   * Shows a detailed feature list for the requested service level
   */
  protected void showDetailedFeatureList(final ServiceLevel serviceLevel) {
    // Opens the single tier screen only when hosted by NewTierCarouselActivity. A null level, a null
    // activity or any other host just logs and returns.
    if (serviceLevel == null) {
      LOG.warn("showDetailedFeatureList - serviceLevel is null; aborting!", null);
      return;
    }

    LOG.debug("showDetailedFeatureList - called for serviceLevel = " + serviceLevel.name(), null);

    if (mActivity == null) {
      LOG.warn("showDetailedFeatureList - mActivity is null; aborting!", null);
      return;
    }

    if (mActivity instanceof NewTierCarouselActivity) {
      ((NewTierCarouselActivity)mActivity).addSingleTierFragment(serviceLevel);
    } else {
      LOG.error("showDetailedFeatureList - mActivity is not instance of NewTierCarouselActivity; " +
              "not doing anything!", null);
    }
  }

  /**
   * Shows a dialog to pick the periodicity of the selected tier
   *
   * @param calledFromMultiTierFragment - if method is called from MultiTierFragment, fall back
   *                                    to single tier on error.
   */
  protected void showPeriodicitySelectionDialog(final ServiceLevel serviceLevel, final boolean calledFromMultiTierFragment) {
    if (serviceLevel == null) {
      LOG.warn("showPeriodicitySelectionDialog - serviceLevel is null; aborting!", null);
      return;
    }

    // BASIC is rejected before any price lookup, so no dialog opens for it.
    if (serviceLevel.equals(ServiceLevel.BASIC)) {
      LOG.warn("showPeriodicitySelectionDialog - serviceLevel is BASIC. This should NOT happen. Aborting!", null);
      return;
    }

    LOG.debug("showPeriodicitySelectionDialog - called for serviceLevel = " + serviceLevel.name(), null);

    // Either an invalid price map or an unreachable network takes the offline branch, which ends
    // with an alert and an early return.
    if (!Price.isValidMap(sPrices) || DisplayUtils.isNetworkUnreachable(mActivity)) {
      LOG.warn("showPeriodicitySelectionDialog - price map is not valid; " +
              "calledFromMultiTierFragment = " + calledFromMultiTierFragment, null);

      // Fall back to the single tier screen when called from the multi-tier fragment, then ask
      // the user to go online
      if (calledFromMultiTierFragment) {
        showDetailedFeatureList(serviceLevel);
      }

      // Uses the fragment's own serviceLevel field, not the parameter; e.g. a PLUS-level fragment
      // logs the PLUS event even when the parameter is PREMIUM.
      if (this.serviceLevel.equals(ServiceLevel.PLUS)) {
        logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
      } else if (this.serviceLevel.equals(ServiceLevel.PREMIUM)) {
        logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
      }

      int messageId = R.string.be_online_to_upgrade;
      // Example: if the fragment's level equals the account's current level, the user is told to
      // go online to extend; otherwise to upgrade.
      if (this.serviceLevel == getAccount().getAccountInfo().getServiceLevel()) {
        messageId = R.string.be_online_to_extend;
      }
      new ENAlertDialogBuilder(mActivity)
        .setMessage(messageId)
        .setPositiveButton(R.string.got_it, (dialog, which) -> dialog.dismiss()).show();

      return;
    }

    Price monthlyPrice = null;
    Price yearlyPrice = null;
    // Any level other than PLUS that reaches this point reads the premium keys; either lookup may
    // yield null if the key is missing.
    if (serviceLevel.equals(ServiceLevel.PLUS)) {
      monthlyPrice = sPrices.get("plus_1mon");
      yearlyPrice = sPrices.get("plus_1year");
    } else {
      monthlyPrice = sPrices.get("premium_1mon");
      yearlyPrice = sPrices.get("premium_1year");
    }

    final SubscriptionPickerDialog dialog = new SubscriptionPickerDialog(mActivity, serviceLevel, monthlyPrice, yearlyPrice);
    // If the dialog could not initialize, nothing is shown and the failure is only logged.
    if (dialog.isInitializationSuccessful()) {
      dialog.listener = new SubscriptionPickerDialog.SubscriptionPickerListener() {
        @Override
        public void onSubscriptionSelected(Price selectedPrice, boolean isMonthly) {
          LOG.debug("showPeriodicitySelectionDialog/nextSelected - called; serviceLevel = " + serviceLevel.name() +
                  "; isMonthly = " + isMonthly, null);
          // The dialog is dismissed before the subclass callback so that the next purchase step
          // starts with it closed.
          dialog.dismiss();
          onPeriodicitySelected(serviceLevel, isMonthly);
        }

        @Override
        public void onCancel() {
          LOG.debug("showPeriodicitySelectionDialog/cancelSelected - called; dismissing dialog", null);
          dialog.dismiss();
        }
      };

      // Tracks the selection and page view only once the dialog is about to be shown, not on the
      // failure path.
      if (serviceLevel.equals(ServiceLevel.PLUS)) {
        trackSelection("selected_plus");
        Tracker.trackPageView("/tiers/billing/plus");
      } else {
        trackSelection("selected_premium");
        Tracker.trackPageView("/tiers/billing/premium");
      }

      dialog.showAdjusted(mActivity);
    } else {
      LOG.error("showPeriodicitySelectionDialog - error creating SubscriptionPickerDialog; aborting!", null);
    }
  }

  /**
   * Starts the purchase for the selected serviceLevel and periodicity. Returns true if no error happened
   */
  protected boolean startPurchase(ServiceLevel serviceLevel, boolean isMonthly) {
    if (serviceLevel == null) {
      LOG.warn("startPurchase - serviceLevel is null; returning false", null);
      return false;
    }

    // Only PLUS and PREMIUM map to SKUs; any other level returns false without contacting the
    // host.
    if (!serviceLevel.equals(ServiceLevel.PLUS) && !serviceLevel.equals(ServiceLevel.PREMIUM)) {
      LOG.warn("startPurchase - serviceLevel is not PLUS or PREMIUM; serviceLevel = " + serviceLevel.name() +
              "; returning false", null);
      return false;
    }

    LOG.debug("startPurchase - called; serviceLevel = " + serviceLevel.name() + "; isMonthly = " + isMonthly, null);

    String sku = null;
    // Example: PREMIUM with isMonthly false gives "premium_1year"; PLUS with isMonthly true gives
    // "plus_1mon".
    if (serviceLevel.equals(ServiceLevel.PLUS)) {
      sku = isMonthly ? "plus_1mon" : "plus_1year";
    } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
      sku = isMonthly ? "premium_1mon" : "premium_1year";
    }

    if (mActivity == null) {
      LOG.error("startPurchase - mActivity is null!", null);
      return false;
    }

    // Returning true only means the SKU was handed to the host's onPurchaseRequested; the purchase
    // outcome is not known here.
    if (!(mActivity instanceof PurchaseEventListener)) {
      LOG.error("startPurchase - mActivity is not instance of OnPurchaseEventListener!", null);
      return false;
    }

    if (TextUtils.isEmpty(sku)) {
      LOG.error("startPurchase - sku is empty!", null);
      return false;
    } else {
      ((PurchaseEventListener) mActivity).onPurchaseRequested(sku);
    }

    return true;
  }

  /**
   * Reports an event whose category comes from the account type, with source as the action and
   * commerceOfferCode, which may be null, as the third argument.
   */
  protected void trackSelection(String source) {
    Tracker.trackEvent(
        Tracker.getCategory(getAccount().getAccountType()),
        source,
        commerceOfferCode
    );
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

    // request code of the tier success confirmation screen and its result codes
    if (requestCode == 34215) {
      // Both known result codes finish the hosting activity; any other result code is only logged
      // and leaves the screen open.
      if (resultCode == 34216) {
        LOG.debug("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED received", null);
        finishActivity();
      } else if (resultCode == 34217) {
        LOG.debug("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED received", null);
        finishActivity();
      } else {
        LOG.warn("onActivityResult - for TIER_SUCCESS_CONFIRMATION_REQUEST_CODE received unknown resultCode = " +
                resultCode, null);
      }
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isTablet = TabletUtils.isTablet();

    Bundle argsToRead = null;
    if (savedInstanceState != null) {
      // If fragment is being re-created, read from savedInstanceState
      argsToRead = savedInstanceState;
    } else {
      // Otherwise, read values from arguments
      argsToRead = getArguments();
    }

    // Falls back to PREMIUM when the key is absent; this bundle must be non-null, so a fragment
    // built outside the factories needs its arguments set.
    serviceLevel = ServiceLevel.findByValue(argsToRead.getInt(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue()));
    highlightedFeature = argsToRead.getString(EXTRA_HIGHLIGHTED_FEATURE);
    commerceOfferCode = argsToRead.getString(EXTRA_COMMERCE_OFFER_CODE);
    promoCode = argsToRead.getString(EXTRA_PROMO_CODE);
    headlessMode = argsToRead.getBoolean(EXTRA_HEADLESS_MODE);
    singlePurchaseButtonFlag = argsToRead.getBoolean(EXTRA_SINGLE_PURCHASE_BUTTON);
    // Booleans missing from the bundle read as false.
    startedFromTsd = argsToRead.getBoolean(EXTRA_STARTED_FROM_TSD, false);

    // Needs mActivity to be set by this point; the inflater is kept for the subclasses' view
    // building.
    mInflater = DisplayUtil.getLayoutInflater(mActivity);
  }

  @Override
  public void onSaveInstanceState(final Bundle out) {
    super.onSaveInstanceState(out);

    // Falls back to PREMIUM when the level is null, matching the default onCreate uses for a
    // missing key.
    if (serviceLevel != null) {
      out.putInt(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
    } else {
      LOG.error("onSaveInstanceState - mServiceLevel is null; this should not happen", null);
      out.putInt(EXTRA_SERVICE_LEVEL, ServiceLevel.PREMIUM.getValue());
    }

    out.putString(EXTRA_HIGHLIGHTED_FEATURE, highlightedFeature);
    out.putString(EXTRA_COMMERCE_OFFER_CODE, commerceOfferCode);
    out.putString(EXTRA_PROMO_CODE, promoCode);
    out.putBoolean(EXTRA_HEADLESS_MODE, headlessMode);
    out.putBoolean(EXTRA_SINGLE_PURCHASE_BUTTON, singlePurchaseButtonFlag);
    out.putBoolean(EXTRA_STARTED_FROM_TSD, startedFromTsd);
  }

  public void configurePrices(final Map<String, Price> prices) {
    // Prices delivered after the fragment detaches are dropped without applying them.
    if (!isAttachedToActivity()) {
      LOG.warn("configurePrices - isAttachedToActivity() returned false; aborting!", null);
      return;
    }

    // While offline the subclass shows its offline state and the passed prices are not applied.
    if (DisplayUtils.isNetworkUnreachable(mActivity)) {
      LOG.warn("configurePrices - isNetworkUnreachable() returned true; not online!", null);
      showOfflineState();
      return;
    }

    if (debugLogging) {
      getAccount().getBillingUtil().printSkuMaps("configurePrices");
    }

    applyPrices(prices);
  }

  /**
   * Delegates to the subclass's trackVisibility with a fixed label.
   */
  public void onFragmentVisible() {
    trackVisibility("fragmentIsNowVisible");
  }

  /**
   * The height goes straight into LinearLayout.LayoutParams, so it is in pixels; the width wraps
   * content.
   */
  protected View createSpacerView(int height) {
    View spacerView = new View(mActivity);
    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        height);
    spacerView.setLayoutParams(layoutParams);

    return spacerView;
  }

  protected void logTierSelectionEvent(String sourceCaller, String uiButtonName) {
    if (debugLogging) {
      // Dereferences the serviceLevel field, so it must be set, as onCreate does, before this runs
      // with debug logging on.
      LOG.debug("logTierSelectionEvent - called for mServiceLevel = " + serviceLevel.name() +
          "; sourceCaller = " + sourceCaller, null);
    }

    // Report the promotions shown for this tier selection
    List<String> promotionIds = new ArrayList<>(Arrays.asList("tierselection_android", "tierselection_shared"));
    // Example: uiButtonName "selected_plus_mo" yields three ids, the two fixed ones plus that
    // name, reported in one asynchronous call.
    promotionIds.add(uiButtonName);
    PromotionManager.promotionsShownAsync(getAccount(), promotionIds, mPromotionsShownCallback);
  }
}
