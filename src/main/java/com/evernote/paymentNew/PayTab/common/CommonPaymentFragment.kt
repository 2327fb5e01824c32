/*
 * Drives a payment screen: it receives SKU display data as a PaymentInfoProvider, renders prices,
 * recurring and balance options and the order summary from it, and reacts to payment result
 * callbacks. onViewCreated shows dialog 7051 and starts the load, and onDisplayDataLoaded stores
 * the provider and calls onPaymentStateChanged(true). submitPayment sets paymentState to 0 and
 * registers this fragment with PaymentManager. onPaid, onFailed and onCancel move the state on and
 * clear queued work, while onUnpaid polls the order once a second on uiHandler.
 */
package com.evernote.paymentNew.PayTab.common

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.evernote.payment.PaymentResult
import com.evernote.payment.PaymentUtil
import com.evernote.paymentNew.PayTab.base.BasePaymentFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.initServiceLevelSkuData
import com.evernote.util.LocaleUtil
import com.evernote.util.OfferTracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.MembershipType
import com.obnevio.wallet.PaymentManager
import com.obnevio.wallet.request.reply.model.Order
import app.payment3.PaymentFlowUtils

import cashier.AccessibilityHelper
import cashier.PaymentInfoProvider

abstract class CommonPaymentFragment : BasePaymentFragment(), AccessibilityHelper {

    /**
     * Created in onAttach on the context's main looper. It carries the delayed order queries
     * posted by onUnpaid, so clearing its callbacks cancels any pending polls.
     */
    protected var uiHandler: Handler? = null
    /**
     * Counts order queries already sent by the polling loop in onUnpaid. It is reset by
     * updatePaymentState and when the limit is reached.
     */
    private var retryCount: Int = 0

    // 0 进行中，1 取消，2 失败，3 成功
    protected var paymentState = 0

    /**
     * Clears any queued poll so that a query scheduled before this state change cannot fire
     * afterwards, and restarts the retry count for the next payment.
     */
    private fun updatePaymentState(state: Int) {
        paymentState = state
        uiHandler?.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    protected open fun logPaymentEvent(event: String) {
        LOGGER.debug("TAG_PAYMENT ===> $event", null)
    }

    /**
     * Delegates to the provider with the current year and recurring selection, and yields null
     * while no provider is loaded.
     */
    open fun getSkuCode2(): String? = skuProvider?.skuCode(isYearSelected, isRecurringChecked)

    /**
     * Both codes fall back to an empty string when the fragment has no arguments or the key is
     * absent.
     */
    open val promoCode: String get() = arguments?.getString("key_promo_code", "") ?: ""

    open val offerCode: String get() = arguments?.getString("key_offer_code", "") ?: ""

    /**
     * Requires skuProvider to be set; with no provider the !! throws a NullPointerException.
     */
    open fun getRedemptionCode(): String = skuProvider!!.redemptionCode()

    /**
     * Does nothing until display data has loaded. Polls left from an earlier attempt are dropped
     * before the base class submits. After that the state returns to in progress and this fragment
     * becomes the PaymentManager listener.
     */
    override fun submitPayment() {
        if (skuProvider == null) {
            return
        }
        uiHandler?.removeCallbacksAndMessages(null)
        super.submitPayment()
        updatePaymentState(0)
        PaymentManager.getInstance().setListener(this)
    }

    /**
     * Only a recurring WeChat payment that is still in progress triggers a query of the current
     * order; any other state or payment way is left alone.
     */
    open fun resumeWeChatPayIfPending() {
        if (getPaymentWay() == PaymentWay.WX_PAY && isRecurringChecked && paymentState == 0) {
            PaymentManager.getInstance().queryCurrentOrder()
        }
    }

    open fun updateRecurringDescription() {
        recurringCheckBox.text =
            if (getPaymentWay() == PaymentWay.WX_PAY) {
                getString(R.string.yx_wechat_pay_recurring_description)
            } else {
                getString(R.string.yx_alipay_recurring_description)
            }
    }

    /**
     * Replaces whatever the container held with the unsupported layout, whose back button finishes
     * the activity.
     */
    open fun showUnsupportedView(unsupportedText: String?) {
        viewContainer.visibility = View.VISIBLE
        viewContainer.removeAllViews()
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.payment_unsupport_view, viewContainer, true)
        val backButton = view.findViewById<View>(R.id.back)
        val text = view.findViewById<TextView>(R.id.unsupport_text)
        text.text = unsupportedText
        backButton.setBackgroundColor(getBackgroundColor())
        backButton.setOnClickListener { finishActivity() }
    }

