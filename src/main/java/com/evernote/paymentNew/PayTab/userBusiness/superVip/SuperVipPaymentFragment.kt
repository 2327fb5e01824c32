/*
 * Renders the super-VIP checkout screen on top of CommonPaymentFragment and handles its order
 * outcome through PaymentCallback. onViewCreated lays out the gift-feature rows, the summed gift
 * price, and the coupon and countdown widgets. An activity-scoped ToolCashierVM holds the chosen
 * coupon, which getFinalPrice, updateFinalPrice, setFinalOrderCoupon and startPayment each
 * subtract. loadDisplayData fetches the plan data, and each onPaymentStateChanged rebuilds the
 * optional bundled-product rows, whose checked product codes feed both the shown total and the
 * placed order. startPayment shows dialog 7052 and picks one of four PaymentManager order calls by
 * payment way and recurring flag; the onPay* callbacks remove that dialog, may retry once without
 * the coupon, or show the success dialog.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.ProductTier as BenefitPrice
import cashier.PaymentPlan
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.payment.PaymentCallback
import com.evernote.payment.PaymentManager
import com.evernote.payment.PaymentOrder
import com.evernote.payment.PaymentUtil
import com.evernote.payment.PlaceOrderRspCode
import com.evernote.payment.countdown.view.CountDownLayout
import com.evernote.paymentNew.BaseSkuListAdapter
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.request.LoadAndroidDisplayDataForSuperVipRequest
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentInfoWrapper
import com.evernote.paymentNew.SkuListAdapterV2
import com.evernote.paymentNew.SkuListAdapterV2 as SkuListAdapterV2ForFree
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.long_image.CouponCoverObserver
import com.evernote.ui.new_tier.BundledProducts
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.Product
import com.evernote.util.LocaleUtils2
import com.evernote.util.OfferTracker
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.ai.talk.ui.TalkAiCouponClickListener
import com.obnevio.coupon.controller.SwitchingObserver
import com.obnevio.coupon.controller.CouponTextObserver
import com.obnevio.coupon.controller.bindDiscountText
import com.obnevio.coupon.controller.getCouponAmount
import com.obnevio.coupon.viewmodel.ToolCashierVM
import com.obnevio.freetrial.FreeTrialHelper
import com.obnevio.home.constants.SuperVipConfig
import com.obnevio.home.constants.VipType
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.mine.fragment.MineFragment
import app.payment.countdown.PaymentCountDownBanner
import device.DeviceInfo
import app.payment.feature.PaymentFeature
import app.payment3.PaymentFlowUtils
import app.payment3.PaymentUtils as SkuModeUtils
import app.helper.CommonUtils
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder as HttpClient
import svg.PictureLayerListener as PictureRequestListener
import callback.RefreshCallback
import java.text.DecimalFormat
import app.ui.listeners2.ClickDispatcher
import logging3.Timber as LogPrinter
import org.json.JSONException
import org.json.JSONObject
import app.image.ServiceLevel
import app.tracking.payment.PaymentTracker

open class SuperVipPaymentFragment : CommonPaymentFragment(), PaymentCallback {

    /**
     * Built once in onViewCreated and reused for every bundle icon, so it must be set before
     * addBundledProductViews loads any icon; the PictureDrawable target plus
     * PictureRequestListener render vector-style pictures with a cross-fade.
     */
    private lateinit var imageRequestBuilder: RequestBuilder<PictureDrawable>

    /** 交叉销售 bundle 相关 */
    private val selectedProductCodes = mutableListOf<String>()
    /**
     * productCheckedStates records the user's own checkbox choice per productCode and is never
     * cleared, so it outlives each rebuild; selectedProductCodes above is cleared in
     * onPaymentStateChanged and refilled from these states, or from the server's selected flag for
     * codes the user never touched.
     */
    private val productCheckedStates = mutableMapOf<String, Boolean>()

    /**
     * Looked up in onViewCreated and handed to PaymentCountDownBanner; its timer is cancelled in
     * onDestroyView.
     */
    var countDownLayout: CountDownLayout? = null
    var entryCouponContainer: LinearLayout? = null
    var entryCouponDesc: TextView? = null
    // 底部常见问题
    var commonProblemContainer: View? = null

    /**
     * Counts onPayStart calls since the last startPayment, which resets it to DEFAULT_ZERO;
     * onPayStart uses it to cap how often an order is queried.
     */
    private var retryCount2 = DEFAULT_ZERO

    /**
     * Activity-scoped, so it is shared with any other fragment of the same activity that asks
     * ViewModelProvider for ToolCashierVM; it is null only before onCreate runs.
     */
    private var cashierVM: ToolCashierVM? = null

    /**
     * Same id that startPayment shows and every payment callback removes through
     * betterRemoveDialog.
     */
    override fun getDialogId(): Int = 7052


    /**
     * The parent handles the click first; only the yearly SKU button adds a tracking event here.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sku_by_year -> PaymentTracker.trackCashierEvent("click_pay_master_annually", offerCode)
            else -> {}
        }
    }


    /**
     * The view model is created and started here, before onViewCreated, so the LiveData observers
     * attached there already have a started source.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cashierVM = ViewModelProvider(mActivity)[ToolCashierVM::class.java]
        cashierVM?.start()
    }


    /**
     * Cancels the countdown before the parent tears the view down, so the timer does not keep
     * ticking against a detached layout.
     */
    override fun onDestroyView() {
        countDownLayout?.cancelTimer()
        super.onDestroyView()
    }

    /**
     * Fires on every resume, not only on first display.
     */
    override fun onResume() {
        super.onResume()
        PaymentTracker.trackCashierEvent("show_checkout_master", offerCode)
    }

    /**
     * Wires up the static parts of the screen: gift-feature rows and their summed price, coupon
     * and countdown bindings, and the upcoming-AI banner; the SKU list and bundled products are
     * built elsewhere.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val transitionOptions = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions()
        transitionOptions.transition(com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().build())
        // The cross-fade options are applied to every load made through this builder.
        imageRequestBuilder = Glide.with(this).`as`(PictureDrawable::class.java)
            .transition(transitionOptions)
            .listener(PictureRequestListener())

        // 倒计时控件
        countDownLayout = view.findViewById(R.id.payment_count_down_container)
        val svipDesc = view.findViewById<TextView>(R.id.svip_desc)
        val svipDescContainer = view.findViewById<LinearLayout>(R.id.svip_desc_container)

        val aiComingBanner=view.findViewById<LinearLayout>(R.id.svip_ai_coming_banner_container)
        val aiComingBannerBg =view.findViewById<LinearLayout>(R.id.svip_ai_coming_banner_bg)
        // Basic users and the vivo channel get the alternate description background and a grey
        // container; all others get the default background and a white container.
        if (PaymentFlowUtils.isBasicUser() || PaymentFlowUtils.isVivoChannel()) {
            svipDesc.setBackgroundResource(R.drawable.svip_desc_bg_new)
            svipDescContainer.setBackgroundColor(this.resources.getColor(R.color.yxcommon_day_fff3f3f3_2))
        } else {
            svipDesc.setBackgroundResource(R.drawable.svip_desc_bg)
            svipDescContainer.setBackgroundColor(this.resources.getColor(R.color.yxcommon_day_ffffff))
        }

        //coupon
        entryCouponContainer = view.findViewById(R.id.entry_coupon_container)
        entryCouponDesc = view.findViewById(R.id.entry_coupon_desc)
        //common problem
        commonProblemContainer = view.findViewById(R.id.payment_common_problem_container)

        var svip_exclusive_rights_container: LinearLayout =
            view.findViewById(R.id.svip_exclusive_rights_container)
        var privilege_verse_container: LinearLayout =
            view.findViewById(R.id.privilege_verse_evertime_scannable_plus)
        var svip_privilege_info_container: ConstraintLayout =
            view.findViewById(R.id.svip_privilege_info_container)
        var svip_payment_price_container: LinearLayout =
            view.findViewById(R.id.svip_payment_price_container)
        var svip_payment_price: TextView = view.findViewById(R.id.svip_payment_price)
        val svipPrivilegeInfo1: AppCompatTextView =
            view.findViewById(R.id.svip_privilege_info_1)
        val svipPrivilegeInfo2: AppCompatTextView =
            view.findViewById(R.id.svip_privilege_info_2)
        val svipPrivilegeInfo3: AppCompatTextView =
            view.findViewById(R.id.svip_privilege_info_3)
        val svipPrivilegeInfo4: AppCompatTextView =
            view.findViewById(R.id.svip_privilege_info_4)
        val svipPrivilegeInfo5: AppCompatTextView =
            view.findViewById(R.id.svip_privilege_info_5)
        val svip_privilege_info_Kollector: LinearLayoutCompat =
            view.findViewById(R.id.svip_kollector_new_layout)
        // Five fixed slots that gift features fill in order; a sixth enabled feature would have no
        // slot, since each list2 index reads list at the same index.
        val list = listOf(
                svipPrivilegeInfo1,
                svipPrivilegeInfo2,
                svipPrivilegeInfo3,
                svipPrivilegeInfo4,
                svipPrivilegeInfo5
            )
        val list2 = mutableListOf<PaymentFeature>(
            )

        // Each flag asks SuperVipConfig whether that product is gifted with the SVIP tier; the
        // checks below add them in a fixed order so the rows never reorder.
        val hasVerse: Boolean = SuperVipConfig.isVerseGift(VipType.SVIP)
        val hasEvertime: Boolean = SuperVipConfig.isEverTimeGift(VipType.SVIP)
        val hasEverMind: Boolean = SuperVipConfig.isEverMindGift(VipType.SVIP)
        val hasNoteIt: Boolean = SuperVipConfig.isNoteItGift(VipType.SVIP)
        val hasKollector: Boolean = SuperVipConfig.isKollectorGift(VipType.SVIP)
        //为了固定顺序
        if (hasVerse) {
            list2.add(PaymentFeature.VERSE_SVIP)
        }
       if (hasEvertime) {
           list2.add(PaymentFeature.EVER_TIME_PRE)
       }
       if (hasEverMind) {
           list2.add(PaymentFeature.EVER_MIND_PRE)
       }
       if (hasNoteIt) {
           list2.add(PaymentFeature.LIGHT_PRE)
       }
       if (hasKollector) {
           list2.add(PaymentFeature.KOLLECTOR_PRE)
           svip_privilege_info_Kollector.visibility = View.VISIBLE
       }else{
           svip_privilege_info_Kollector.visibility = View.GONE
       }

        // Fills slots from the top with text and left icon of each enabled feature; for example,
        // with only hasVerse and hasKollector set, slots 1 and 2 show VERSE_SVIP and
        // KOLLECTOR_PRE.
        if (list2.size > 0) {
            for(index in 0 until  list2.size){
                val paymentFeature = list2[index]
                val view = list[index]
                view.visibility = View.VISIBLE
                view.setText(getString(paymentFeature.text))
                view.setCompoundDrawablesWithIntrinsicBounds(paymentFeature.iconId, 0, 0, 0)
            }
        }
        // Hides the slots left over; in the example above slots 3 to 5 become GONE, and with no
        // features all five are hidden.
        if (list2.size < list.size) {
            for(index in list2.size until  list.size){
                list[index].visibility = View.GONE
            }
        }

        // Sums the BenefitPrice of each gifted product into the integer shown in the price title;
        // for example, gifts priced 30 and 20 give 50, and no gifts give 0, though the price row
        // is then hidden anyway.
        var priceDiscount = 0
        if (hasVerse) {
            priceDiscount =  BenefitPrice.VERSE_SVIP.price
        }
        if (hasEvertime) {
            priceDiscount =  priceDiscount + BenefitPrice.EVERTIME_PRE.price
        }
        if (hasEverMind) {
            priceDiscount = priceDiscount + BenefitPrice.EVERMIND_PRE.price
        }
        if (hasNoteIt) {
            priceDiscount =  priceDiscount + BenefitPrice.LIGHT_NOTE_PRE.price
        }
        if (hasKollector) {
            priceDiscount =  priceDiscount + BenefitPrice.KOLLECTOR_PRE.price
        }

        svip_payment_price.setText(
          String.format(getString(R.string.tier_svip_verse_evertime_title_price), priceDiscount)
        )


       // Any gifted product swaps the plain description for the gift blocks; the exclusive-rights
       // container is visible in both cases.
       if (hasVerse ||  hasEvertime || hasEverMind || hasNoteIt || hasKollector) {
           svipDesc.visibility=View.GONE
           svipDescContainer.visibility=View.GONE
           svip_exclusive_rights_container.visibility=View.VISIBLE
           svip_privilege_info_container.visibility=View.VISIBLE
           privilege_verse_container.visibility=View.VISIBLE
           svip_payment_price_container.visibility=View.VISIBLE
        } else {
            svipDesc.visibility=View.VISIBLE
           svipDescContainer.visibility=View.VISIBLE
           svip_exclusive_rights_container.visibility=View.VISIBLE
           svip_privilege_info_container.visibility=View.GONE
           privilege_verse_container.visibility=View.GONE
           svip_payment_price_container.visibility=View.GONE
        }

        // Sets the starting choice before observers and the countdown are bound, so the first
        // price and order calls see a payment way and the recurring flag set.
        alipayRadio.isChecked = true
        recurringCheckBox.isChecked = true
        OfferTracker.track(offerCode)
        val activity = mActivity
        val viewModel = cashierVM
        val entryCouponContainer = entryCouponContainer
        val entryCouponDesc = entryCouponDesc
        // Coupon text changes re-run onPaymentStateChanged with false, which redraws bundles and
        // prices without rebuilding the SKU list.
        val refreshCurSku = object : RefreshCallback { override fun refresh() = onPaymentStateChanged(false) }
        // Coupon observers are tied to viewLifecycleOwner, so they detach with the view and are
        // attached again on the next onViewCreated.
        if (activity != null && viewModel != null) {
            viewModel.needShowReceiveCoupon
                .observe(
                    viewLifecycleOwner,
                    SwitchingObserver(activity, viewModel, 0)
                )
            viewModel.availableCoupons.observe(viewLifecycleOwner,
                CouponCoverObserver(entryCouponContainer, 3)
            )
            viewModel.usedCoupon
                .observe(viewLifecycleOwner, CouponTextObserver(entryCouponDesc, viewModel, activity, refreshCurSku))
            entryCouponContainer?.setOnClickListener(
                TalkAiCouponClickListener(viewModel, activity, 1)
            )
        }
        // Binds the countdown banner to the same view model; the null arguments go straight to
        // bindCashier.
        PaymentCountDownBanner.bindCashier(mActivity,cashierVM,countDownLayout,true,null, null)

           activity?.let {
            // The banner shows only when FreeTrialHelper enables it, and its font view only for a
            // Chinese locale.
            if (FreeTrialHelper.isSvipUpcomingShowEnabled()) {
                aiComingBanner.visibility = View.VISIBLE
                val viewFont = aiComingBanner.findViewById<View>(R.id.svip_ai_font_view)
                if (LocaleUtils2.isChinese()) {
                    viewFont.visibility = View.VISIBLE
                } else {
                    viewFont.visibility = View.GONE
                }
            } else {
                aiComingBanner.visibility = View.GONE
            }
        }
        // Fills the FAQ section for the SVIP plan value.
        PaymentUtil.bindCommonProblemSection(mActivity, commonProblemContainer, PaymentPlan.SVIP.value)
    }


    /**
     * Only when isSingleSkuMode and isBalanceHidden both hold does the list get this divider built
     * from 16dp and 2dp sizes; every other case keeps the parent's decoration.
     */
    override fun createSkuItemDecoration(): RecyclerView.ItemDecoration? {
        return if (isSingleSkuMode()) {
            if (isBalanceHidden()) {
                Api21ItemDivider(0, CommonUtils.dpToPx(requireContext(), 16f), CommonUtils.dpToPx(requireContext(), 2f))
            } else {
                super.createSkuItemDecoration()
            }
        } else {
            super.createSkuItemDecoration()
        }
    }


    /**
     * Same two conditions as the decoration: a plain vertical list, otherwise the parent's
     * manager.
     */
    override fun createSkuLayoutManager(): LinearLayoutManager {
        return if (isSingleSkuMode()) {
            if (isBalanceHidden()) {
                LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            } else {
                super.createSkuLayoutManager()
            }
        } else {
            super.createSkuLayoutManager()
        }
    }


    /**
     * When isSingleSkuMode holds, the adapter is built with this fragment, the activity, true and
     * ServiceLevel.PRO, choosing by the same basic-user or vivo test as the description
     * background; otherwise the parent's adapter is used.
     */
    override fun createSkuAdapter(): BaseSkuListAdapter<*> {
        return if (isSingleSkuMode()) {
            if (PaymentFlowUtils.isBasicUser() || PaymentFlowUtils.isVivoChannel()) {
                SkuListAdapterV2ForFree(this@SuperVipPaymentFragment, mActivity, true, ServiceLevel.PRO)
            } else {
                SkuListAdapterV2(this@SuperVipPaymentFragment, mActivity, true, ServiceLevel.PRO)
            }
        } else {
            super.createSkuAdapter()
        }
    }

    /**
     * False whenever skuProvider is null; otherwise the result of hasMultiSkuCashier for the
     * current target SKU data.
     */
    override fun isSingleSkuMode(): Boolean {
        val skuProvider = this.skuProvider
        return skuProvider != null && SkuModeUtils.hasMultiSkuCashier(this, skuProvider.targetSkuData())
    }

    /** 应付金额：基础价格 + 已选捆绑商品价格 - 优惠券金额，最低为 0 */
    override fun getFinalPrice(): Float {
        // Adds the checked bundle prices for the current recurring flag, payment way and year
        // choice to the parent price, then subtracts the coupon; for example, 30.0 base plus 10.0
        // bundle minus couponPresent 500 (read as 5.0) gives 35.0.
        var price = super.getFinalPrice()
        val currentSkuData = skuProvider?.targetSkuData()
        if (currentSkuData != null) {
            price += currentSkuData.getSelectedBundleProductsPrice(
                isRecurringChecked(), getPaymentWay(), isYearSelected(), selectedProductCodes
            )
        }
        // couponPresent is read as hundredths, divided by 100; zero, negative or missing means no
        // coupon.
        val couponPresent = cashierVM?.usedCoupon?.value?.couponPresent ?: 0
        val coupon: Float
        if (couponPresent <= 0) {
            coupon = 0F
        } else {
            coupon = couponPresent / 100F
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "getCouponAmountWithYuan value=$coupon")
            }
        }
        // Clamps at zero, so a coupon larger than the price yields 0 rather than a negative total.
        val result = price - coupon
        return if (result >= 0F) result else 0F
    }


    override fun getSelectorDrawableRes() = R.drawable.super_vip_payment_price_selection_selector

    override fun getPaymentInfoClass(): Class<out BasePaymentInfo> = SuperVipPaymentInfoWrapper::class.java

    /**
     * Posts a JSON body with the session, offer code, promo code and version 5 to the super
     * display-data endpoint of the account's service URL; the response is handed to
     * onDisplayDataLoaded or onDisplayDataLoadFailed.
     */
    override fun loadDisplayData() {
        val loadDataRequest = LoadAndroidDisplayDataForSuperVipRequest().apply {
            auth = sessionTag
            offer = offerCode
            superPromoCode = promoCode
            version = 5
        }
        val request = HttpClient.getInstance().newRequest()
        request.json(true)
        request.addHeader("User-Agent", DeviceInfo.getUserAgent())
        request.body(Gson().toJson(loadDataRequest, LoadAndroidDisplayDataForSuperVipRequest::class.java))
        request.url(account.info().getServiceUrl() + "/third/payment/LoadAndroidDisplayData/super")
        request.execute(object : Callback() {
            override fun onSuccess(code: Int, result: String?) {
                try {
                    // On a JSONException onDisplayDataLoadFailed is called with the response code.
                    val jsonObject = JSONObject(result)
                    // The payload is a JSON string held in the response's result field, so it is
                    // parsed in two steps: org.json to unwrap, then Gson to map into
                    // SuperVipPaymentInfoWrapper.
                    val resultStr = jsonObject.optString("result")
                    LOGGER.info("TAG_PAYMENT RES_PACK loadDisplayData success : $resultStr", null)
                    val payment = Gson().fromJson(resultStr, SuperVipPaymentInfoWrapper::class.java)
                    payment?.let {
                        // Marks the master SKU as super-VIP with cashierType 4 before
                        // onDisplayDataLoaded, so anything built from it already carries these
                        // values.
                        payment.skuData?.master?.isSuperVip = true
                        payment.skuData?.master?.cashierType = 4
                        onDisplayDataLoaded(it)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    onDisplayDataLoadFailed(code, e.message)
                }
            }

            override fun onFailure(code: Int, desc: String?) {
                LOGGER.error("TAG_PAYMENT loadDisplayData failed\uff01statusCode =======$code   error =======  $desc", null)
                // Network failures and parse failures both end in onDisplayDataLoadFailed with the
                // status code.
                onDisplayDataLoadFailed(code, desc)
            }
        })
    }


    /** 发起支付 【立即】支付按钮*/
    override fun submitPayment() {
        // The button path always tracks; onPayResult calls startPayment(false) so an automatic
        // retry is not counted as a click.
        startPayment(true)
    }

    /**
     * 发起支付
     *
     * @param track
     */
    protected fun startPayment(track: Boolean) {
        // Nothing happens without a skuProvider; the dialog and counter are touched only after
        // this check.
        val skuProvider = this.skuProvider ?: return
        // Resets the order-query counter that onPayStart increments, so each new payment gets its
        // own query budget.
        retryCount2=DEFAULT_ZERO
        if (track) {
            PaymentTracker.trackTsdEvent("click_pay_master", offerCode)
        }
        betterShowDialog(7052)
        // The SKU code depends on both the year and recurring choices; the coupon code and amount
        // come from the view model's current usedCoupon and may be null or 0.
        val skuCode = skuProvider.skuCode(isYearSelected(), isRecurringChecked())
        val couponCode = cashierVM?.usedCoupon?.value?.couponCode
        val couponAmount = cashierVM?.usedCoupon?.value?.couponPresent ?: 0
        // WX_PAY with recurring uses payWeChatOrder, WX_PAY one-off uses placeWeChatOrder, and any
        // other way uses placeOrderWithAlipay or placeAlipayOrder by the recurring flag; every
        // call passes the comma-joined bundle codes and this fragment as callback.
        if (getPaymentWay() == PaymentWay.WX_PAY) {
            if (isRecurringChecked()) {
                var finalPrice = skuProvider.realPriceByPaymentWay(
                    isYearSelected(),
                    isRecurringChecked(),
                    getPaymentWay()
                )

                // couponPresent is subtracted as it is and the result clamped at 0; only whether
                // it reached 0 is passed on, for example price 100 with coupon 100 passes true.
                finalPrice -= couponAmount
                if (finalPrice < 0) {
                    finalPrice = 0
                }

                PaymentManager.getInstance(account.info()).payWeChatOrder(
                    mActivity, skuCode, getSelectedProductCodes(), finalPrice == 0, couponCode, this
                )
            } else {
                PaymentManager.getInstance(account.info()).placeWeChatOrder(
                    mActivity, skuCode, getSelectedProductCodes(), true, couponCode, this
                )
            }
        } else {
            if (isRecurringChecked()) {
                PaymentManager.getInstance(account.info())
                    .placeOrderWithAlipay(mActivity, skuCode, getSelectedProductCodes(), true, couponCode, this)
            } else {
                PaymentManager.getInstance(account.info())
                    .placeAlipayOrder(mActivity, skuCode, getSelectedProductCodes(), true, couponCode, this)
            }
        }
    }

    /**
     * Joins the checked bundle codes with commas, for example [a, b] gives a,b; an empty list
     * returns an empty string before the trailing-comma removal, which would fail on an empty
     * builder.
     */
    private fun getSelectedProductCodes(): String {
        val sb = StringBuilder()
        if (selectedProductCodes.isEmpty()) return ""
        for (productCode in selectedProductCodes) {
            sb.append(productCode)
            sb.append(',')
        }
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    override fun getButtonTextColor(): Int {
        return Color.parseColor("#F9D8A7")
    }

    override fun getBackgroundColor() = Color.parseColor("#371A0C")


    /**
     * Removes the submit dialog on every call, even when the counter has run out.
     */
    override fun onPayStart() {
        betterRemoveDialog(7052)
        // 超过 20 次后不再查询订单
        retryCount2.let {
            // Calls that see the counter at 0 to 20 go on and increment it, so from the 22nd call
            // after startPayment it returns early; only WX_PAY with recurring then queries the
            // order.
            if (it > 20) {
                return
            }
            retryCount2++
        }
        if (getPaymentWay() == PaymentWay.WX_PAY) {
            if (isRecurringChecked()) {
                PaymentManager.getInstance(account.info()).queryOrderPaid()
            }
        }
    }

    /**
     * errCode is compared as a string, so null falls through to the generic failure toast.
     */
    override fun onPayError(errCode: String?, errMsg: String?) {
        betterRemoveDialog(7052)
        // Each recognised code shows its own toast, and 1001 also sends a tracker event; 1006 and
        // 1007 instead finish the order on the UI thread, since this callback may arrive on
        // another thread.
        when {
            errCode.equals("1001") -> {
                ToastUtils.show(R.string.yx_payment_wechat_not_installed, 1, 0)
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
            }
            errCode.equals("1005") -> {
                ToastUtils.show(R.string.yx_payment_alipay_not_installed)
            }
            errCode.equals("6001") -> {
                ToastUtils.show(R.string.yx_payment_cancelled, 1, 0)
            }
            errCode.equals("1006") -> {
                activity?.runOnUiThread(Runnable { onOrderFinished() })
            }
            errCode.equals("1007") -> {
                activity?.runOnUiThread(Runnable { onOrderFinished() })
            }
            else -> {
                ToastUtils.show(R.string.yx_payment_failed, 1, 0)
            }
        }
    }


    /**
     * Runs SuperVipAccountSyncTask on the IO scheduler, then delivers completion to
     * SuperVipPurchaseSuccessTask on the main thread; the order argument is not used.
     */
    override fun onPaymentInfoReady(order: PaymentOrder?) {
        val task = SuperVipPurchaseSuccessTask(this)
        val accountSyncTask = SuperVipAccountSyncTask(this)
        io.reactivex.Completable.fromAction(accountSyncTask)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(task)
    }

    override fun onPayCancel() {
        betterRemoveDialog(7052)
        ToastUtils.show(R.string.yx_payment_cancelled, 1, 0)
    }

    /**
     * Sets the static MineFragment flag before showing the full-screen success dialog, whose title
     * and button reuse this screen's background and button colours.
     */
    override fun onPaymentCompleted() {
        MineFragment.payedIntentSuperVip = true
        val info = PayStatusDialogInfo.Builder().apply {
            withBackground(R.drawable.bg_super_pay_success)
            withCloseBtnResId(R.drawable.ic_pay_result_close_black)
            withLogoResID(R.drawable.ic_super_pay_success)
            withTitle(getString(R.string.super_vip_upgrade_success_title))
            withTitleColor(this@SuperVipPaymentFragment.getBackgroundColor())
            withDesc(getString(R.string.super_vip_upgrade_success_desc))
            withDescColor(Color.parseColor("#A36B33"))
            withBottomBtnColor(this@SuperVipPaymentFragment.getBackgroundColor())
            withBottomBtnText(getString(R.string.back))
            withBottomBtnTextColor(getButtonTextColor())
        }.build()
        // The same lambda serves both dialog buttons, so either one finishes the activity.
        val confirm = { finishActivity() }
        val fm = childFragmentManager
        CommonPayResultDialog.showSuccessDialogFull(fm, true, info, confirm, confirm)
    }

    /**
     * Only the invalid-coupon result is handled; any other result code is ignored here.
     */
    override fun onPayResult(resultCode: Int) {
        if (resultCode == PlaceOrderRspCode.INVALID_COUPON.value) {
            val cashierVM = this.cashierVM
            val activity: Activity? = this.mActivity
            if (cashierVM != null && activity != null) {
                val couponName = cashierVM.usedCoupon.value?.couponName
                val name = if (couponName.isNullOrEmpty()) {
                    activity.getString(R.string.coupon)
                } else {
                    couponName
                }
                ToastUtils.show(String.format(activity.getString(R.string.toast_invalid_coupon), name), 1)
            }

            // The selected-quantity value works as an attempt counter: when it reads 1 after the
            // increment, the coupon is cleared and payment restarts once without tracking; on
            // later invalid-coupon results the dialog is just removed.
            if (cashierVM != null) {
                cashierVM.setSelectedQuantity(cashierVM.selectedQuantityValue + 1)
                if (cashierVM.selectedQuantityValue == 1) {
                    // 去掉优惠券后重新发起一次支付
                    cashierVM.resetUsedCoupon(null)
                    startPayment(false)
                } else {
                    betterRemoveDialog(7052)
                }
            }
        }
    }

    /**
     * Keeps the view model's SKU code in step with the list selection, so coupons and countdown
     * follow the chosen SKU.
     */
    override fun onSelectionChanged() {
        cashierVM?.setSelectedSkuCode(getSkuCode2())
    }

    /**
     * Builds the shown total from priceFen: divide by 100, subtract getCouponAmount clamped at 0,
     * then add checked bundle prices; for example, 9900 gives 99.00, a coupon amount of 10 gives
     * 89.00, and a bundle of 20 shows 109.00.
     */
    override fun updateFinalPrice(showExplain: Boolean, showDetailsSection: Boolean, priceFen: Int) {
        if (showExplain) {
            finalOrderPrice.visibility = View.VISIBLE
            val df = DecimalFormat("0.00")
            // The coupon is clamped before the bundle is added, so a coupon larger than the base
            // never eats into bundle prices here.
            var price: Float = priceFen * 1.0F / 100
            var couponAmount = getCouponAmount(cashierVM)
            if (price - couponAmount >= 0F) {
                price -= couponAmount
            } else {
                price = 0F
            }
            // 最终价格显示（包含捆绑产品价格）
            val currentSkuData = skuProvider?.targetSkuData()
            val finalPriceWithBundle = if (currentSkuData != null) {
                price + currentSkuData.getSelectedBundleProductsPrice(
                    isRecurringChecked(), getPaymentWay(), isYearSelected(), selectedProductCodes
                )
            } else {
                price
            }

            // The period suffix is added only when showDetailsSection is false, per year or per
            // month by the year choice.
            finalOrderPrice.text = StringBuilder("\uffe5").append(df.format(finalPriceWithBundle))
                .append(if (showDetailsSection) "" else if (isYearSelected()) getString(R.string.suffix_per_year) else getString(R.string.suffix_per_month))
                .toString()

            // Refreshes the coupon text and the rest of the payment UI after the price text, so
            // they read the same view-model state.
            bindDiscountText(mActivity, cashierVM, finalOrderCoupon)
            refreshPaymentUi()
        } else {
            finalOrderPrice.visibility = View.GONE
        }
    }

    /**
     * Builds the explanation line from the caller's coupon text, the checked bundle description,
     * and the coupon amount formatted to two decimals.
     */
    override fun setFinalOrderCoupon(shouldDisplay: Boolean, couponValueText: String?) {
        finalOrderExplain.visibility = if (shouldDisplay) View.VISIBLE else View.GONE
        var fullText = couponValueText
        // 获取当前sku数据中的捆绑商品信息并添加到显示文本中
        val currentSkuData = skuProvider?.targetSkuData()
        // Bundle text is appended only when couponValueText is not null.
        if (currentSkuData != null && fullText != null) {
            fullText += currentSkuData.getSelectedBundleProductsDesc(
                isRecurringChecked(), getPaymentWay(), isYearSelected(), selectedProductCodes
            )
        }
        // Same hundredths reading as getFinalPrice: 250 becomes 2.50 and is appended as a minus
        // amount; zero or missing adds nothing.
        val couponPresent = cashierVM?.usedCoupon?.value?.couponPresent ?: 0
        var coupon: Float = 0F
        if (couponPresent > 0) {
            coupon = couponPresent / 100F
            if (LogPrinter.isLoggable(6, null)) {
                LogPrinter.log(6, null, null, "getCouponAmountWithYuan value=$coupon")
            }
        }
        if (coupon > 0F) {
            val df = DecimalFormat("0.00")
            fullText += StringBuilder(" - \u00a5").append(df.format(coupon)).toString()
        }
        finalOrderExplain.text = fullText
    }


    companion object {
        const val DEFAULT_ZERO=0
    }

    /**
     * With shouldRefresh and isSingleSkuMode, the SKU list is rebuilt before the parent refreshes;
     * the coupon observer calls this with false to skip that rebuild.
     */
    override fun onPaymentStateChanged(shouldRefresh: Boolean) {
        if (shouldRefresh && isSingleSkuMode()) {
            setupSkuList()
        }

        super.onPaymentStateChanged(shouldRefresh)

        // 清理之前的捆绑商品视图
        productBundleContainer.removeAllViews()
        // The container and the checked codes are cleared on each call, while productCheckedStates
        // is kept so the user's earlier choices return when the views are rebuilt.
        selectedProductCodes.clear()
        productBundleContainer.visibility = View.GONE


        // 动态添加捆绑商品区域
        val skuData = skuProvider?.targetSkuData()
        // With no target SKU data the container stays empty and hidden.
        if (skuData == null) return

        val skuDataBundledProducts = skuData.getBundledProducts(
            isRecurringChecked(),
            getPaymentWay(),
            isYearSelected()
        )
        // Bundles depend on recurring flag, payment way and year choice, so switching any of them
        // can change or remove the rows.
        if (skuDataBundledProducts == null) {
            productBundleContainer.visibility = View.GONE
        } else {
            try {
                // Any exception while building rows is logged and not rethrown, leaving whatever
                // rows were added so far.
                addBundledProductViews(skuDataBundledProducts)
            } catch (e: Exception) {
                LOGGER.error("refreshBundledProductViews error!", e)
            }
        }
    }

    /**
     * 为每个捆绑商品添加视图及勾选框，并恢复之前的勾选状态。
     */
    private fun addBundledProductViews(bundledProducts: BundledProducts) {
        // A null or empty product list leaves the container hidden; otherwise the agreement header
        // uses the first product's agreement URL and every product gets one row.
        if (bundledProducts.products.isNullOrEmpty()) return
        if (productBundleContainer != null) {
            val padding: Int = CommonUtils.dpToPx(Evernote.getAppContext(), 7f)
            productBundleContainer.setPadding(0, padding, 0, padding)
            productBundleContainer.setBackgroundResource(R.drawable.payment_product_bundle_bg)
        }
        val firstBundle = bundledProducts.products[0]
        addBundleAgreement(firstBundle)
        for (bundleProduct in bundledProducts.products) {
            val bundleItemView: View
            var tvBundleItemRight: TextView? = null
            // Three row styles: AI-VIP products with a percentage saving, products with extended
            // entries listing one title and icon per entry, and all others with one title and
            // logo.
            if (PaymentUtil.isAiVipProduct(bundleProduct)) {
                bundleItemView = LayoutInflater.from(context)
                    .inflate(R.layout.product_bundle_item_layout_ai_multi, null)
                tvBundleItemRight = bundleItemView.findViewById(R.id.bundle_item_right)
                val price: Double = bundleProduct.originalPrice.toDouble()
                val priceDiscount: Double = bundleProduct.price.toDouble()
                var percentSave: String? = "0%"
                // Savings are floored to a whole percent of originalPrice, for example 100 against
                // 70 gives 30%; a zero or negative original price keeps 0%.
                if (price > 0) {
                    val y = price - priceDiscount
                    percentSave = "${Math.floor((y / price) * 100).toInt()}%"
                }
                if (tvBundleItemRight != null) {
                    tvBundleItemRight.text = String.format(
                        mActivity.getString(R.string.payment_bundle_product_ai_desc_save), percentSave
                    )
                }
                val bundleItemLayoutParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(-1, -2)
                bundleItemLayoutParams.leftMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 12f)
                bundleItemLayoutParams.rightMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 12f)
                bundleItemLayoutParams.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 5f)
                bundleItemLayoutParams.bottomMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 5f)
                productBundleContainer.addView(bundleItemView, bundleItemLayoutParams)
            } else if (null != bundleProduct.extended && bundleProduct.extended.size > 0) {
                bundleItemView = LayoutInflater.from(context)
                    .inflate(R.layout.product_bundle_item_active_layout, null)
                val titleLayout = bundleItemView.findViewById<LinearLayout>(R.id.bundle_item_title_layout)
                val logoLayout = bundleItemView.findViewById<LinearLayout>(R.id.bundle_item_logo_layout)
                // Each extended entry adds an HTML title and a 24dp icon side by side in the two
                // column layouts; an empty name or icon URL leaves that view blank but still
                // added.
                for (bundleProductInfo in bundleProduct.extended) {
                    val tvTitle = TextView(context)
                    tvTitle.setTextColor(Color.parseColor("#000000"))
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                    tvTitle.setIncludeFontPadding(false)
                    if (!TextUtils.isEmpty(bundleProductInfo.combinedName)) {
                        tvTitle.setText(Html.fromHtml(bundleProductInfo.combinedName))
                    }
                    val tvLayoutParams = LinearLayout.LayoutParams(
                        -1, -2
                    )
                    tvLayoutParams.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 4f)
                    tvLayoutParams.bottomMargin =
                        CommonUtils.dpToPx(Evernote.getAppContext(), 4f)
                    titleLayout.addView(tvTitle, tvLayoutParams)
                    val iconView = ImageView(context)
                    val iconViewSide = CommonUtils.dpToPx(
                        Evernote.getAppContext(), 24f
                    )
                    val iconViewLayoutParams = LinearLayout.LayoutParams(
                        iconViewSide, iconViewSide
                    )
                    iconViewLayoutParams.topMargin =
                        CommonUtils.dpToPx(Evernote.getAppContext(), 4f)
                    iconViewLayoutParams.bottomMargin =
                        CommonUtils.dpToPx(Evernote.getAppContext(), 4f)
                    if (!TextUtils.isEmpty(bundleProductInfo.combinedIconUrl)) {
                        imageRequestBuilder.load(Uri.parse(bundleProductInfo.combinedIconUrl))
                            .into(iconView)
                    }
                    logoLayout.addView(iconView, iconViewLayoutParams)
                }
                val bundleItemLayoutParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(-1, -2)
                bundleItemLayoutParams.leftMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 12f)
                bundleItemLayoutParams.rightMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 12f)
                bundleItemLayoutParams.topMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 8f)
                bundleItemLayoutParams.bottomMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 8f)
                productBundleContainer.addView(bundleItemView, bundleItemLayoutParams)
            } else {
                // The plain row has a fixed 54dp height and loads its logo from iconUrl with the
                // shared request builder.
                bundleItemView = LayoutInflater.from(context)
                    .inflate(R.layout.product_bundle_item_layout_new, null)
                val tvTitle = bundleItemView.findViewById<TextView>(R.id.bundle_item_title)
                val ivLogo = bundleItemView.findViewById<ImageView>(R.id.bundle_item_logo)
                tvTitle.setText(Html.fromHtml(bundleProduct.promotionName))
                imageRequestBuilder.load(Uri.parse(bundleProduct.iconUrl)).into(ivLogo)
                val bundleItemLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                    -1, CommonUtils.dpToPx(Evernote.getAppContext(), 54f)
                )
                bundleItemLayoutParams.leftMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 12f)
                bundleItemLayoutParams.rightMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 12f)
                bundleItemLayoutParams.topMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 5f)
                bundleItemLayoutParams.bottomMargin =
                    CommonUtils.dpToPx(Evernote.getAppContext(), 5f)
                productBundleContainer.addView(bundleItemView, bundleItemLayoutParams)
            }

            val checkBox: CheckBox = bundleItemView.findViewById(R.id.bundle_item_check_box)
            // 恢复之前的选择状态
            if (productCheckedStates.containsKey(bundleProduct.productCode)) {
                // A stored choice wins over the server default; a stored null unchecks the box.
                val isChecked: Boolean? = productCheckedStates.get(bundleProduct.productCode)
                if (isChecked == null) {
                    checkBox.isChecked = false
                } else {
                    checkBox.isChecked = isChecked
                    if (isChecked) {
                        // 如果之前已选择，确保在选中的商品列表中
                        selectedProductCodes.add(bundleProduct.productCode)
                    }
                }
            } else {
                // 初始状态：根据bundleProduct.isSelected()设置
                if (bundleProduct.selected) {
                    selectedProductCodes.add(bundleProduct.productCode)
                }
                // The initial state is set before the listener is attached below, so restoring it
                // neither writes productCheckedStates nor triggers updateOrderSummary.
                checkBox.isChecked = bundleProduct.selected
            }


            // Taps on the whole row are forwarded to the checkbox through ClickDispatcher.
            bundleItemView.setOnClickListener(ClickDispatcher(checkBox, 0))
            // Every toggle stores the user's choice and updates selectedProductCodes, with a
            // contains check so codes are not added twice; updateOrderSummary then recomputes the
            // price from the new list.
            checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                // 记录用户手动设置的状态
                productCheckedStates[bundleProduct.productCode] = isChecked
                if (isChecked) {
                    if (!selectedProductCodes.contains(bundleProduct.productCode)) {
                        selectedProductCodes.add(bundleProduct.productCode)
                    }
                } else {
                    selectedProductCodes.remove(bundleProduct.productCode)
                }
                //  价格更新调用
                updateOrderSummary()
            }
        }
        // Shown only after at least one row is added, since the empty-list case returned earlier.
        if (productBundleContainer.visibility != View.VISIBLE) {
            productBundleContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Adds the header row with the purchasing-agreement text, making the highlight substring a
     * link to the product's agreementUrl.
     */
    private fun addBundleAgreement(product: Product) {
        val bundleTitleLayout = LayoutInflater.from(context)
            .inflate(R.layout.product_bundle_title_layout_new, null)
        productBundleContainer.addView(bundleTitleLayout)
        val bundleAgreement =
            bundleTitleLayout.findViewById<TextView>(R.id.bundle_product_agreement)
        val highlight = getString(R.string.product_bundle_agreement_highlight)
        val fullText = getString(R.string.product_bundle_purchasing_agreement)
        val sp = SpannableStringBuilder(fullText)
        // The highlight string must occur inside the full agreement text; the link and colour
        // spans both cover exactly that substring.
        val start = fullText.indexOf(highlight)
        bundleAgreement.movementMethod = LinkMovementMethod.getInstance()
        // Opening the agreement is wrapped in a try, so a bad URL or missing activity is logged
        // instead of crashing the tap.
        sp.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    try {
                        startActivity(
                            WebActivity.createUriIntent(
                                context,
                                Uri.parse(product.agreementUrl)
                            )
                        )
                    } catch (e: Exception) {
                        LOGGER.error("open products agreement exception!", e)
                    }
                }
            },
            start, start + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Colours the same range as the link so the clickable part stands out.
        sp.setSpan(
            ForegroundColorSpan(Color.parseColor("#80ACFF")),
            start, start + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        bundleAgreement.text = sp
    }
}
