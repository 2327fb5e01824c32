/*
 * Builds and refreshes one page of the tier carousel for the level held in serviceLevel. The page
 * has a header, feature rows, an AI feature list, a lottery view and purchase buttons.
 * refreshTierView does the whole layout pass and is reached through refreshOrSync from
 * onCreateView, onResume and onPaymentInfoChanged; refreshOrSync first syncs the account in the
 * background when the user has no PRO or PREMIUM level or privilege. Purchase buttons need
 * paymentInfoModel, which the host NewTierCarouselActivity delivers either in onActivityCreated or
 * later through the listener. Price maps arrive from the shared sPrices or the host's prices
 * observable and are written onto buttons by applyPrices, while clicks lead to startPurchase or
 * one of the payment activities and are tracked through PaymentTracker.
 */
package com.evernote.ui.tiers

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.MiscUtils
import com.evernote.AppPreferences
import com.evernote.android.font.EvernoteFont
import com.evernote.billing.BillingUtil
import com.evernote.billing.prices.Price
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest
import com.evernote.client.gtm.tests.TiersNoPlusTest
import com.evernote.client.gtm.tests.TiersPriceCtaTest
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest
import com.evernote.client.gtm.tests.TiersVisualChangesTest
import com.evernote.client.tracker.Tracker
import com.evernote.payment.NewPaymentActivity
import com.evernote.payment.PaymentActivity
import com.evernote.tiers.TierFeature
import com.evernote.tiers.TierFeatures
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.new_tier.PaymentInfoModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.tiers.view.ExpandLinearLayout
import com.evernote.util.ColorUtil
import com.evernote.util.ViewUtil2
import com.obnevio.R
import rx.android.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.completable.CompletableFromAction
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.evernote.MiscUtils as LogAppender
import logging2.Logger2
import app.payment2.PaymentCallback
import app.image.ServiceLevel
import com.evernote.adapter.ActionClickListener as AiFeatureExpander
import tier.AiWrapperFeature
import tier.AiWrapperHelper
import tier.TierLotteryUi
import app.tracking.payment.PaymentTracker
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.regex.Pattern

/**
 * Fragment that shows the features and purchase options of one subscription tier.
 */
class TierExplanationFragment : TierPurchasingFragment(), PaymentInfoNotifier.PaymentInfoListener {
    /**
     * The featureClass of every row now in featureListContainer. addFeatureItems checks it to drop
     * duplicates across the several lists added in one refresh. refreshTierView clears it in the
     * same step that empties the container, so the set and the rows stay in step.
     */
    private val addedFeatureKeys: MutableSet<String> = HashSet()
    /**
     * Found by id in onCreateView. addSinglePurchaseButton, the BASIC branch of refreshTierView
     * and hidePurchaseView set it to GONE; the monthly/yearly path leaves it as it is.
     */
    private var everTimeButtonContainer: LinearLayout? = null
    /**
     * Row that holds the purchase buttons. Each PLUS, PREMIUM, PRO or BASIC branch of
     * refreshTierView empties it before adding buttons, so repeated refreshes do not stack them.
     * hidePurchaseView and several other methods dereference it with !!, so they need onCreateView
     * to have run first.
     */
    private var purchaseView: LinearLayout? = null
    /**
     * Set by onPaymentInfoChanged and reset to null by hidePurchaseView. While it is null,
     * refreshTierView hides the purchase area on PLUS, PREMIUM and PRO pages.
     * addSinglePurchaseButton reads it with !!, so it must be set before that method runs.
     */
    private var paymentInfoModel: PaymentInfoModel? = null
    /**
     * Created only by addMonthlyAndYearlyButtons and null when the single-button layout is chosen.
     * The price methods check it for null before styling it.
     */
    private var monthlyButton: TierSelectionButtonView? = null
    /**
     * Badge showing the SKU's promotion name, inserted at index 0 of outerPurchaseView. The null
     * check in addSinglePurchaseButton keeps one badge across refreshes. hidePurchaseView removes
     * it and resets the field, so a later refresh can add a fresh one.
     */
    private var promotionBadge: TextView? = null
    private var yearlyButton: TierSelectionButtonView? = null
    /**
     * Holds the bundle recommendation card. Only the PRO branch of refreshTierView fills it, and
     * it is hidden when the bundle has no promotion title or name.
     */
    private var recommendView: RelativeLayout? = null
    /**
     * Created by addSinglePurchaseButton when singlePurchaseButtonFlag is set. applyPrices,
     * onPaymentInfoChanged and applyFallbackPrices make it visible, and animateTierTransition
     * fades it in.
     */
    private var singlePurchaseButton: TierSelectionButtonView? = null
    /**
     * Divider that refreshTierView hides whenever the user's own level is PRO.
     */
    private var tefDivider: View? = null
    /**
     * Both SKU names are set in onCreateView from serviceLevel and stay null on a BASIC page.
     * applyPrices validates the price map against them and then looks both up in it.
     */
    private var yearlySkuName: String? = null
    private var monthlySkuName: String? = null
    /**
     * The inflated layout. onCreateView finds every other view inside it, and on tablets
     * refreshTierView toggles it between VISIBLE and INVISIBLE for PRO users.
     */
    private var rootView: View? = null
    /**
     * Level title and explanation. setTitleAndDescriptionForServiceLevel fills them, and
     * refreshTierView hides them on narrow screens, in some upsell variants and for PRO users.
     */
    private var evernoteLevelTextView: TextView? = null
    private var levelExplanationTextView: TextView? = null
    private var descriptionAndFeatureListContainer: View? = null
    /**
     * Vertical list of feature rows. refreshTierView rebuilds it with spacers, addFeatureItems
     * fills it, addFeatureHighlight puts an item at index 0, and animateTierTransition walks its
     * children.
     */
    private var featureListContainer: LinearLayout? = null
    private var aiFeatureListContainer: LinearLayout? = null
    /**
     * Filled by TierLotteryUi.bindLotteryView with a level number at the end of each refresh.
     */
    private var lotteryContainer: ConstraintLayout? = null
    /**
     * Colored header used in headless mode and restyled in the no-tracks variant;
     * tierLevelTextView inside it shows the tier title.
     */
    private var headerView: View? = null
    private var aiFeaturesHeaderDesc: AppCompatTextView? = null
    /**
     * Toolbar whose navigation icon acts as the back button in headless mode.
     */
    private var backButtonToolbar: Toolbar? = null

    /**
     * Expandable list that holds the AI feature rows. bindAiFeatureUi removes and re-adds its
     * children on each refresh and limits the collapsed state to 3 visible children.
     */
    private var aiFeatureList: ExpandLinearLayout? = null

    private var tierLevelTextView: TextView? = null

    /**
     * The account's level, read again at the start of each refreshTierView. It is compared with
     * serviceLevel, the level this page shows, to choose buttons, feature lists and visibility.
     */
    private var userServiceLevel: ServiceLevel? = null
    /**
     * Expand toggle for the AI list. It is shown only when there are more than 3 AI rows.
     */
    private var aiFeatureExpandButton: AppCompatImageView? = null
    /**
     * Subscription to the host's price updates. It exists only between onStart and onStop.
     */
    private var subscription: Disposable? = null
    /**
     * Parent of purchaseView. The promotion badge is inserted at its top, and the no-tracks
     * variant gives it a background color.
     */
    private var outerPurchaseView: LinearLayout? = null
    override fun getFragmentName(): String {
        return "TierExplanationFragment"
    }