    /**
     * With init true, the provider's target SKU data is initialised and the selection view synced
     * before anything reads it. The rest runs either way. Each price, visibility and discount
     * value is requested from the provider for the current year, recurring and payment-way choice,
     * so calling this after a selection change refreshes all of these views.
     */
    override fun onPaymentStateChanged(init: Boolean) {
        val provider = skuProvider ?: return
        if (init) {
        provider.targetSkuData().initServiceLevelSkuData()
        syncSkuSelectionView()
        }
        refreshSkuUi(init)

        // In policy scenes the policy is refreshed with true only when balance pay is both visible
        // and enabled.
        if (isPolicyScene) {
            refreshPaymentPolicy(provider.isBalancePayVisible(isYearSelected, isRecurringChecked) && provider.isBalancePayEnable(isYearSelected, isRecurringChecked))
        }

        setYearMonthNumber(provider.monthCount(true, isRecurringChecked, getPaymentWay()))
        setMonthNumberMonth(provider.monthCount(false, isRecurringChecked, getPaymentWay()))

        updateMonthLayoutVisibility(
            provider.isMonthSkuVisible(isRecurringChecked, getPaymentWay()))
        updateYearLayoutVisibility(
            provider.isYearSkuVisible(isRecurringChecked, getPaymentWay()))

        setYearDiscount(provider.yearSkuPromotionDesc(isRecurringChecked, getPaymentWay()))
        setMonthDiscount(provider.monthSkuPromotionDesc(isRecurringChecked, getPaymentWay()))

        setYearMonthlyPrice(provider.skuDiscountPrice(true, isRecurringChecked, getPaymentWay()))
        setMonthMonthlyPrice(
            provider.skuDiscountPrice(
                false,
                isRecurringChecked,
                getPaymentWay()
            )
        )

        // Only the enabled case is set directly. Otherwise setRecurringState receives false
        // together with the provider's isRecurringCheckOn result for the current selection.
        if (provider.isRecurringEnable(isYearSelected, isRecurringChecked)) {
            setRecurringEnabled(true)
        } else {
            setRecurringState(false, provider.isRecurringCheckOn(isYearSelected, isRecurringChecked))
        }

        val showBalanceLayout = provider.isBalancePayVisible(isYearSelected, isRecurringChecked)
        setBalanceVisible(showBalanceLayout)

        // Balance enablement and cost are updated only while the balance row is visible. The cost
        // flag is true only when balance is enabled and is also the chosen payment way; for
        // example, enabled balance with WX_PAY passes false.
        if (showBalanceLayout) {
            val isBalanceEnabled = provider.isBalancePayEnable(isYearSelected, isRecurringChecked)
            setBalanceEnabled(isBalanceEnabled)
            updateBalanceCost(isBalanceEnabled && getPaymentWay() == PaymentWay.BALANCE_PAY,
                              provider.balancePayPrice(isYearSelected, isRecurringChecked))
        }
        updateOrderSummary()
        updateFinalOrderTips()
        updateRecurringDescription()
        updatePaymentHint()

        PaymentUtil.bindRecurringCheckbox(
            mActivity,
            agreeCheckBox,
            provider.targetSkuData(),
            getPaymentWay(),
            finalPrice
        )
    }

    /**
     * Success dismisses dialog 7052 and refreshes membership, then runs the subclass hook, and
     * last posts a successful PaymentResult with code 200 on RxBus.
     */
    override fun onPaid(order: Order) {
        logPaymentEvent("onPayed")
        updatePaymentState(3)
        betterRemoveDialog(7052)

        resetMembershipType()

        onPaymentCompleted()

        val paymentResult = PaymentResult(true, "200", "")
        com.obnevio.rxbus.RxBus.getDefault().post(paymentResult)
    }

    open fun resetMembershipType() {
        MembershipManager.getInstance().refreshMembership(MembershipType.NONE)
    }

    protected open fun onPaymentCompleted() {
    }

