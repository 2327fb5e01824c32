/*
 * Runs the free-trial upsell screen from the activity-scoped FreeTrialViewModel. It observes the
 * purchase item to style the title, price tip, button and indicator for the purchase level, and
 * observes banner info to fill a looping banner pager, with a comment switcher kept in step.
 * Tapping btn_trial either opens a purchase dialog or goes straight to beginPayment, which shows
 * dialog 828 and places a WeChat order through PaymentManager. The shared paymentResultListener
 * re-enables the button, removes that dialog and hands outcomes to postPaymentResult, which posts
 * them on RxBus and to the view model. The events saw_upsell and accepted_upsell are tracked with
 * the level and offer code.
 */
package com.obnevio.freetrial

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.client.tracker.Tracker
import com.evernote.payment.PaymentCallback
import com.evernote.payment.PaymentManager
import com.evernote.payment.PaymentOrder
import com.evernote.payment.PaymentResult
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.LocaleUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.widget.IndicatorView
import app.config2.ConfigManager
import logging3.Timber as Logger
import com.obnevio.rxbus.RxBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FreeTrialFragment : BaseFragment() {

    /**
     * Decides which purchase dialog the trial button opens.
     */
    private val trialVersion by lazy {
        arguments?.getInt("trial_version") ?: DEFAULT_VERSION
    }
    private val viewModel: FreeTrialViewModel by activityViewModels()
    /**
     * Sized from the screen width in pixels, read on first use.
     */
    private val pageTransformer by lazy {
        ScalePageTransformer(resources.displayMetrics.widthPixels)
    }
    /**
     * Lazy, so one callback object serves every order placed from this fragment.
     */
    private val paymentResultListener by lazy {
        object : PaymentCallback {

            override fun onPayStart() {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialFragment  onPayUncertain ---")
                }
                // onPayStart, onPayError, onPaymentInfoReady and onPayCancel each re-enable
                // btn_trial and remove the dialog 828 that beginPayment showed.
                requireView().findViewById<TextView>(R.id.btn_trial).isClickable = true
                (mActivity as EvernoteFragmentActivity?)?.betterRemoveDialog(828)
            }

            override fun onPayError(errorCode: String?, error: String?) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialFragment  onPayError --- $errorCode  $error")
                }
                requireView().findViewById<TextView>(R.id.btn_trial).isClickable = true
                (mActivity as EvernoteFragmentActivity?)?.betterRemoveDialog(828)
                // The result is posted before any toast or error view, whatever the error code.
                postPaymentResult(false, error, errorCode)
                // Code 1005 gets the not-installed toast, 1006 and 1007 the inline error view,
                // 6001 the cancelled toast, and any other code the failed toast.
                if (errorCode == "1005") {
                    ToastUtils.show(R.string.yx_payment_alipay_not_installed)
                } else if (errorCode == "1006") {
                    lifecycleScope.launch(Dispatchers.Main.immediate) {
                        // A ViewStub can be inflated only once; after that the stub is gone from
                        // the layout, so findViewById returns null and the cached paymentErrorView
                        // is reused, and if neither exists the coroutine returns.
                        val errorView = requireView().findViewById<ViewStub>(R.id.payment_error_view_stub)?.inflate()
                            ?.also { paymentErrorView = it } ?: paymentErrorView ?: return@launch
                        errorView.visibility = View.VISIBLE
                        val closeBtn = errorView.findViewById<View>(R.id.close_btn)
                        closeBtn.setOnClickListener {
                            finishActivity()
                        }
                        val refreshBtn = errorView.findViewById<View>(R.id.refresh)
                        refreshBtn.setOnClickListener {
                            // Refresh only hides the error view; it starts no new payment.
                            errorView.visibility = View.GONE
                        }
                    }
                } else if (errorCode == "1007") {
                    // Code 1007 gets the same inline error view as 1006.
                    lifecycleScope.launch(Dispatchers.Main.immediate) {
                        val errorView = requireView().findViewById<ViewStub>(R.id.payment_error_view_stub)?.inflate()
                            ?.also { paymentErrorView = it } ?: paymentErrorView ?: return@launch
                        errorView.visibility = View.VISIBLE
                        val closeBtn = errorView.findViewById<View>(R.id.close_btn)
                        closeBtn.setOnClickListener {
                            finishActivity()
                        }
                        val refreshBtn = errorView.findViewById<View>(R.id.refresh)
                        refreshBtn.setOnClickListener {
                            errorView.visibility = View.GONE
                        }
                    }
                } else if (errorCode == "6001") {
                    ToastUtils.show(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0)
                } else {
                    ToastUtils.show(R.string.yx_payment_failed, Toast.LENGTH_LONG, 0)
                }
            }

            /**
             * Treated as the success path: the order is forwarded in a successful PaymentResult.
             */
            override fun onPaymentInfoReady(order: PaymentOrder?) {
                requireView().findViewById<TextView>(R.id.btn_trial).isClickable = true
                (mActivity as EvernoteFragmentActivity?)?.betterRemoveDialog(828)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialFragment  onPaySuccess ---")
                }
                postPaymentResult(true, null, null, order)
            }

            /**
             * Status updates are not acted on.
             */
            override fun onPayResult(status: Int) {}

            /**
             * Unlike onPayError, a cancel posts no payment result; it only toasts and clears the
             * dialog.
             */
            override fun onPayCancel() {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "FreeTrialFragment  onPayCancel ---")
                }
                requireView().findViewById<TextView>(R.id.btn_trial).isClickable = true
                ToastUtils.show(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0)
                (mActivity as EvernoteFragmentActivity?)?.betterRemoveDialog(828)
            }

        }
    }
    /**
     * Set by purchase() from the purchase level and passed to the purchase dialogs; 0 until
     * purchase has run.
     */
    private var levelBgColor = 0
    private var textColor = 0
    private val pagerAdapter by lazy { FreeTrialBannerPagerAdapter() }
    /**
     * Holds the pager's starting item after banners load, then the last position passed to
     * showCommentView, which compares against it to pick the switch direction.
     */
    private var currentPosition = 0
    /**
     * Empty until purchase() runs; used in the title, the price tip and the dialogs.
     */
    private var levelName = ""
    /**
     * Read from the arguments in onViewCreated and sent with every tracked event; empty when
     * absent.
     */
    private var paymentOfferCode = ""
    /**
     * Caches the inflated error layout, since the stub can be inflated only once.
     */
    private var paymentErrorView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_free_trial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            // Each new purchase item restyles the screen through purchase().
            getPurchaseItemLiveData().observe(viewLifecycleOwner) { purchase(it) }
            bannerInfo.observe(viewLifecycleOwner) { bannerInfo ->
                bannerInfo?.let {
                    // Any failure while building the banners is logged, not thrown.
                    runCatching {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "FreeTrialFragment  bannerInfo ---")
                        }
                        // Banner data is picked for the current purchase level.
                        val bannerData = bannerInfo.getBanner(viewModel.getPurchaseLevel())
                        val images = runCatching {
                            bannerData?.images?.map {
                                // Chinese locales use imageZh only; others prefer imageEn and fall
                                // back to imageZh. A missing image becomes an empty string that
                                // the filter drops, and any exception yields an empty list.
                                if (LocaleUtil.isChineseLocale(resources.configuration.locale)) {
                                    it.image3.imageZh ?: ""
                                } else {
                                    it.image3.imageEn ?: it.image3.imageZh ?: ""
                                }
                            } ?: emptyList()
                        }.getOrDefault(emptyList()).filter { it.isNotEmpty() }
                        pagerAdapter.setBanners(images)
                        val count = images.size
                        // The indicator's dot count matches the filtered list.
                        requireView().findViewById<IndicatorView>(R.id.indicator).setCount(count)
                        if (count > 0) {
                            // start near the middle of the looping pager, aligned to the first banner
                            currentPosition = 500 / count * count
                            requireView().findViewById<AutoLoopViewPager>(R.id.viewPager)
                                .setCurrentItem(currentPosition)
                        }
                        // Auto-scroll and its delay are set even when no banner survived the
                        // filter.
                        requireView().findViewById<AutoLoopViewPager>(R.id.viewPager)
                            .setAutoScroll(true)
                        requireView().findViewById<AutoLoopViewPager>(R.id.viewPager)
                            .setDelayLoop(bannerInfo.autoScrollDuration)
                    }.onFailure {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "FreeTrialFragment  observeLiveData failed: $it")
                        }
                    }
                }
            }
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finishActivity()
        }
        view.findViewById<TextView>(R.id.tv_quit_trial).setOnClickListener {
            finishActivity()
        }
        view.findViewById<TextView>(R.id.btn_trial).setOnClickListener {
            // The remote config flag payment_trial_show_dialog decides whether a plan dialog comes
            // first; false is passed as the fallback, which pays at once.
            val showPaymentDialog = ConfigManager.getInstance().getValue("payment_trial_show_dialog", false)
            if (showPaymentDialog) {
                val purchaseItem = viewModel.getPurchaseItem()
                if (purchaseItem != null) {
                    // A non-default trialVersion gets FreeTrialPurchaseDialog and the default gets
                    // FreeTrialPurchaseDialog2; both receive beginPayment as their callback.
                    if (trialVersion != DEFAULT_VERSION) {
                        FreeTrialPurchaseDialog(
                            requireContext(),
                            purchaseItem,
                            levelBgColor,
                            textColor,
                            levelName,
                            { beginPayment() }
                        ).show()
                    } else {
                        FreeTrialPurchaseDialog2(
                            requireContext(),
                            purchaseItem,
                            levelBgColor,
                            textColor,
                            levelName,
                            { beginPayment() }
                        ).show()
                    }
                } else {
                    ToastUtils.show(R.string.free_trial_cannot_purchase)
                }
            } else {
                // Only this direct path disables the button; the payment callbacks turn it back
                // on.
                requireView().findViewById<TextView>(R.id.btn_trial).isClickable = false
                beginPayment()
            }
            // Tracked on every tap, whether or not a dialog or payment followed.
            trackEvent("accepted_upsell")
        }
        view.findViewById<TextView>(R.id.tv_trial_terms).setOnClickListener {
            // The terms dialog opens only when a purchase item exists.
            val purchaseItem = viewModel.getPurchaseItem()
            purchaseItem?.also {
                AutoRecurringDialog(
                    requireContext(),
                    it,
                    levelName
                ).show()
            }
        }
        requireView().findViewById<AutoLoopViewPager>(R.id.viewPager).apply {
            // Keeps up to three pages on either side of the current one attached.
            offscreenPageLimit = 3
            setPageTransformer(false, pageTransformer)
            adapter = pagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Positions 1 to 998 map to a banner by modulo and move the indicator and comment.
                // Reaching 0 or 999 jumps back to 500, so scrolling does not hit an end of the
                // page range.
                override fun onPageSelected(position: Int) {
                    if (position < 999 && position != 0) {
                        val realPosition = position % pagerAdapter.getBannerCount()
                        requireView().findViewById<IndicatorView>(R.id.indicator)
                            .updateSelection(realPosition)
                        showCommentView(realPosition)
                    } else {
                        requireView().findViewById<AutoLoopViewPager>(R.id.viewPager)
                            .setCurrentItem(500)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        }
        // setFactory creates the switcher's two children, which showCommentView later fills
        // through nextView.
        requireView().findViewById<ViewSwitcher>(R.id.vs_comment).setFactory(
            CommentViewFactory(this)
        )
        with(viewModel) {
            // Asks the view model for banners once the pager and switcher are set up.
            getBanner()
        }
        // Read before saw_upsell is tracked below, so that event carries the offer code.
        paymentOfferCode = arguments?.getString("paymentOfferCode") ?: ""
        ViewCompat.setOnApplyWindowInsetsListener(view, object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                // Pads the root by the system bar insets at top and bottom, and returns the insets
                // unconsumed.
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, systemBars.bottom)
                return insets
            }
        })
        ViewCompat.requestApplyInsets(view)
        val controller = WindowCompat.getInsetsController(requireActivity().window, view)
        // Asks for dark status bar icons.
        controller?.isAppearanceLightStatusBars  = true

        trackEvent("saw_upsell")
    }

    /** Shows the given banner info through the screen's banner observer (a value it holds already is skipped). */
    internal fun handleBannerInfo(info: FreeTrialBannerInfo) {
        // Reference comparison, so re-sending the instance the LiveData already holds does not
        // re-run the observer, while an equal but different object still does.
        if (viewModel.bannerInfo.value !== info) {
            viewModel.bannerInfo.value = info
        }
    }

    private fun showCommentView(position: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "FreeTrialFragment  showCommentView $position")
        }
        // Comments follow the same locale split as the banner images.
        val comments = if (LocaleUtil.isChineseLocale(resources.configuration.locale)) {
            viewModel.bannerInfo.value?.commentZh
        } else {
            viewModel.bannerInfo.value?.commentEn
        }
        comments?.let {
            // With no comments, the switcher is left as it is.
            if (it.isEmpty()) return
            // The hidden child is filled first and then switched in.
            val inflater = requireView().findViewById<ViewSwitcher>(R.id.vs_comment).nextView
            val avatarImg = inflater.findViewById<ImageView>(R.id.iv_avatar)
            val comment = inflater.findViewById<TextView>(R.id.tv_comment_desc)
            val username = inflater.findViewById<TextView>(R.id.tv_name)
            // Wraps the banner index onto the comment list: with 3 comments, position 4 gives 4 %
            // 3 = 1; an index below the size is used as is.
            val content = it[if (it.size <= position) position % it.size else position]
            comment.text = content.comment
            username.text = content.nickName
            val avatar = content.avatar
            // Avatars are cropped to circles; DATA caches the fetched source data on disk.
            val options = RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            Glide.with(avatarImg)
                .load(avatar)
                .apply(options)
                .into(avatarImg)
            // A higher position than last time uses showNext, otherwise showPrevious; with two
            // children both flip to the one just filled.
            if (position > currentPosition) {
                requireView().findViewById<ViewSwitcher>(R.id.vs_comment).showNext()
            } else {
                requireView().findViewById<ViewSwitcher>(R.id.vs_comment).showPrevious()
            }
            currentPosition = position
        }

    }

    internal fun beginPayment() {
        // A missing item gives an empty sku, which the check below turns into a toast.
        val sku = viewModel.getPurchaseItem().let { if (it == null) "" else it.sku }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "FreeTrialFragment  beginPayment $sku")
        }
        if (sku.isNullOrEmpty()) {
            ToastUtils.show(R.string.free_trial_cannot_purchase)
            return
        }
        (mActivity as EvernoteFragmentActivity?)?.betterShowDialog(828)
        PaymentManager.getInstance(account.getInfo()).placeWeChatOrder(
            mActivity,
            sku,
            "",
            true,
            null,
            paymentResultListener
        )
    }


    private fun purchase(purchaseItem: FreeTrialPurchaseItem?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "FreeTrialFragment  purchase ---")
        }
        // With no trial type yet, THREE_DAY is assumed; SEVEN_DAY and SEVEN_DAY_DISCOUNT give 7
        // days, and any other type gives 3.
        val trialType = viewModel.getTrialDaysLiveData().value ?: FreeTrialType.THREE_DAY.value
        val trialDays = if (trialType == FreeTrialType.SEVEN_DAY.value
            || trialType == FreeTrialType.SEVEN_DAY_DISCOUNT.value
        ) {
            7
        } else {
            3
        }
        // The item's own freePeriod wins when present, so a 14-day item shows 14 whatever the
        // trial type.
        val period = purchaseItem?.freePeriod ?: trialDays
        val purchaseLevel = viewModel.getPurchaseLevel()
        // Plus colours and name are the starting values; the when below overrides them per level,
        // and only PRO and SUPER_VIP change the text colour.
        levelName = getString(R.string.trial_plus)
        levelBgColor = resources.getColor(R.color.trial_plus_bg_color)
        textColor = resources.getColor(R.color.yxcommon_day_ffffffff_11)
        when (purchaseLevel) {
            PurchaseLevel.PRO -> {
                levelBgColor = resources.getColor(R.color.trial_pro_bg_color)
                levelName = getString(R.string.trial_pro)
                textColor = resources.getColor(R.color.trial_pro_vip_text_color)
            }
            PurchaseLevel.PRE -> {
                levelBgColor = resources.getColor(R.color.trial_premium_bg_color)
                levelName = getString(R.string.trial_premium)
            }
            PurchaseLevel.SUPER_VIP -> {
                levelBgColor = resources.getColor(R.color.trial_super_vip_bg_color)
                levelName = getString(R.string.trial_svip)
                textColor = resources.getColor(R.color.trial_pro_vip_text_color)
            }
            PurchaseLevel.BASIC -> {
                levelBgColor = resources.getColor(R.color.trial_basic_bg_color)
                levelName = getString(R.string.trial_basic)
            }
            PurchaseLevel.PLUS -> {
                levelBgColor = resources.getColor(R.color.trial_plus_bg_color)
                levelName = getString(R.string.trial_plus)
            }

        }
        // Highlights the period in the title: with period 7, the first "7" in the formatted text
        // gets the level colour at 1.2 times size. If indexOf finds nothing, setSpan throws and
        // runCatching leaves the title unset.
        runCatching {
            val title =
                String.format(getString(R.string.free_trial_level_title), period.toString(), levelName)
            val spannableString = SpannableString(title)
            val start = title.indexOf(period.toString())
            val end = start + period.toString().length
            spannableString.setSpan(
                ForegroundColorSpan(levelBgColor),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                RelativeSizeSpan(1.2f),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.tv_account_level_title).text =
                spannableString
        }

        // The button's tint and text colour follow the level.
        ViewCompat.setBackgroundTintList(
            requireView().findViewById<TextView>(R.id.btn_trial),
            ColorStateList.valueOf(levelBgColor)
        )

        requireView().findViewById<TextView>(R.id.btn_trial).setTextColor(textColor)
        runCatching {
            // mutate() keeps the tint from reaching other users of the same drawable resource.
            val selectDrawable = resources.getDrawable(R.drawable.trial_indicator_selected).mutate()
            DrawableCompat.setTint(
                selectDrawable,
                levelBgColor
            )
            requireView().findViewById<IndicatorView>(R.id.indicator)
                .setSelectDrawable(selectDrawable)
        }
        runCatching {
            val price = purchaseItem?.getPrice()
            // A null item or a null unit counts as yearly.
            val purchasePeriod = when (purchaseItem?.nextPeriodUnit ?: PeriodUnit.YEARLY) {
                PeriodUnit.YEARLY -> getString(R.string.period_year)
                PeriodUnit.MONTHLY -> getString(R.string.period_month)
                PeriodUnit.DAILY -> getString(R.string.period_day)
            }
            // With no price, the fallback string is used; otherwise a price of 198 gives ¥198
            // followed by / and the period_year text.
            val defaultActualPrice = ((if (purchaseItem?.getPrice().isNullOrEmpty()) {
                getString(R.string.free_trial_purchase_actual_price)
            } else {
                "¥$price/${purchasePeriod}"
            }))
            // A null item throws at !! and runCatching leaves the price tip unchanged. With no
            // discount, or a discount equal to the next charge, the plain tip is used; otherwise
            // the tip is formatted with the discounted price, the regular price, the level name
            // and the full period name.
            if (purchaseItem!!.discountPrice == null || purchaseItem.discountPrice == purchaseItem.nextChargedPrice) {
                val format = getString(R.string.free_trial_price_tip)
                requireView().findViewById<TextView>(R.id.tv_price_tip).text =
                    String.format(format, defaultActualPrice, levelName)
            } else {
                val formatPrice = "¥${purchaseItem.discountPrice}/$purchasePeriod"
                val period = when (purchaseItem.nextPeriodUnit!!) {
                    PeriodUnit.YEARLY -> getString(R.string.full_name_year)
                    PeriodUnit.MONTHLY -> getString(R.string.full_name_month)
                    PeriodUnit.DAILY -> getString(R.string.full_name_day)
                }
                val format = getString(R.string.free_trial_price_tip1)
                requireView().findViewById<TextView>(R.id.tv_price_tip).text =
                    String.format(
                        format,
                        formatPrice,
                        defaultActualPrice,
                        levelName,
                        period
                    )
            }
        }
    }

    private fun trackEvent(action: String) {
        runCatching {
            // The level label sent with the event; BASIC sends an empty label, and any failure
            // just skips tracking.
            val lv = when (viewModel.getPurchaseLevel()) {
                PurchaseLevel.PRO -> "freetrial_pro"
                PurchaseLevel.PRE -> "freetrial_pre"
                PurchaseLevel.PLUS -> "freetrial_plus"
                PurchaseLevel.SUPER_VIP -> "freetrial_svip"
                PurchaseLevel.BASIC -> ""
            }
            Tracker.trackEvent(
                "freetrial",
                action,
                paymentOfferCode,
                emptyMap<String, Any>(),
                mapOf("freetrial_level" to lv)
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only logs the new orientation.
        super.onConfigurationChanged(newConfig)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "FreeTrialFragment  onConfigurationChanged --- ${newConfig.orientation}")
        }
    }

    private fun postPaymentResult(
        success: Boolean,
        error: String?,
        errorCode: String?,
        order: PaymentOrder? = null
    ) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "FreeTrialFragment  postPaymentRxBusInfo --- success = $success error = $error errorCode = $errorCode "
            )
        }
        // A success carries the order; a failure carries the code and the message.
        val paymentResult = if (success) PaymentResult(success, order) else PaymentResult(
            success,
            errorCode,
            error
        )
        // Posted to RxBus first, then to the view model.
        RxBus.getDefault().post(paymentResult)
        viewModel.postPaymentCompletedBean(paymentResult)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        PaymentManager.getInstance(account.getInfo()).unregisterListener(null)
    }

    companion object {
        /** The trial button's click: forwarded to btn_trial, so its own listener starts the payment. */
        @JvmStatic
        fun onTrialButtonClick(fragment: FreeTrialFragment, view: android.view.View) =
            fragment.requireView().findViewById<android.view.View>(R.id.btn_trial).performClick()


        /**
         * Matches what Bundle.getInt returns for a missing key, so a missing trial_version and a
         * null arguments bundle both count as the default.
         */
        const val DEFAULT_VERSION = 0

        /** The quit trial link's click: leaves the screen, as its own listener does. */
        @JvmStatic
        fun onQuitClicked(fragment: FreeTrialFragment, view: View) {
            fragment.finishActivity()
        }

        /** The trial button's click: runs its own listener (the plan dialog, or the payment at once). */
        @JvmStatic
        fun showPlanDialog(fragment: FreeTrialFragment, view: View) {
            fragment.requireView().findViewById<TextView>(R.id.btn_trial).performClick()
        }

    }

}