    /**
     * Adds a View that was created with one of the helper methods in TierFeatures to our list of
     * features.
     */
    private fun addFeatureItems(features: MutableList<TierFeature?>) {
        // First pass removes, in place from the caller's list, every feature whose featureClass an
        // earlier call already added, so the list passed in is changed. The second pass still
        // checks the set because duplicates inside this one list survive the first pass. Example:
        // with added keys {A} and features [A, B, B], the first pass leaves [B, B]; the loop adds
        // the first B, records it, then logs and skips the second.
        val it = features.iterator()
        while (it.hasNext()) {
            val feature = it.next()!!
            if (addedFeatureKeys.contains(feature.featureClass)) {
                // drop features that were already added
                it.remove()
            }
        }
        for (i in features.indices) {
            val feature = features[i]
            if (feature == null) {
                LOG.error(
                    "createListItemAndAddToScrollView - feature and/or serviceLevel is null; aborting!",
                    null
                )
            } else if (addedFeatureKeys.contains(feature.featureClass)) {
                LOG.debug(
                    "createListItemAndAddToScrollView - already added a feature with class = " + feature.featureClass + "; aborting!",
                    null
                )
            } else {
                var view: View? = null
                // The clean and no-tracks upsell variants use the simplified row layout; every
                // other case uses the BaseFeatureListItem layout. In both cases the row is
                // inflated with the container only for layout params and is attached later by
                // addView.
                if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                    view = mInflater
                        .inflate(R.layout.tier_list_item_upsells_clean, featureListContainer, false)
                    val simplifiedListItem = view.findViewById(R.id.list_item) as BaseFeatureListItemSimplified
                    // When a feature is highlighted, rows are bound with no highlight and with
                    // tracks off. In these variants refreshTierView adds the highlighted feature
                    // as its own top row through addFeatureHighlight.
                    if (highlightedFeature != null && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
                        simplifiedListItem.bind(
                            serviceLevel,
                            feature,
                            null,
                            false
                        )
                    } else {
                        // Tracks are shown only when the host is a NewTierCarouselActivity that
                        // reports them visible; any other host binds with tracks off.
                        simplifiedListItem.bind(
                            serviceLevel,
                            feature,
                            highlightedFeature,
                            if (mActivity is NewTierCarouselActivity) { (mActivity as NewTierCarouselActivity)
                                .isTracksVisible() } else false
                        )
                    }
                } else {
                    view = mInflater.inflate(
                        R.layout.tier_feature_new_list_item,
                        featureListContainer,
                        false
                    )
                    (view as BaseFeatureListItem).bind(
                        serviceLevel,
                        feature,
                        highlightedFeature
                    )
                }
                // On tablets in the no-tracks variant the list is narrowed to
                // tier_list_width_without_tracks and centered. This runs once per added row but
                // writes the same values each time.
                if (TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                    applyNoTracksWidth(featureListContainer!!)
                }
                // The key is recorded only for rows that were actually added. Later calls in the
                // same refresh, such as getPlusFeatures after getPremiumFeatures, then skip this
                // featureClass.
                featureListContainer!!.addView(view)
                addedFeatureKeys.add(feature.featureClass)
            }
        }
    }

    /**
     * Creates the monthly and yearly pricing buttons.
     */
    private fun addMonthlyAndYearlyButtons() {
        //Create the monthly button and yearly button
        monthlyButton = mInflater.inflate(
            R.layout.tier_selection_button_view, purchaseView, false) as TierSelectionButtonView
        // The listeners read serviceLevel when clicked and call onPeriodicitySelected with monthly
        // = true here and monthly = false for the yearly button below.
        monthlyButton!!.setOnClickListener {
            onPeriodicitySelected(
                serviceLevel, true
            )
        }
        // The spacer has weight 0.1 against 1.0 for each button. The weights sum to 2.1, so each
        // button gets about 48% of the width left over and the gap about 5% (0.1 / 2.1).
        val spacer = View(mActivity)
        yearlyButton = mInflater.inflate(
            R.layout.tier_selection_button_view, purchaseView, false) as TierSelectionButtonView
        yearlyButton!!.setOnClickListener {
            onPeriodicitySelected(
                serviceLevel, false
            )
        }
        //Compose the monthly button and yearly button
        purchaseView!!.addView(monthlyButton)
        purchaseView!!.addView(spacer)
        purchaseView!!.addView(yearlyButton)
        // The params are set after addView and replace the ones from inflation. A width of 0 with
        // a weight lets LinearLayout share the leftover width by weight, and BUTTON_HEIGHT_PX
        // fixes both buttons at 52 dp.
        spacer.layoutParams =
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f)
        monthlyButton!!.layoutParams = LinearLayout.LayoutParams(0, BUTTON_HEIGHT_PX, 1.0f)
        yearlyButton!!.layoutParams = LinearLayout.LayoutParams(0, BUTTON_HEIGHT_PX, 1.0f)
        // Both buttons start GONE. applyPrices, onPaymentInfoChanged or applyFallbackPrices make
        // them visible once they have a price or a fallback label.
        monthlyButton!!.visibility = View.GONE
        yearlyButton!!.visibility = View.GONE
    }

    /**
     * Configure a single purchase button associated with the specific service level
     */
    private fun addSinglePurchaseButton() {
        // The label depends on the page's level and on the user's current level, which is passed
        // to the matching set...OrExtend call. BASIC and any other level keep the inflated
        // default.
        singlePurchaseButton = mInflater.inflate(
            R.layout.tier_selection_button_view, purchaseView, false) as TierSelectionButtonView
        when (serviceLevel) {
            ServiceLevel.PLUS -> singlePurchaseButton!!.setPlusOrExtend(mActivity, account.info().serviceLevel())
            ServiceLevel.PREMIUM -> singlePurchaseButton!!.setPremiumOrExtend(mActivity, account.info().serviceLevel())
            ServiceLevel.PRO -> singlePurchaseButton!!.setProOrExtend(mActivity, account.info().serviceLevel())
            else -> {}
        }
        singlePurchaseButton!!.setOnClickListener {
            // Only when this static defaultTier is PRO does the click go straight to
            // NewPaymentActivity. Any other value goes through PaymentActivity.launchPayment,
            // whose callback picks the flow.
            val defaultTier = com.clj.fastble.utils.EvernoteUtils.defaultTier
            if (defaultTier == ServiceLevel.PRO) {
                // Without paymentInfoModel the PRO path starts nothing, but the click is still
                // tracked after the if/else.
                if (paymentInfoModel != null) {
                    val isIncentiveRevocable: Boolean
                    val commercePromoCode: String
                    val externalFlag: Boolean
                    val commerceActivityCode: String
                    val svipPromoCode: String
                    // Promo codes, the activity code and the revocable and external flags come
                    // from the host carousel. Any other host passes empty strings and false.
                    if (mActivity is NewTierCarouselActivity) {
                        isIncentiveRevocable =
                            (mActivity as NewTierCarouselActivity).isCommerceIncentiveRevokable
                        commercePromoCode =
                            (mActivity as NewTierCarouselActivity).commercePromoCode
                        val intent = (mActivity as NewTierCarouselActivity).intent
                        // The extra is read with a default of false, and a null intent also gives
                        // false through the elvis operator.
                        externalFlag = intent?.getBooleanExtra(
                            "extra_commerce_from_external", false
                        )
                            ?: false
                        commerceActivityCode =
                            (mActivity as NewTierCarouselActivity).commerceActivityCode
                        svipPromoCode = (mActivity as NewTierCarouselActivity).svipPromoCode
                    } else {
                        commercePromoCode = ""
                        svipPromoCode = ""
                        commerceActivityCode = ""
                        isIncentiveRevocable = false
                        externalFlag = false
                    }
                    // Both payment starters receive the activity wrapped in a WeakReference rather
                    // than the activity itself.
                    val wr = WeakReference<android.app.Activity>(
                        mActivity
                    )
                    account.info()
                    // Starts the payment screen with the yearly intent extra key, the whole
                    // paymentInfoModel, and this level's SKU data and tier data taken from it.
                    NewPaymentActivity.startPaymentActivity(
                        wr,
                        serviceLevel,
                        commerceOfferCode,
                        "paymentIntentExtraYearly",
                        paymentInfoModel,
                        paymentInfoModel!!.getServiceLevelSkuData(serviceLevel),
                        paymentInfoModel!!.tierData,
                        isIncentiveRevocable,
                        commercePromoCode,
                        externalFlag,
                        false,
                        svipPromoCode,
                        commerceActivityCode
                    )
                }
            } else {
                val wr = WeakReference<android.app.Activity>(
                    mActivity
                )
                // The callback picks the flow. newPayment finishes the host activity. oldPayment
                // falls back to this fragment's startPurchase with monthly = false, that is, the
                // yearly period.
                PaymentActivity.launchPayment(
                    wr, serviceLevel, commerceOfferCode, account.info(),
                    object : PaymentCallback {
                        override fun newPayment() {
                            mActivity.finish()
                        }

                        override fun oldPayment() {
                            // serviceLevel is read when the callback fires, not when the listener
                            // was created, so it is checked again here before use.
                            if (serviceLevel == null) {
                                LOG.debug(
                                    "addSinglePurchaseButton/onClick - mServiceLevel is null; aborting!",
                                    null
                                )
                                return
                            }
                            LOG.debug(
                                "addSinglePurchaseButton/onClick - single purchase button clicked for mServiceLevel = "
                                        + serviceLevel.name,
                                null
                            )
                            this@TierExplanationFragment.startPurchase(serviceLevel, false)
                        }
                    })
            }
            // Tracking runs after either launch path, whether or not a payment screen actually
            // opened. The event name follows the page's level, and other levels are not tracked.
            if (serviceLevel == ServiceLevel.PRO) {
                trackPaymentClick(this, "click_upgrade_pro")
            } else if (serviceLevel == ServiceLevel.PLUS) {
                trackPaymentClick(this, "click_upgrade_plus")
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                trackPaymentClick(this, "click_upgrade_premium")
            }
        }
        // The badge text is the showingPromotionName of this level's SKU data. It stays null when
        // there is no SKU data, and then no badge is added.
        var promotionName: String? = null
        if (paymentInfoModel!!.getServiceLevelSkuData(serviceLevel) != null) {
            promotionName = paymentInfoModel!!.getServiceLevelSkuData(serviceLevel)
                .showingPromotionName
        }
        if (!TextUtils.isEmpty(promotionName) && promotionBadge == null) {
            // Only the first run of digits in the name is checked. If its value is below 10 the
            // badge shows. If it is 10 or more, the badge is hidden only when the name contains
            // that number followed by 折. Example: first number 8 shows; 85 with "85折" in the name
            // hides; 100 without "100折" shows.
            val pattern = Pattern.compile("\\d+")
            val matcher = pattern.matcher(promotionName)
            var isShowDiscount = true
            var promotion: String? = null
            if (matcher.find()) {
                promotion = matcher.group(0)
                if (!TextUtils.isEmpty(promotion)) {
                    // A digit run too long for an Int throws NumberFormatException. That is logged
                    // and treated as a badge to show.
                    isShowDiscount = try {
                        promotion!!.toInt() < 10
                    } catch (e: NumberFormatException) {
                        LOG.error(
                            "addSinglePurchaseButton parseInt error: " + e.message, null
                        )
                        true
                    }
                    val dissStr = "${promotion}折"
                    // numbers of 10 or more are only hidden when written as a "N折" discount
                    if (!isShowDiscount && !promotionName!!.contains(dissStr)) {
                        isShowDiscount = true
                    }
                }
            }
            // The badge is 180 × 26 dp, centered horizontally, with a 10 dp top margin. Index 0
            // places it above every other child of outerPurchaseView.
            if (isShowDiscount) {
                promotionBadge = TextView(context)
                promotionBadge!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                promotionBadge!!.setTextColor(Color.parseColor("#E76D00"))
                promotionBadge!!.gravity = Gravity.CENTER
                promotionBadge!!.setBackgroundResource(R.drawable.new_tier_promotion_bg)
                promotionBadge!!.text = promotionName
                val lp = LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(180f),
                    DisplayUtils.dpToPx(26f)
                )
                lp.gravity = Gravity.CENTER_HORIZONTAL
                lp.topMargin = DisplayUtils.dpToPx(10f)
                outerPurchaseView!!.addView(promotionBadge, 0, lp)
            }
        }

        //Display the purchase view
        purchaseView!!.addView(singlePurchaseButton)
        // The single button is added last to purchaseView, which the caller emptied just before.
        // The area is then shown, and the everTime container is hidden so only this button
        // remains.
        purchaseView!!.visibility = View.VISIBLE
        everTimeButtonContainer!!.visibility = View.GONE
    }

    /**
     * Changes the existing params object in place, without calling setLayoutParams. Only
     * LinearLayout params are changed; any other type is left as it is. getDimension returns
     * pixels as a float, and toInt truncates it.
     */
    private fun applyNoTracksWidth(container: View) {
        val param = container.layoutParams
        if (param is LinearLayout.LayoutParams) {
            param.width =
                mActivity.resources.getDimension(R.dimen.tier_list_width_without_tracks).toInt()
            param.gravity = Gravity.CENTER
        }
    }

    /**
     * Assign monthly price to "Monthly" button and yearly price to "Yearly" button, either with or
     * without savings. Used as a fallback when no prices are available.
     */
    private fun applyFallbackPrices() {
        // Used when no valid prices exist and for the offline state. The style calls get an empty
        // price, which setPriceText then replaces with the monthly and yearly labels. If either
        // button is missing it only logs, but an existing single button is still made visible.
        if (monthlyButton != null && yearlyButton != null) {
            val bestValueString = mActivity.resources.getString(R.string.best_value)
            // A PLUS page styles the yearly button as plus. Every other level, PRO included, gets
            // the premium style for yearly. The monthly button gets the no-tracks premium style in
            // that variant and the plus style otherwise.
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    this.monthlyButton!!.setPremiumNoTracksStyle(
                        mActivity!!,
                        "",
                        0,
                        null
                    )
                } else {
                    monthlyButton!!.setPlusStyle(
                        mActivity!!, "",
                        0, null
                    )
                }
                yearlyButton!!.setPlusStyle(
                    mActivity!!, "",
                    1, bestValueString
                )
            } else {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    this.monthlyButton!!.setPremiumNoTracksStyle(
                        mActivity!!,
                        "",
                        0, null
                    )
                } else {
                    monthlyButton!!.setPlusStyle(
                        mActivity!!, "",
                        0, null
                    )
                }
                yearlyButton!!.setPremiumStyle(
                    mActivity!!, "",
                    1, bestValueString
                )
            }
            // setPriceText runs after the style calls, so the resource labels win over the empty
            // price string they were given.
            monthlyButton!!.setPriceText(mActivity.resources.getString(R.string.monthly))
            monthlyButton!!.visibility = View.VISIBLE
            yearlyButton!!.setPriceText(mActivity.resources.getString(R.string.yearly))
            yearlyButton!!.visibility = View.VISIBLE
        } else {
            LOG.warn("pricesReceived - skuToPriceMap is empty and buttons are null!", null)
        }
        if (singlePurchaseButton != null) {
            singlePurchaseButton!!.visibility = View.VISIBLE
        }
    }

    private fun syncAndRefresh() {
        // Runs SyncService.syncAccount on the io scheduler and switches to the main thread when
        // done. The page is rebuilt only if the fragment is still added, because the sync can
        // finish after the fragment has left its activity. RxJavaPlugins.onAssembly applies any
        // installed assembly hook to the Completable.
        val syncAction = Action { SyncService.syncAccount(account) }
        RxJavaPlugins.onAssembly(CompletableFromAction(syncAction))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (this.isAdded) refreshTierView() }
    }

    private fun refreshOrSync() {
        // A sync runs only when the account has neither PRO nor PREMIUM level and none of the pro,
        // premium or extra privileges. Example: a PLUS user with no privileges syncs and then
        // refreshes; a PREMIUM user, or a BASIC user with hasExtraPrivilege, refreshes at once
        // without syncing.
        val shouldSync = account.info().serviceLevel() !=
                ServiceLevel.PRO &&
                !account.info().hasProPrivilege() &&
                account.info().serviceLevel() != ServiceLevel.PREMIUM &&
                !account.info().hasPremiumPrivilege() &&
                !account.info().hasExtraPrivilege()
        if (shouldSync) {
            syncAndRefresh()
        } else {
            refreshTierView()
        }
    }

    /**
     * This is where the main screen logic for making everything appear/display takes place.
     */
    private fun refreshTierView() {
        // The user's level is read fresh on every pass. The pass stops if either level is missing
        // or the fragment is not attached, since everything below uses mActivity and the views
        // found in onCreateView.
        userServiceLevel = account.info().serviceLevel()
        if (serviceLevel == null || userServiceLevel == null || !isAttachedToActivity) {
            LOG.warn("refreshTierView - sanity check failed; aborting", null)
            return
        }
        // Debug log of both levels and the commerce offer code, built through
        // MiscUtils.appendAndLog.
        if (debugLogging) {
            MiscUtils.appendAndLog(
                StringBuilder("refreshTierView - viewing service level = ").append(serviceLevel.name)
                    .append("; user service level = ").append(userServiceLevel!!.name)
                    .append("; mCommerceOfferCode = "),
                commerceOfferCode,
                LOG,
                null
            )
        }
        // With the transition test on and a carousel host, this adds a listener that runs
        // animateTierTransition for this fragment on each transition change, passing whether it
        // came from a modal feature.
        if (TiersSingleViewTransitionTest.doTransitionAnimation()) {
            if (mActivity is NewTierCarouselActivity) {
                (mActivity as NewTierCarouselActivity).addTransitionListener(object :
                    NewTierCarouselActivity.TransitionListener {
                    override fun onTransitionChanged(isModalFeature: Boolean) {
                        animateTierTransition(
                            this@TierExplanationFragment,
                            isModalFeature
                        )
                    }
                })
            }
        }
        // At or below the carousel's tablet width threshold, the title and explanation are hidden.
        // setTitleAndDescriptionForServiceLevel, called below, sets them VISIBLE again when it
        // runs outside headless mode.
        if (DisplayUtils.screenWidthDp() <= NewTierCarouselActivity.TABLET_WIDTH_THRESHOLD) {
            evernoteLevelTextView!!.visibility = View.GONE
            levelExplanationTextView!!.visibility = View.GONE
        }
        // Outside both upsell variants the title and description are always set. Inside them they
        // are set only on a tablet without the no-tracks variant, or when the carousel reports
        // tracks visible. In that case the title turns black in a regular font, the explanation is
        // hidden, and in no-tracks the header is recolored.
        if (!TiersVisualChangesTest.showUpsellsClean() && !TiersVisualChangesTest.showUpsellsNoTracks()) {
            setTitleAndDescriptionForServiceLevel()
        } else {
            if ((isTablet && !TiersVisualChangesTest.showUpsellsNoTracks()) ||
                (mActivity is NewTierCarouselActivity && (mActivity as NewTierCarouselActivity).isTracksVisible())
            ) {
                setTitleAndDescriptionForServiceLevel()
                evernoteLevelTextView!!.setTextColor(
                    mActivity.resources.getColor(R.color.black)
                )
                evernoteLevelTextView!!.setTypeface(
                    EvernoteFont.ROBOTO_REGULAR.getTypeface(
                        context!!
                    )
                )
                levelExplanationTextView!!.visibility = View.GONE
                if (headerView != null && tierLevelTextView != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
                    headerView!!.setBackgroundColor(
                        mActivity.resources.getColor(R.color.yxcommon_day_ffffff)
                    )
                    tierLevelTextView!!.setTextColor(
                        mActivity.resources.getColor(R.color.black)
                    )
                }
            } else {
                evernoteLevelTextView!!.visibility = View.GONE
                levelExplanationTextView!!.visibility = View.GONE
            }
        }

        /* Configure call to actions (buttons) */
        when (serviceLevel) {
            // Call-to-action buttons are chosen by the page's level. Each branch first empties
            // purchaseView, and nothing happens when purchaseView is null. Levels outside these
            // four add no buttons.
            ServiceLevel.BASIC -> {
                if (purchaseView != null) {
                    purchaseView!!.removeAllViews()
                    // A BASIC page offers its button only to BASIC users. Users on any higher
                    // level get the whole purchase area hidden, which also clears
                    // paymentInfoModel.
                    if (userServiceLevel == ServiceLevel.BASIC) {
                        val singleBuyBasicButton =
                            mInflater.inflate(
                                R.layout.tier_selection_button_view,
                                purchaseView, false
                            ) as TierSelectionButtonView
                        // Both price CTA test variants use the price style, passing
                        // startedFromTsd. Without either variant the plain basic style is used.
                        if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                            singleBuyBasicButton.setBasicPriceStyle(mActivity, startedFromTsd)
                        } else {
                            singleBuyBasicButton.setBasicStyle(mActivity)
                        }
                        // The no-tracks variant gives the BASIC button a green border and the
                        // premium green text color, and narrows purchaseView on tablets.
                        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                            singleBuyBasicButton.setBackground(
                                mActivity.resources.getDrawable(
                                    R.drawable.green_border_background
                                )
                            )
                            singleBuyBasicButton.setTextColor(R.color.premium_tier_green)
                            if (isTablet) {
                                applyNoTracksWidth(purchaseView!!)
                            }
                        }
                        // Clicks go to SelectBasicClickListener, which holds this fragment. The
                        // button replaces the everTime container, which is hidden if it was
                        // showing.
                        singleBuyBasicButton.setOnClickListener(SelectBasicClickListener(this))
                        purchaseView!!.addView(singleBuyBasicButton)
                        purchaseView!!.visibility = View.VISIBLE
                        if (everTimeButtonContainer != null && everTimeButtonContainer!!.visibility
                            == View.VISIBLE
                        ) {
                            everTimeButtonContainer!!.visibility = View.GONE
                        }
                    } else {
                        hidePurchaseView()
                    }
                }
            }
            ServiceLevel.PLUS -> {
                if (purchaseView != null) {
                    purchaseView!!.removeAllViews()
                    // PLUS, PREMIUM and PRO branches share this shape. With no model the area is
                    // hidden. Otherwise either the single button or the monthly/yearly pair is
                    // built, then visibility is decided by payment source. hidePurchaseView clears
                    // paymentInfoModel, so later refreshes keep the area hidden until
                    // onPaymentInfoChanged supplies a model again.
                    if (paymentInfoModel == null) {
                        hidePurchaseView()
                    } else {
                        if (debugLogging) {
                            LOG.debug(
                                "configureCallToActionsForPremiumFragment - isEligibleToPurchasePlus() returned true",
                                null
                            )
                        }
                        if (singlePurchaseButtonFlag) {
                            addSinglePurchaseButton()
                        } else { //Add monthly and yearly price as purchase buttons, if user eligible
                            addMonthlyAndYearlyButtons()
                        }
                        // Unless the payment source is isFromITunesIOS or isFromITunesMAC,
                        // isSelectableAccordingToLevel decides between showing and hiding. For
                        // those two sources the area is shown, but the single button shows that
                        // source's tip and no longer takes clicks.
                        if (!paymentInfoModel!!.isFromITunesIOS && !paymentInfoModel!!.isFromITunesMAC) {
                            if (paymentInfoModel!!.isSelectableAccordingToLevel(ServiceLevel.PLUS)) {
                                purchaseView!!.visibility = View.VISIBLE
                            } else {
                                hidePurchaseView()
                            }
                        } else { //Handle third party payment
                            purchaseView!!.visibility = View.VISIBLE
                            singlePurchaseButton!!.setFromItunesTips(paymentInfoModel!!.isFromITunesIOS)
                            singlePurchaseButton!!.isClickable =
                                false
                        }
                    }
                }
            }
            ServiceLevel.PREMIUM -> {
                if (purchaseView != null) {
                    purchaseView!!.removeAllViews()
                    // Same flow as the PLUS branch, using PREMIUM for the selectability check.
                    if (paymentInfoModel == null) {
                        hidePurchaseView()
                    } else {
                        if (debugLogging) {
                            LOG.debug(
                                "configureCallToActionsForPremiumFragment - isEligibleToPurchasePremium() returned true",
                                null
                            )
                        }
                        if (singlePurchaseButtonFlag) {
                            addSinglePurchaseButton()
                        } else { //Add monthly and yearly price as purchase buttons, if user eligible
                            addMonthlyAndYearlyButtons()
                        }
                        if (!paymentInfoModel!!.isFromITunesIOS && !paymentInfoModel!!.isFromITunesMAC) {
                            if (paymentInfoModel!!.isSelectableAccordingToLevel(ServiceLevel.PREMIUM)) {
                                purchaseView!!.visibility = View.VISIBLE
                            } else {
                                hidePurchaseView()
                            }
                        } else { //Handle third party payment
                            purchaseView!!.visibility = View.VISIBLE
                            singlePurchaseButton!!.setFromItunesTips(paymentInfoModel!!.isFromITunesIOS)
                            singlePurchaseButton!!.isClickable =
                                false
                        }
                    }
                }
            }
            ServiceLevel.PRO -> {
                if (purchaseView != null) {
                    purchaseView!!.removeAllViews()
                    // Same flow as the PLUS branch, plus the bundle recommendation card and PRO
                    // for the selectability check.
                    if (paymentInfoModel == null) {
                        hidePurchaseView()
                    } else {
                        if (debugLogging) {
                            LOG.debug(
                                "configureCallToActionsForPremiumFragment - isEligibleToPurchasePro() returned true",
                                null
                            )
                        }
                        if (singlePurchaseButtonFlag) {
                            addSinglePurchaseButton()
                        } else { //Add monthly and yearly price as purchase buttons, if user eligible
                            addMonthlyAndYearlyButtons()
                        }
                        // Looks up bundled products of the pro SKU for PaymentWay.ALI_PAY. The
                        // card is rebuilt from scratch and shown only when the result has both a
                        // promotion title and a promotion name.
                        val displayPath = paymentInfoModel!!.skuData.pro.getBundledProducts(
                            true, PaymentWay.ALI_PAY, true
                        )
                        if (recommendView != null) {
                            recommendView!!.removeAllViews()
                            if (displayPath == null || TextUtils.isEmpty(displayPath.promotionTitle) ||
                                TextUtils.isEmpty(displayPath.promotionName)
                            ) {
                                recommendView!!.visibility = View.GONE
                            } else {
                                val recommendedItem =
                                    mInflater.inflate(
                                        R.layout.tier_recommend_view,
                                        recommendView, false
                                    )
                                val tvDesc = recommendedItem.findViewById<TextView>(R.id.iv_desc)
                                val tvTag = recommendedItem.findViewById<TextView>(R.id.tag)
                                // promotionName is parsed as HTML, so markup in it styles the
                                // description; the tag text is set as plain text.
                                tvDesc.text = Html.fromHtml(displayPath.promotionName)
                                tvTag.text = displayPath.promotionTitle
                                val clContent = recommendedItem.findViewById<View>(R.id.cl_content)
                                // Tapping the card content starts the yearly purchase through
                                // RecommendClickListener.
                                clContent.setOnClickListener(RecommendClickListener(this@TierExplanationFragment))
                                recommendView!!.addView(recommendedItem)
                                recommendView!!.visibility = View.VISIBLE
                            }
                        }
                        if (!paymentInfoModel!!.isFromITunesIOS && !paymentInfoModel!!.isFromITunesMAC) {
                            if (paymentInfoModel!!.isSelectableAccordingToLevel(ServiceLevel.PRO)) {
                                purchaseView!!.visibility = View.VISIBLE
                            } else {
                                hidePurchaseView()
                            }
                        } else { //Handle third party payment
                            purchaseView!!.visibility = View.VISIBLE
                            singlePurchaseButton!!.setFromItunesTips(paymentInfoModel!!.isFromITunesIOS)
                            singlePurchaseButton!!.isClickable =
                                false
                        }
                    }
                }
            }
            else -> {}
        }
        // The shared static sPrices is passed to configurePrices. applyPrices stores each valid
        // map there, so a newly built page can start from the last known prices.
        configurePrices(TierPurchasingFragment.sPrices)
        // On tablets for a PRO user, a page whose level value is below the user's is made
        // INVISIBLE, so it keeps its space but shows nothing; all other pages are VISIBLE.
        if (isTablet && (userServiceLevel == ServiceLevel.PRO)) {
            if (serviceLevel.value < userServiceLevel!!.value) {
                rootView!!.visibility = View.INVISIBLE
            } else {
                rootView!!.visibility = View.VISIBLE
            }
        }
        // For PRO users the level title and the divider are hidden, overriding the visibility set
        // earlier in this pass.
        if (userServiceLevel == ServiceLevel.PRO) {
            evernoteLevelTextView!!.visibility = View.GONE
            tefDivider?.visibility = View.GONE
        }
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            outerPurchaseView!!.setBackgroundColor(
                mActivity.resources.getColor(R.color.yxcommon_day_ffffff)
            )
        }

        // The rest of the method adds the features and highlight, if any, to the scroller.
        if (featureListContainer != null) {
            // Feature rows are rebuilt from scratch. Views and addedFeatureKeys are cleared
            // together, and a 12 dp spacer is placed at the top and bottom of the list.
            featureListContainer!!.removeAllViews()
            addedFeatureKeys.clear()
            featureListContainer!!.addView(createSpacerView(SPACER_HEIGHT_PX))
            val currentFeatures =
                TierFeatures.getFeaturesForServiceLevel(serviceLevel, highlightedFeature)
            val startLevel = account.info().serviceLevel()
            // The upsell variants show only the upsell features for this level. The normal layout
            // below may combine several lists.
            if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                addFeatureItems(
                    TierFeatures.getUpsellFeatures(
                        serviceLevel,
                        if (highlightedFeature != null) null else highlightedFeature
                    )
                )
            } else {
                // A BASIC page lists its own features. Otherwise, when the user's level is at
                // least the page's and the device is not a tablet or the user is PRO or above,
                // users viewing their own level also get the cumulative lists. Example: a PREMIUM
                // phone user on the PREMIUM page gets current, premium and plus features, each
                // featureClass once.
                if (serviceLevel == ServiceLevel.BASIC) {
                    addFeatureItems(currentFeatures)
                } else if ((!isTablet || startLevel.value >= ServiceLevel.PRO.value)
                    && startLevel.value >= serviceLevel.value
                ) {
                    addFeatureItems(currentFeatures)
                    if (startLevel == serviceLevel) {
                        if (serviceLevel == ServiceLevel.PRO) {
                            addFeatureItems(TierFeatures.getProFeatures())
                            addFeatureItems(TierFeatures.getPremiumFeatures())
                            addFeatureItems(TierFeatures.getPlusFeatures())
                        } else if (serviceLevel == ServiceLevel.PREMIUM) {
                            addFeatureItems(TierFeatures.getPremiumFeatures())
                            addFeatureItems(TierFeatures.getPlusFeatures())
                        } else if (serviceLevel == ServiceLevel.PLUS) {
                            addFeatureItems(TierFeatures.getPlusFeatures())
                        }
                    }
                } else {
                    addFeatureItems(currentFeatures)
                }
            }
            // Closing spacer. Because the highlight is inserted at index 0, the order becomes
            // highlight, spacer, rows, spacer.
            featureListContainer!!.addView(createSpacerView(SPACER_HEIGHT_PX))

            // Finally, add the highlight, if any, as the first item in the scroller.
            if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
                // In the upsell variants, with no highlighted feature and the device highlight
                // test on, the DEVICE_COUNT feature is shown as the highlight. Otherwise
                // highlightedFeature is passed, and null adds nothing.
                if (highlightedFeature == null && TiersDeviceFeatureHighlightTest.showDeviceFeatureHighlight()) {
                    addFeatureHighlight("DEVICE_COUNT")
                } else {
                    addFeatureHighlight(highlightedFeature)
                }
            }
        }
        // AI level: 0 = none, 1 = plus, 2 = premium, 3 = pro, 4 = super
        val aiLevel = when (serviceLevel) {
            ServiceLevel.PLUS -> 1
            ServiceLevel.PREMIUM -> 2
            ServiceLevel.PRO -> 3
            else -> 0
        }
        // bindAiFeatureUi returns without changes when this context, the container or the expand
        // layout is null.
        val aiContext: Context? = mActivity
        bindAiFeatureUi(
            AiWrapperHelper,
            aiContext,
            aiFeatureListContainer,
            aiFeaturesHeaderDesc,
            aiFeatureList,
            aiFeatureExpandButton,
            aiLevel
        )
        // The lottery view gets the same 0 to 3 level mapping as the AI list, computed separately.
        val lotteryLevel = when (serviceLevel) {
            ServiceLevel.PLUS -> 1
            ServiceLevel.PREMIUM -> 2
            ServiceLevel.PRO -> 3
            else -> 0
        }
        TierLotteryUi.bindLotteryView(
            mActivity,
            lotteryContainer,
            lotteryLevel
        )
    }

    private fun bindAiFeatureUi(
        aiWrapperHelper: AiWrapperHelper,
        aiContext: Context?,
        aiFeatureListContainer: View?,
        aiHeaderDesc: AppCompatTextView?,
        aiExpandLayout: ExpandLinearLayout?,
        aiExpandButton: AppCompatImageView?,
        aiLevel: Int
    ) {
        // Returns with no change when a required view or the context is missing. When
        // AiWrapperHelper disables the feature for this level, the container is hidden. Otherwise
        // the header style and title are chosen by level and the rows are rebuilt, with 3 shown
        // collapsed.
        if (aiContext == null || aiFeatureListContainer == null || aiExpandLayout == null) {
            return
        }
        if (!aiWrapperHelper.isFeatureEnabled(aiLevel)) {
            if (aiFeatureListContainer.visibility == View.VISIBLE) {
                aiFeatureListContainer.visibility = View.GONE
            }
            return
        }
        // Only level 4 gets an icon. Lower levels pass null, which clears any icon from an earlier
        // bind. Levels 3 and 2 share the pre_pro title; 1 and 0 use the plus_basic title with the
        // same background.
        var iconDrawable: Drawable? = null
        val backgroundRes: Int
        val title: Int =
            if (aiLevel == 4) {
                iconDrawable = AppCompatResources.getDrawable(aiContext, R.drawable.svip_coming_icon)
                backgroundRes = R.drawable.bg_ai_features_right_super
                R.string.tier_ai_features_title_numbers_super
            } else if (aiLevel == 3 || aiLevel == 2) {
                backgroundRes = R.drawable.bg_ai_features_right_pre_pro
                R.string.tier_ai_features_title_numbers_pre_pro
            } else {
                backgroundRes = R.drawable.bg_ai_features_right_pre_pro
                R.string.tier_ai_features_title_numbers_plus_basic
            }
        aiHeaderDesc?.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null)
        aiHeaderDesc?.setBackgroundResource(backgroundRes)
        aiHeaderDesc?.text = aiContext.getString(title)
        // The collapsed state shows 3 children. Levels 2 and 3 have 8 rows, so the button hides 5;
        // levels 1 and 0 have 4 rows, so one row sits behind the button.
        aiExpandLayout.setVisibleChildCount(3)
        if (aiExpandButton != null) {
            aiExpandButton.setOnClickListener(AiFeatureExpander(aiExpandLayout, aiExpandButton, 0))
        }
        // Old rows are removed first, so repeated binds on each refresh do not duplicate them.
        aiExpandLayout.removeAllViews()
        // Level 4 takes its rows from the helper; 3 and 2 use eight fixed entries; 1 and any other
        // value use four. Lists of the same length differ only in the third argument, which is
        // null for the chat and file entries. Level 1 and the default list differ only in the rec
        // entry.
        val aiFeatureList: List<AiWrapperFeature> = when (aiLevel) {
            4 -> aiWrapperHelper.getFeatures()
            3 -> arrayListOf(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec_pro,
                    R.string.tier_ai_feature_rec_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist_pro_super,
                    R.string.tier_ai_feature_assist_sub_pre
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_chat,
                    R.string.tier_ai_feature_chat,
                    null,
                    R.string.tier_ai_feature_chat_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_file,
                    R.string.tier_ai_feature_file,
                    null,
                    R.string.tier_ai_feature_file_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_mindmap,
                    R.string.tier_ai_feature_mind,
                    R.string.tier_ai_feature_mind_nodes_pro_super,
                    R.string.tier_ai_feature_mind_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_outline,
                    R.string.tier_ai_feature_outline,
                    R.string.tier_ai_feature_outline_nodes_pro_super,
                    R.string.tier_ai_feature_outline_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_todo,
                    R.string.tier_ai_feature_todo,
                    R.string.tier_ai_feature_todo_count_pro_super,
                    R.string.tier_ai_feature_todo_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_task,
                    R.string.tier_ai_feature_task,
                    R.string.tier_ai_feature_task_count_pro_super,
                    R.string.tier_ai_feature_task_sub
                )
            )
            2 -> arrayListOf(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec_pre,
                    R.string.tier_ai_feature_rec_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist_pre,
                    R.string.tier_ai_feature_assist_sub_pre
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_chat,
                    R.string.tier_ai_feature_chat,
                    null,
                    R.string.tier_ai_feature_chat_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_file,
                    R.string.tier_ai_feature_file,
                    null,
                    R.string.tier_ai_feature_file_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_mindmap,
                    R.string.tier_ai_feature_mind,
                    R.string.tier_ai_feature_mind_nodes_pre,
                    R.string.tier_ai_feature_mind_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_outline,
                    R.string.tier_ai_feature_outline,
                    R.string.tier_ai_feature_outline_nodes_pre,
                    R.string.tier_ai_feature_outline_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_todo,
                    R.string.tier_ai_feature_todo,
                    R.string.tier_ai_feature_todo_count_pre,
                    R.string.tier_ai_feature_todo_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_task,
                    R.string.tier_ai_feature_task,
                    R.string.tier_ai_feature_task_count_pre,
                    R.string.tier_ai_feature_task_sub
                )
            )
            1 -> arrayListOf(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec_plus,
                    R.string.tier_ai_feature_rec_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist_pre,
                    R.string.tier_ai_feature_assist_sub_pre
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_chat,
                    R.string.tier_ai_feature_chat,
                    null,
                    R.string.tier_ai_feature_chat_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_file,
                    R.string.tier_ai_feature_file,
                    null,
                    R.string.tier_ai_feature_file_sub
                )
            )
            else -> arrayListOf(
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec,
                    R.string.tier_ai_feature_rec_basic,
                    R.string.tier_ai_feature_rec_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist,
                    R.string.tier_ai_feature_assist_pre,
                    R.string.tier_ai_feature_assist_sub_pre
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_chat,
                    R.string.tier_ai_feature_chat,
                    null,
                    R.string.tier_ai_feature_chat_sub
                ),
                AiWrapperFeature(
                    R.drawable.ic_tier_ai_feature_file,
                    R.string.tier_ai_feature_file,
                    null,
                    R.string.tier_ai_feature_file_sub
                )
            )
        }
        // Each row is inflated against the expand layout only for its params, filled with icon,
        // title and description, then added. The title is built by the helper from the title
        // resource and its optional parameter resource.
        aiFeatureList.forEach {
            val itemView = LayoutInflater.from(aiContext)
                .inflate(R.layout.layout_tier_explanation_ai_feature_item, aiExpandLayout, false)
            val iconView = itemView.findViewById<AppCompatImageView>(R.id.ic_tier_ai_feature_item_icon)
            val titleView = itemView.findViewById<AppCompatTextView>(R.id.ic_tier_ai_feature_item_title)
            val descView = itemView.findViewById<AppCompatTextView>(R.id.ic_tier_ai_feature_item_subtitle)
            iconView.setImageResource(it.iconRes)
            titleView.text = buildAiFeatureTitle(
                aiWrapperHelper,
                aiContext,
                it
            )
            descView.text = aiContext.getString(it.featureDescRes)
            aiExpandLayout.addView(itemView)
        }
        // Asks the expand layout to lay out again after the batch of new children.
        aiExpandLayout.requestLayout()
        // The expand button shows only for more than 3 rows. Example: 4 rows show it, and a list
        // of exactly 3 would hide it.
        val shouldShowExpanded = aiFeatureList.size > 3
        if (aiExpandButton != null) {
            aiExpandButton.visibility =
                if (shouldShowExpanded) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
        // The container is shown last, after the header and rows are in place.
        if (aiFeatureListContainer.visibility != View.VISIBLE) {
            aiFeatureListContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Delegates to AiWrapperHelper.buildFeatureTitle with the feature's title resource and its
     * parameter resource, which is null for the chat and file rows.
     */
    private fun buildAiFeatureTitle(
        aiWrapperHelper: AiWrapperHelper,
        aiContext: Context,
        aiFeature: AiWrapperFeature
    ) = aiWrapperHelper.buildFeatureTitle(
        aiContext,
        aiFeature.featureTitleRes,
        aiFeature.featureTitleParamRes
    )

    /**
     * Sets the main text views (evernote_level_text_view and level_explanation_text_view).
     */
    private fun setTitleAndDescriptionForServiceLevel() {
        // In headlessMode the plain title views are hidden and the method returns early after
        // styling the colored header and back button. Otherwise both views are made visible and
        // filled from string resources for the page's level.
        val resources = mActivity.resources
        if (headlessMode) {
            evernoteLevelTextView!!.visibility = View.GONE
            levelExplanationTextView!!.visibility = View.GONE
            var title: String
            var color: Int
            // Headless titles and colors: BASIC, PLUS and PRO have their own, and every other
            // level falls to the premium title and premium green.
            if (serviceLevel!!.equals(ServiceLevel.BASIC)) {
                title = resources.getString(R.string.evernote_basic)
                color = R.color.basic_tier_gray
            } else if (serviceLevel!!.equals(ServiceLevel.PLUS)) {
                title = resources.getString(R.string.evernote_plus)
                color = R.color.plus_tier_blue
            } else if (serviceLevel!!.equals(ServiceLevel.PRO)) {
                title = resources.getString(R.string.evernote_pro)
                color = R.color.pro_tier_ship_gray
            } else {
                title = resources.getString(R.string.evernote_premium)
                color = R.color.premium_tier_green
            }
            // The header is colored and shown only if the layout has one. tierLevelTextView is
            // updated only inside that check.
            if (headerView != null) {
                headerView!!.setBackgroundColor(resources.getColor(color))
                headerView!!.visibility = View.VISIBLE
                tierLevelTextView?.text = title
            }
            val drawable = resources.getDrawable(
                R.drawable.ic_back_green
            )
            // The back arrow is tinted yxcommon_day_ffffff on PRO pages and black_54_alpha on
            // others before it becomes the toolbar's navigation icon.
            var tintColor: Int
            if (serviceLevel == ServiceLevel.PRO) {
                tintColor = resources.getColor(R.color.yxcommon_day_ffffff)
            } else {
                tintColor = resources.getColor(R.color.black_54_alpha)
            }
            ColorUtil.tintDrawable(drawable, tintColor)
            backButtonToolbar?.navigationIcon = drawable
            // Back clicks are forwarded to the host activity's onBackPressed; the else branch only
            // logs.
            backButtonToolbar!!.setNavigationOnClickListener {
                if (mActivity != null) {
                    mActivity.onBackPressed()
                } else {
                    LOG.error(
                        "setTitleAndDescriptionForServiceLevel/onClick - back press unhandled!",
                        null
                    )
                }
            }
            return
        } else {
            evernoteLevelTextView!!.visibility = View.VISIBLE
            levelExplanationTextView!!.visibility = View.VISIBLE
        }
        // Non-headless texts come from plain string resources per level. An unknown level leaves
        // the current texts and logs a warning.
        if (serviceLevel == ServiceLevel.BASIC) {
            evernoteLevelTextView!!.text = resources.getString(R.string.basic)
            levelExplanationTextView!!.text = resources.getString(R.string.basic_description)
        } else if (serviceLevel == ServiceLevel.PLUS) {
            evernoteLevelTextView!!.text = resources.getString(R.string.plus)
            levelExplanationTextView!!.text =
                resources.getString(R.string.plus_description_gnome)
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            evernoteLevelTextView!!.text = resources.getString(R.string.premium)
            levelExplanationTextView!!.text =
                resources.getString(R.string.premium_description_gnome)
        } else if (serviceLevel == ServiceLevel.PRO) {
            evernoteLevelTextView!!.text = resources.getString(R.string.pro)
            levelExplanationTextView!!.text =
                resources.getString(R.string.pro_description_gnome)
        } else {
            LOG.warn(
                "setTitleAndDescriptionForServiceLevel - mServiceLevel is set to some unknown value",
                null
            )
        }
    }

    /* This will add the feature highlight, which is in list item form, at the top of the feature list. */
    private fun addFeatureHighlight(feature: String?) {
        // Does nothing for a null key or when TierFeatures has no feature for this level and key.
        // The QUOTA_LEVEL feature fills its title and description with this level's upload limit;
        // any other feature sets its resources directly.
        if (feature == null) {
            return
        }
        val tierFeature =
            TierFeatures.getFeatureByKey(serviceLevel, feature) ?: return
        // Inflated with no parent, so the root's XML layout params are ignored and the container's
        // default params apply when it is added.
        val highlight =
            View.inflate(
                mActivity,
                R.layout.feature_highlight_layout,
                null
            )
        val titleTextView = highlight.findViewById<TextView>(R.id.title) as TextView
        val descriptionTextView =
            highlight.findViewById<TextView>(R.id.description) as TextView
        if ("QUOTA_LEVEL" == tierFeature.featureClass) {
            titleTextView.text = getString(
                tierFeature.titleRes, AppPreferences.AccountLimitsCache.formatUploadLimit(
                    serviceLevel
                )
            )
            descriptionTextView.text = getString(
                tierFeature.descriptionRes, AppPreferences.AccountLimitsCache.formatUploadLimit(
                    serviceLevel
                )
            )
        } else {
            titleTextView.setText(tierFeature.titleRes)
            descriptionTextView.setText(tierFeature.descriptionRes)
        }
        // The icon is a TextView whose text is set from iconRes, not an image view.
        val iconDrawable =
            highlight.findViewById<TextView>(R.id.icon) as TextView
        iconDrawable.setText(tierFeature.iconRes)

        // Index 0 puts the highlight above the top spacer that refreshTierView added.
        featureListContainer!!.addView(highlight, 0)
    }

    /**
     * Shows the per-month price of the given yearly price on the single purchase button.
     *
     * @param price yearly price whose per-month amount is shown.
     * @param promo promo text to show, if any.
     */
    private fun updateSinglePurchasePrice(price: Price, promo: String?) {
        // Shows the yearly price converted to a per-month amount by
        // Price.getPerMonthPriceOfYearlyPrice, with an optional promo line. PLUS uses the
        // no-tracks or plus-single style, PREMIUM and PRO both use premium-single, and other
        // levels leave the button unchanged. Callers must have checked that singlePurchaseButton
        // exists.
        when (serviceLevel) {
            ServiceLevel.PLUS -> if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                singlePurchaseButton!!.setPremiumNoTracksStyle(
                    mActivity, Price.getPerMonthPriceOfYearlyPrice(price),
                    0, promo
                )
            } else {
                singlePurchaseButton!!.setPlusSingleStyle(
                    mActivity, Price.getPerMonthPriceOfYearlyPrice(price),
                    promo
                )
            }
            ServiceLevel.PREMIUM -> singlePurchaseButton!!.setPremiumSingleStyle(
                mActivity, Price.getPerMonthPriceOfYearlyPrice(price),
                promo
            )
            ServiceLevel.PRO -> singlePurchaseButton!!.setPremiumSingleStyle(
                mActivity, Price.getPerMonthPriceOfYearlyPrice(price),
                promo
            )
            else -> {}
        }
    }

    /**
     * Sets monthly and yearly button price text and saving text (if applicable) and makes the buttons
     * visible.
     *
     * @param skuToPriceMap map from SKU to its price
     */
    override fun applyPrices(skuToPriceMap: Map<String, Price>) {
        // isValidMap checks the map against both SKU names. An invalid map returns before sPrices
        // is written, so the last valid prices are kept. When BillingUtil.isAmazon() holds, the
        // fallback labels are applied; otherwise only a warning is logged.
        if (!Price.isValidMap(skuToPriceMap, monthlySkuName, yearlySkuName)) {
            if (BillingUtil.isAmazon()) {
                LOG.debug(
                    "pricesReceived - skuToPriceMap is empty and provider is Amazon; using hard-coded strings",
                    null
                )
                applyFallbackPrices()
            } else {
                LOG.warn(
                    "pricesReceived - skuToPriceMap is NOT valid and we are NOT using Amazon billing",
                    null
                )
            }
            return
        }
        val monthlyPrice = skuToPriceMap[monthlySkuName]
        val yearlyPrice = skuToPriceMap[yearlySkuName]

        //Store updated price
        TierPurchasingFragment.sPrices = skuToPriceMap
        var bestValueString: String
        // The monthly button shows the monthly SKU's priceString in the style for the page's
        // level, and in the no-tracks style when that test is on.
        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton!!.setPlusNoTracksStyle(
                        mActivity, monthlyPrice!!.priceString,
                        0
                    )
                } else {
                    monthlyButton!!.setPlusStyle(
                        mActivity, monthlyPrice!!.priceString,
                        0, null
                    )
                }
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton!!.setPremiumNoTracksStyle(
                        mActivity, monthlyPrice!!.priceString,
                        0, null
                    )
                } else {
                    monthlyButton!!.setPremiumStyle(
                        mActivity, monthlyPrice!!.priceString,
                        0, null
                    )
                }
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton!!.setProNoTracksStyle(
                        mActivity, monthlyPrice!!.priceString,
                        0, null
                    )
                } else {
                    monthlyButton!!.setProStyle(
                        mActivity, monthlyPrice!!.priceString,
                        0, null
                    )
                }
            }
        }
        if (yearlyButton != null) {
            // The yearly label uses save_money filled with the savings text from getYearlySavings,
            // or best_value when that text is empty.
            val savings = Price.getYearlySavings(monthlyPrice, yearlyPrice)
            if (TextUtils.isEmpty(savings)) {
                bestValueString = mActivity.resources.getString(R.string.best_value)
            } else {
                bestValueString = mActivity.resources.getString(R.string.save_money, savings)
            }
            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton!!.setPlusStyle(
                    mActivity, yearlyPrice!!.priceString,
                    1, bestValueString
                )
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton!!.setPremiumStyle(
                    mActivity, yearlyPrice!!.priceString,
                    1, bestValueString
                )
            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton!!.setProStyle(
                    mActivity, yearlyPrice!!.priceString,
                    1, bestValueString
                )
            }
        }
        // Buttons are made visible only after they hold real prices, since
        // addMonthlyAndYearlyButtons creates them GONE.
        if (monthlyButton != null) {
            monthlyButton!!.visibility = View.VISIBLE
        }
        if (yearlyButton != null) {
            yearlyButton!!.visibility = View.VISIBLE
        }
        if (singlePurchaseButton != null) {
            singlePurchaseButton!!.visibility = View.VISIBLE
            // The per-month CTA test shows the yearly price per month with no promo, and the
            // billed-annually test adds the billed_annually string as promo. With neither test the
            // label set in addSinglePurchaseButton stays.
            if (TiersPriceCtaTest.showPerMonthCta()) {
                updateSinglePurchasePrice(yearlyPrice!!, null)
            } else if (TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                updateSinglePurchasePrice(
                    yearlyPrice!!,
                    getString(R.string.billed_annually)
                )
            }
            // In the no-tracks variant a PLUS single button gets the green border and premium
            // green text, and on tablets purchaseView is narrowed.
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                if (serviceLevel == ServiceLevel.PLUS) {
                    singlePurchaseButton!!.setBackground(
                        mActivity.resources.getDrawable(
                            R.drawable.green_border_background
                        )
                    )
                    singlePurchaseButton!!.setTextColor(R.color.premium_tier_green)
                }
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                applyNoTracksWidth(purchaseView!!)
            }
        }
    }

    override fun onPeriodicitySelected(tier: ServiceLevel, monthly: Boolean) {
        // The purchase starts first. The buy/selected event is then logged whether or not it
        // succeeded, while the _expanded selection is tracked only on success. Levels other than
        // PLUS, PREMIUM and PRO log nothing.
        val success = startPurchase(tier, monthly)
        if (!success) {
            LOG.warn("startPurchase - something went wrong in startPurchase; aborting", null)
        }
        if (ServiceLevel.PLUS == tier) {
            if (monthly) {
                logTierSelectionEvent(
                    "buy_plus_monthly",
                    "selected_plus_mo"
                )
                if (success) {
                    trackSelection("selected_plus_mo_expanded")
                }
            } else {
                logTierSelectionEvent(
                    "buy_plus_yearly",
                    "selected_plus_yr"
                )
                if (success) {
                    trackSelection("selected_plus_yr_expanded")
                }
            }
        } else if (ServiceLevel.PREMIUM == tier) {
            if (monthly) {
                logTierSelectionEvent(
                    "buy_premium_monthly",
                    "selected_premium_mo"
                )
                if (success) {
                    trackSelection("selected_premium_mo_expanded")
                }
            } else {
                logTierSelectionEvent(
                    "buy_premium_yearly",
                    "selected_premium_yr"
                )
                if (success) {
                    trackSelection("selected_premium_yr_expanded")
                }
            }
        } else if (tier == ServiceLevel.PRO) {
            if (monthly) {
                logTierSelectionEvent(
                    "buy_premium_monthly",
                    "selected_premium_mo"
                )
                if (success) {
                    trackSelection("selected_premium_mo_expanded")
                }
            } else {
                logTierSelectionEvent(
                    "buy_premium_yearly",
                    "selected_premium_yr"
                )
                if (success) {
                    trackSelection("selected_premium_yr_expanded")
                }
            }
        }
    }

    /**
     * Configure tracking for Tier purchase dialog visibility. mServiceLevel holds the tier value
     * for which our dialog has loaded.
     */
    override fun trackVisibility(methodName: String) {
        // Chooses a page-view path from the page's level and the user's level. Each of the four
        // cases sends a show_<level>_detail payment event even when no path fits. Example: a PLUS
        // page viewed by a PREMIUM user logs a warning, sends show_plus_detail and tracks no page
        // view.
        if (serviceLevel == null) {
            LOG.warn(
                "trackScreenName - called from " + methodName +
                        " and mServiceLevel is null; aborting!",
                null
            )
            return
        }
        val userServiceLevel = account.info().serviceLevel()
        if (debugLogging) {
            LOG.debug(
                "trackScreenName - mServiceLevel = " + serviceLevel.name +
                        "; userServiceLevel = " + userServiceLevel.name,
                null
            )
        }
        var screenName: String? = null
        when (serviceLevel) {
            ServiceLevel.BASIC -> {
                if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/basic/features"
                } else {
                    LOG.warn(
                        "trackScreenName - called from " + methodName +
                                " with bad case in BASIC case statement", null
                    )
                }
                PaymentTracker.trackPaymentEvent("show_basic_detail", commerceOfferCode)
            }
            ServiceLevel.PLUS -> {
                if (userServiceLevel == ServiceLevel.PLUS) {
                    screenName = "/tiers/plus/current"
                } else if (userServiceLevel == ServiceLevel.BASIC) {
                    screenName = "/tiers/plus/features"
                } else {
                    LOG.warn(
                        "trackScreenName - called from " + methodName +
                                " with bad case in PLUS case statement", null
                    )
                }
                PaymentTracker.trackPaymentEvent("show_plus_detail", commerceOfferCode)
            }
            // PREMIUM and PRO pages always get a path: current for a user on that same level,
            // features for everyone else.
            ServiceLevel.PREMIUM -> {
                if (userServiceLevel == ServiceLevel.PREMIUM) {
                    screenName = "/tiers/premium/current"
                } else {
                    screenName = "/tiers/premium/features"
                }
                PaymentTracker.trackPaymentEvent("show_premium_detail", commerceOfferCode)
            }
            ServiceLevel.PRO -> {
                if (userServiceLevel == ServiceLevel.PRO) {
                    screenName = "/tiers/pro/current"
                } else {
                    screenName = "/tiers/pro/features"
                }
                PaymentTracker.trackPaymentEvent("show_pro_detail", commerceOfferCode)
            }
            else -> {}
        }
        // A page view is tracked only when a path was chosen above, which never happens for levels
        // outside the four cases.
        if (screenName != null) {
            if (debugLogging) {
                LOG.debug(
                    "trackScreenName - called from " + methodName +
                            ", tracking screenName = " + screenName,
                    null
                )
            }
            Tracker.trackPageView(screenName)
        }
    }

    fun hidePurchaseView() {
        // Besides hiding and emptying purchaseView, this removes the badge and clears
        // paymentInfoModel. The next refreshTierView therefore keeps PLUS, PREMIUM and PRO
        // purchase areas hidden until onPaymentInfoChanged brings a model again.
        purchaseView!!.visibility = View.GONE
        purchaseView!!.removeAllViews()
        if (null != promotionBadge) {
            outerPurchaseView!!.removeView(promotionBadge)
            promotionBadge = null
        }
        paymentInfoModel = null
        if (everTimeButtonContainer != null && everTimeButtonContainer!!.visibility ==
            View.VISIBLE
        ) {
            everTimeButtonContainer!!.visibility = View.GONE
        }
        LOG.debug("hidePurchaseView - called", null)
    }

    override fun onPaymentInfoChanged(paymentInfo: PaymentInfoModel) {
        // Stores the model, styles any existing buttons with the one-time month and year SKU
        // prices for the page's level, shows them, then calls refreshOrSync to rebuild the page
        // from the new model. The null checks let it run before any buttons exist.
        paymentInfoModel = paymentInfo
        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton!!.setPlusNoTracksStyle(
                        mActivity,
                        paymentInfo.skuData.plus.oneTime.monthSku.price,
                        0
                    )
                } else {
                    monthlyButton!!.setPlusStyle(
                        mActivity,
                        paymentInfo.skuData.plus.oneTime.monthSku.price,
                        0, null
                    )
                }
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton!!.setPremiumNoTracksStyle(
                        mActivity,
                        paymentInfo.skuData.premium.oneTime.monthSku.price,
                        0, null
                    )
                } else {
                    monthlyButton!!.setPremiumStyle(
                        mActivity,
                        paymentInfo.skuData.premium.oneTime.monthSku.price,
                        0, null
                    )
                }
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton!!.setProNoTracksStyle(
                        mActivity,
                        paymentInfo.skuData.pro.oneTime.monthSku.price,
                        0, null
                    )
                } else {
                    monthlyButton!!.setProStyle(
                        mActivity,
                        paymentInfo.skuData.pro.oneTime.monthSku.price,
                        0, null
                    )
                }
            }
        }
        if (yearlyButton != null) {
            val amountSaved =
                paymentInfo.skuData.plus.oneTime.monthSku.incentive.alipay.amountSaved
            var bestValueString: String
            if (TextUtils.isEmpty(amountSaved)) {
                bestValueString = mActivity.resources.getString(R.string.best_value)
            } else {
                bestValueString = mActivity.resources.getString(R.string.save_money, amountSaved)
            }
            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton!!.setPlusStyle(
                    mActivity,
                    paymentInfo.skuData.plus.oneTime.yearSku.price,
                    1, bestValueString
                )
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton!!.setPremiumStyle(
                    mActivity,
                    paymentInfo.skuData.premium.oneTime.yearSku.price,
                    1, bestValueString
                )
            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton!!.setProStyle(
                    mActivity,
                    paymentInfo.skuData.pro.oneTime.yearSku.price,
                    1, bestValueString
                )
            }
        }
        // Monthly and yearly buttons are shown here, once they hold prices from the model.
        if (monthlyButton != null) {
            monthlyButton!!.visibility = View.VISIBLE
        }
        if (yearlyButton != null) {
            yearlyButton!!.visibility = View.VISIBLE
        }
        // The single button is shown, and in the no-tracks variant a PLUS button gets the green
        // border and premium green text; on tablets purchaseView is narrowed.
        if (singlePurchaseButton != null) {
            singlePurchaseButton!!.visibility = View.VISIBLE
            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                if (serviceLevel == ServiceLevel.PLUS) {
                    singlePurchaseButton!!.setBackground(
                        mActivity.resources.getDrawable(
                            R.drawable.green_border_background
                        )
                    )
                    singlePurchaseButton!!.setTextColor(R.color.premium_tier_green)
                }
            }
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isTablet) {
                applyNoTracksWidth(purchaseView!!)
            }
        }
        refreshOrSync()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // With a carousel host, payment info that already exists is applied at once; otherwise
        // this fragment registers as a tier listener, and onDestroy removes it. Other hosts never
        // supply a model.
        super.onActivityCreated(savedInstanceState)
        if (mActivity is NewTierCarouselActivity) {
            if ((mActivity as NewTierCarouselActivity).paymentInfoModel != null) {
                onPaymentInfoChanged(
                    (mActivity as NewTierCarouselActivity).paymentInfoModel
                )
            } else {
                (mActivity as NewTierCarouselActivity).addTierListener(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 1007 syncs the account and rebuilds the page, whatever the
        // result code or data.
        if (requestCode == 1007) {
            syncAndRefresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // SKU names are set before anything uses them, and BASIC leaves them null. The tablet
        // layout is used only outside headless mode. Every view refreshTierView needs is looked up
        // here before the first refreshOrSync builds the content.
        super.onCreateView(inflater, container, savedInstanceState)
        if (debugLogging) {
            LogAppender.appendAndLog(
                StringBuilder("onCreateView - savedInstanceState is null = "),
                (savedInstanceState == null).toString(), LOG, null
            )
        }

        //Init SKU
        if (serviceLevel == ServiceLevel.PLUS) {
            // These names are the keys applyPrices reads from the price map for this level.
            yearlySkuName = "plus_1year"
            monthlySkuName = "plus_1mon"
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            yearlySkuName = "premium_1year"
            monthlySkuName = "premium_1mon"
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearlySkuName = "pro_one_1year"
            monthlySkuName = "pro_one_1mon"
        }
        // Headless mode uses the phone layout even on tablets.
        rootView = if (isTablet && !headlessMode) {
            inflater.inflate(
                R.layout.tier_explanation_fragment_tablet, container,
                false /* attachToRoot */
            )
        } else {
            inflater.inflate(
                R.layout.tier_explanation_fragment, container,
                false /* attachToRoot */
            )
        }

        //Title
        evernoteLevelTextView = rootView!!.findViewById(R.id.evernote_level_text_view) as TextView
        levelExplanationTextView =
            rootView!!.findViewById(R.id.level_explanation_text_view) as TextView

        //Feature
        descriptionAndFeatureListContainer = rootView!!.findViewById(R.id.description_and_feature_list_container_view)
        val scrollView = rootView!!.findViewById<ScrollView>(R.id.tier_explanation_scroll_view)
        lotteryContainer = rootView!!.findViewById(R.id.tier_lottery_container)

        // ai features
        aiFeatureListContainer = rootView!!.findViewById(R.id.tier_ai_feature_list_container)
        aiFeaturesHeaderDesc = rootView!!.findViewById(R.id.tier_ai_features_header_desc)
        aiFeatureList = rootView!!.findViewById(R.id.tier_ai_feature_list)
        aiFeatureExpandButton = rootView!!.findViewById(R.id.tier_ai_feature_btn_expand)
        featureListContainer = rootView!!.findViewById(R.id.list_of_features_view)
        recommendView = rootView!!.findViewById(R.id.recommend_view)

        //Purchase
        outerPurchaseView = rootView!!.findViewById(R.id.outer_purchase_view)
        everTimeButtonContainer = rootView!!.findViewById(R.id.container_verse_evertime_button_ll)
        val baseTierPriceTv =
            rootView!!.findViewById<View>(R.id.pro_tier_container_left_tv_price) as TextView
        val verseTierButtonTv =
            rootView!!.findViewById<View>(R.id.pro_tier_btn_verse) as TextView
        val everTimeButtonTv =
            rootView!!.findViewById<View>(R.id.pro_tier_btn_ever_time) as TextView
        val lightNoteRightsTv = rootView!!.findViewById<View>(R.id.pro_tier_btn_light_note) as TextView
        val dividerOne = rootView!!.findViewById<View>(R.id.pro_tier_divider_1) as AppCompatImageView
        val dividerTwo = rootView!!.findViewById<View>(R.id.pro_tier_divider_2) as AppCompatImageView
        purchaseView = rootView!!.findViewById(R.id.purchase_view)
        tefDivider = rootView!!.findViewById(R.id.tef_divider)
        headerView = rootView!!.findViewById(R.id.header_view)
        backButtonToolbar = rootView!!.findViewById(R.id.headless_mode_back_button)
        tierLevelTextView = rootView!!.findViewById(R.id.tier_level_text_view)
        descriptionAndFeatureListContainer?.setBackgroundColor(
            Color.parseColor("#FFFFFF")
        )
        // On tablets the level title takes the color of the account's own service level, not the
        // page's.
        if (isTablet) {
            evernoteLevelTextView!!.setTextColor(
                mActivity.resources.getColor(
                    account.info().serviceLevelColor
                )
            )
        }
        // The feature list gets a white background; the container around the description and list
        // is also set to #FFFFFF just above.
        ViewUtil2.setBackgroundColor(featureListContainer, Color.WHITE)
        // First build of the content. It runs again on every onResume and whenever payment info
        // changes.
        refreshOrSync()
        return rootView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the tier listener that onActivityCreated may have added.
        if (mActivity is NewTierCarouselActivity) {
            (mActivity as NewTierCarouselActivity).removeTierListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume runs refreshOrSync again, so an account without PRO or PREMIUM level or
        // privileges is synced before the page is rebuilt.
        refreshOrSync()
    }

    override fun onStart() {
        super.onStart()
        // While started, each price map the carousel emits is passed to configurePrices on the
        // main thread. The unchecked cast expects maps from SKU name to Price. Errors go to
        // Functions.ON_ERROR_MISSING, which reports them to RxJavaPlugins as unhandled.
        if (mActivity is NewTierCarouselActivity) {
            subscription = (mActivity as NewTierCarouselActivity).pricesObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { map: Any? -> configurePrices(map as Map<String, Price>) },
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing here pairs with the subscription made in onStart, and resetting to null lets
        // the next onStart subscribe again.
        if (subscription != null) {
            subscription!!.dispose()
            subscription = null
        }
    }

    override fun showOfflineState() {
        // The offline state shows the resource labels through applyFallbackPrices instead of
        // prices.
        applyFallbackPrices()
    }

    companion object {
        @JvmField protected val LOG = Logger2.forTag("TierExplanationFragment")
        /**
         * Pixel sizes computed once with the companion: a 12 dp spacer height and a 52 dp height
         * for the monthly and yearly buttons.
         */
        private val SPACER_HEIGHT_PX = DisplayUtils.dpToPx(12f)
        private val BUTTON_HEIGHT_PX =
            DisplayUtils.dpToPx(52f)

        /**
         * Called when the user clicks the single purchase button.
         *
         * @param fragment     the calling fragment, used for tracking purposes.
         * @param purchaseType the click event being tracked.
         */
        private fun trackPaymentClick(fragment: TierExplanationFragment, purchaseType: String) {
            // Sends the click event with the fragment's commerce offer code.
            PaymentTracker.trackPaymentEvent(purchaseType, fragment.commerceOfferCode)
        }

        /* Animation methods */
        private fun animateTierTransition(
            fragment: TierExplanationFragment,
            isFromModalFeature: Boolean
        ) {
            // Fades simplified feature rows from alpha 0.3 to 1 over 250 ms when their tagged
            // level equals the page's level, when the page came from a modal feature, or when the
            // no-plus test is on; BASIC rows never fade. The single button fades from 0.4. Rows
            // from the non-simplified layout are skipped.
            if (fragment.featureListContainer == null) {
                return
            }
            val animSet = AnimatorSet()
            animSet.interpolator = AccelerateInterpolator()
            val myListItems = fragment.featureListContainer!!

            // Find the features highlighted based on service level
            for (i in 0 until myListItems.childCount) {
                val listItemView = myListItems.getChildAt(i)
                val listItem = listItemView.findViewById<View>(R.id.list_item)
                if (listItem is BaseFeatureListItemSimplified) {
                    // The cast expects each simplified row to carry its ServiceLevel as the view
                    // tag.
                    val listItemServiceLevel = listItem.getTag() as ServiceLevel
                    // Check if feature represents features inherently included in lower tiers.
                    if (listItemServiceLevel == ServiceLevel.BASIC) {
                        continue
                    }
                    // Check if feature has highlight for the current level
                    // or if we are loading tier carousel from modal feature
                    if (listItemServiceLevel == fragment.serviceLevel || isFromModalFeature || TiersNoPlusTest.disablePlusTier()) {
                        listItem.setAlpha(0.3f)
                        val buttonAnimator: ObjectAnimator =
                            ObjectAnimator.ofFloat(listItem, "alpha", 0.3f, 1.0f)
                                .setDuration(250L)
                        // Each playTogether call adds an animator with no ordering against the
                        // others, so all of them start at the same time.
                        animSet.playTogether(buttonAnimator)
                    }
                }
            }
            if (fragment.singlePurchaseButton != null) {
                fragment.singlePurchaseButton!!.setAlpha(0.4f)
                val purchaseAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
                    fragment.singlePurchaseButton, "alpha",
                    0.4f, 1.0f
                )
                    .setDuration(250L)
                animSet.playTogether(purchaseAnimator)
            }
            // The set is handed to AnimatorStarter through post, which queues it on the list's
            // message queue instead of starting it inline.
            myListItems.post(
                AnimatorStarter(fragment, animSet)
            )
        }
    }

    /**
     * The recommendation card shows the bundle offered with the yearly plan, so a tap on it starts
     * the yearly purchase of the tier this page shows.
     */
    private class RecommendClickListener(private val fragment: TierExplanationFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Passes monthly = false, so the card goes through the same startPurchase call and
            // tracking as the yearly button.
            fragment.onPeriodicitySelected(fragment.serviceLevel, false)
        }
    }
}