    /**
     * When showPayAppMissingToast returns true, that toast takes the place of the failure dialog
     * and the method returns.
     */
    override fun onFailed(errorCode: String?) {
        logPaymentEvent("onFailed")
        updatePaymentState(2)
        betterRemoveDialog(7052)
        if (PaymentFlowUtils.showPayAppMissingToast(errorCode)) {
            return
        }
        showPaymentFailedDialog()
    }

    /**
     * Before attach uiHandler is null and the call is ignored. The state is set directly rather
     * than through updatePaymentState, because that would reset retryCount and the polling would
     * never stop.
     */
    override fun onUnpaid() {
        val handler = uiHandler ?: return
        paymentState = 0
        handler.removeCallbacksAndMessages(null)
        logPaymentEvent("reTry")
        // 最多查询 10 次，每次间隔 1 秒
        if (retryCount >= 10) {
            betterRemoveDialog(7052)
            retryCount = 0
            showPaymentFailedDialog()
        } else {
            handler.postDelayed(
                object : Runnable {
                    override fun run() {
                        PaymentManager.getInstance().queryOrderWithOffer(
                            offerCode
                        )
                        retryCount++
                    }
                },
                1000L
            )
        }
    }

    /**
     * Cancellation shows a toast rather than a dialog; polling stops through updatePaymentState.
     */
    override fun onCancel() {
        logPaymentEvent("onCancel")
        updatePaymentState(1)
        betterRemoveDialog(7052)
        ToastUtils.makeText(R.string.yx_payment_cancelled, Toast.LENGTH_LONG).show()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        uiHandler = Handler(activity.mainLooper)
    }

    /**
     * Pending polls are cancelled so that no query runs after detach; uiHandler itself stays
     * non-null.
     */
    override fun onDetach() {
        super.onDetach()
        uiHandler?.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dialog 7051 stays up until onDisplayDataLoaded or onDisplayDataLoadFailed removes it.
        betterShowDialog(7051)
        loadDisplayData()
    }

    protected open fun showPaymentFailedDialog() {
        val info = PayStatusDialogInfo.Builder()
            .withPageTitle(getString(R.string.upgrade_account))
            .withTitle(getString(R.string.yx_payment_failed))
            .withNotice(getString(R.string.please_try_again_later))
            .withBottomBtnColor(getBackgroundColor())
            .withBottomBtnTextColor(getButtonTextColor())
            .build()
        CommonPayResultDialog.showFailureDialog(childFragmentManager, info, null)
    }

    protected open fun updateOrderSummary() {
        // Nothing is rendered before a provider exists. Every value is computed for the same year,
        // recurring and payment-way triple, so the summary matches the selection on screen.
        val provider = skuProvider ?: return
        // 最终应付金额
        updateFinalPrice(
            provider.isFinalOrderPaymentVisible(
                isYearSelected,
                isRecurringChecked, getPaymentWay()
            ),
            provider.removeSuffix(
                isYearSelected,
                isRecurringChecked, getPaymentWay()
            ),
            provider.realPriceByPaymentWay(
                isYearSelected,
                isRecurringChecked, getPaymentWay()
            )
        )

        // 最终订单优惠说明
        setFinalOrderCoupon(
            provider.isFinalOrderExplainVisible(isYearSelected, isRecurringChecked, getPaymentWay()),
            provider.finalOrderExplain(
                isYearSelected, isRecurringChecked, getPaymentWay(),
                provider.skuPrice(isYearSelected, isRecurringChecked, getPaymentWay()),
                provider.bonusDesc(isYearSelected, isRecurringChecked, getPaymentWay()),
                provider.creditAmount(isYearSelected, isRecurringChecked, getPaymentWay())
            )
        )
        // 最终订单下方提示文案
        updateFinalOrderTips()
        // 自动续订描述文案
        updateRecurringDescription()

        // 优惠码
        OfferTracker.track(offerCode)
    }

    /**
     * Fixed colours for buttons and the failure dialog built in this class; subclasses may
     * override them.
     */
    override fun getBackgroundColor(): Int = Color.parseColor("#FF4E28")

    override fun getButtonTextColor(): Int = Color.parseColor("#FFFFFF")

    override fun getSelectorDrawableRes(): Int = R.drawable.premium_payment_price_selection_selector

    /**
     * With no provider the tip is cleared. Otherwise the selected service-period SKU and the
     * incentive for the current payment way decide between a discounted renewal message and plain
     * agreement text.
     */
    open fun updateRenewalPriceText(renewalAmountTips: String) {
        if (skuProvider == null) {
            finalTip.text = ""
            return
        }
        val skuData = skuProvider!!.targetSkuData()
        var renewalOriginalPrice = ""
        var renewalWithDiscount = false
        var isQuarterlySku = false
        var promotionPercent = ""
        var tips = renewalAmountTips
        skuData?.run {
            val sku = skuData.getServicePeriodSku(isRecurringChecked, isYearSelected)
            sku?.run {
                renewalOriginalPrice = sku.getRenewalAmount()
                renewalWithDiscount = sku.getRenewalWithDiscount()
                isQuarterlySku = sku.isQuarterlySku()
            }
            // 获取renewal incentive百分比
            val incentiveData =
                skuData.getIncentiveData(recurringCheckBox.isChecked, isYearSelected)

            incentiveData?.findIncentiveModelByPaymentWay(getPaymentWay())?.run {
                // Chinese locales show discountedValue and others show percentSaved. A null value
                // becomes empty, which later selects the agreement-text branch.
                promotionPercent = (if (LocaleUtil.isChineseLocale(resources.configuration.locale)) {
                    discountedValue
                } else {
                    percentSaved
                }) ?: ""
            }

            // 处理季度
            tips = if (renewalAmountTips != null && isQuarterlySku) {
                renewalAmountTips.replace(
                    getString(R.string.yx_payment_renewal_price_tips_month),
                    getString(
                        R.string.yx_payment_renewal_price_tips_quarter
                    )
                )
            } else {
                renewalAmountTips
            }
        }

        // 构造renewal_amount文案
        val renewalTipsSpannable =
            if (renewalWithDiscount && !TextUtils.isEmpty(renewalOriginalPrice) && !TextUtils.isEmpty(
                    promotionPercent
                )
            ) {
                // The discounted message needs all three: renewalWithDiscount true, a non-empty
                // original renewal price and a non-empty percent. If any one is missing, the text
                // falls back to the HTML agreement text.
                PaymentUtil.buildRenewalPriceTips(
                    mActivity,
                    tips,
                    promotionPercent,
                    renewalOriginalPrice,
                    isYearSelected,
                    isRecurringChecked,
                    isQuarterlySku
                )
            } else {
                PaymentUtil.buildAgreementText(mActivity, Html.fromHtml(tips), isRecurringChecked)
            }
        // 需要时追加服务条款链接
        if (isRecurringAgreementHidden || renewalTipsSpannable.toString() == requireContext().getString(R.string.yx_payment_no_recurring_description)) {
            // The terms link is added when the recurring agreement is hidden or when the built
            // text exactly equals the no-recurring description.
            PaymentUtil.appendServiceTermsLink(requireActivity(), renewalTipsSpannable)
        }
        finalTip.text = renewalTipsSpannable
    }

    /**
     * Reuses the network error page as a final screen, hiding its close button, divider and
     * refresh action so that it offers no retry.
     */
    override fun onOrderFinished() {
        viewContainer.visibility = View.VISIBLE
        viewContainer.removeAllViews()
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.net_error_page, viewContainer, true)
        view.findViewById<View>(R.id.close_btn).visibility = View.GONE
        view.findViewById<View>(R.id.divider).visibility = View.GONE
        view.findViewById<View>(R.id.refresh).visibility = View.GONE
    }

    /**
     * The provider must be stored before onPaymentStateChanged(true), which reads skuProvider and
     * returns at once when it is null. Unsupported providers get only the unsupported view, with
     * no SKU rendering and no banner.
     */
    override fun onDisplayDataLoaded(provider: PaymentInfoProvider) {
        logPaymentEvent("onDisplayDataLoaded")
        betterRemoveDialog(7051)
        skuProvider = provider
        if (provider.isSupport) {
            onPaymentStateChanged(true)
            showPromoBanner(
                provider.isProBannerVisible,
                provider.proBannerContent(),
                provider.proBannerPromoContent(),
                provider.proBannerDeepLink()
            )
        } else {
            showUnsupportedView(provider.unSupportText())
        }
    }

    /**
     * The error code and message are not used; any load failure leads to the finished page.
     */
    override fun onDisplayDataLoadFailed(errorCode: Int, message: String?) {
        logPaymentEvent("onDisplayDataLoadFailed")
        betterRemoveDialog(7051)
        onOrderFinished()
    }
}
