/*
 * Shows a student-discount subscription offer, loads its SKU through the view model, and lets the
 * user pay with WeChat or Alipay. onCreate reads the offer and promo codes from the intent,
 * collects the view model's UI state while resumed, then requests the SKU. Each state switches the
 * screen among an error view, an unsupported view and the payment content, which updateSkuUi fills
 * from targetSku and priceInCents. The payment way is read live from the WeChat radio button, so
 * toggling it recomputes prices and texts. startPurchase places an order through PaymentManager
 * with this activity as the PaymentCallback, and the callbacks close dialog 7052 and then show a
 * toast, the error view with a retry action, or a success dialog that finishes the activity.
 */
package com.obnevio.studentcertify

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.constants.Constants
import com.evernote.payment.PaymentCallback
import com.evernote.payment.PaymentManager
import com.evernote.payment.PaymentOrder
import com.evernote.payment.PaymentResult
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.evernote.util.OfferTracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.studentcertify.view.RingProgressBar
import com.obnevio.studentcertify.viewmodel.StudentCertifyPaymentVM
import app.payment3.PaymentFlowUtils
import logging3.Timber as AppLog
import com.obnevio.rxbus.RxBus as AppEventBus
import java.text.DecimalFormat
import kotlinx.coroutines.launch

/**
 * Acts as its own radio-button listener and payment callback, so order results and button toggles
 * all land on this instance's methods.
 */
class StudentCertifyPaymentActivity : EvernoteFragmentActivity(), CompoundButton.OnCheckedChangeListener, PaymentCallback {

    /**
     * Obtained through the viewModels delegate, so the same view model instance is kept across
     * configuration changes of this activity.
     */
    private val viewModel by viewModels<StudentCertifyPaymentVM>()
    /**
     * Two-decimal formatter for the order price line; for example 1990 cents gives 19.9 and is
     * shown as "19.90".
     */
    private val decimalFormat by lazy { DecimalFormat("0.00") }

    /**
     * Set from the intent in onCreate, empty when the extra is absent, and passed on to requestSku
     * together with superPromoCode.
     */
    private var offerCode: String = ""
    private var superPromoCode: String = ""

    /**
     * Each of these stays null until its ViewStub is first inflated; keeping the result lets later
     * calls reuse the inflated view, because a ViewStub can only be inflated once.
     */
    private var unsupportedView: View? = null
    private var errorView: View? = null

    /**
     * Counts onPayStart calls. Calls go on incrementing while the count is at most 20, so at most
     * 21 WeChat paid-order queries are sent from there.
     */
    private var payUncertainRetries = 0

    /**
     * Not stored anywhere: WX_PAY exactly when the WeChat radio button is checked, otherwise
     * ALI_PAY, including before any SKU has loaded.
     */
    val paymentWay: PaymentWay
        get() = if (findViewById<RadioButton>(R.id.sc_payment_cb_wechat).isChecked)
            PaymentWay.WX_PAY
        else
            PaymentWay.ALI_PAY

    /**
     * Null whenever the SKU response, its target data or its recurring part is missing;
     * updateSkuUi and startPurchase both depend on it.
     */
    private val targetSku: ServicePeriodSkuData?
        get() = viewModel.uiState.value.skuResponse?.targetSkuData()?.recurring?.yearSku

    /**
     * Falls back to 0 when no SKU response has arrived; the price depends on paymentWay, so it
     * changes when the user switches payment method.
     */
    private val priceInCents: Int
        get() = viewModel.uiState.value.skuResponse?.realPriceByPaymentWay(
                true,
                true,
                paymentWay) ?: 0

    override fun getLayoutId(): Int = R.layout.activity_student_certify_payment

    override fun isPinLockable(): Boolean = false

    /**
     * Paired with the edge-to-edge setup in onCreate, so content drawn behind the status bar stays
     * visible.
     */
    override fun setStatusBarColor() {
        window?.statusBarColor = Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Content is allowed to draw behind the system bars, and this is set before the base
        // onCreate runs.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        // The listener only forwards the insets to the default handling, so views of the decor
        // tree apply them themselves.
        ViewCompat.setOnApplyWindowInsetsListener(
            window.decorView
        ) { view, insets ->
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        initToolbar()
        // The click is tracked first and then the purchase starts, the same sequence as the
        // companion's onAcceptUpsellClick.
        findViewById<TextView>(R.id.sc_payment_purchase).setOnClickListener {
            Tracker.trackEvent(
                "yxbj_student", "accepted_upsell",
                "student_discount", null,
                mapOf("event_type" to "click")
            )
            startPurchase()
        }
        // orEmpty turns a missing extra into an empty string, so both codes are non-null from here
        // on.
        this.offerCode = intent.getStringExtra("extra_offer_code").orEmpty()
        this.superPromoCode = intent.getStringExtra("extra_super_promo_code").orEmpty()
        // 记录 offerCode
        OfferTracker.track(offerCode)

        // Collection runs only while the activity is at least RESUMED; it stops when paused and
        // starts again on resume, so states arriving while paused are not rendered at that moment.
        lifecycleScope.launch {
            // The checks run in a fixed order: an error wins over everything, then a false
            // bindNewAlipayAccount, and content is shown only once skuResponse is set; a state
            // matching none of them leaves the screen unchanged.
            viewModel.uiState.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collect { state ->
                    if (state.error) {
                        // 网络异常显示错误信息
                        showErrorView()
                        return@collect
                    } else if (!state.bindNewAlipayAccount) {
                        // 不支持iOS套餐
                        showUnsupportedView()
                        return@collect
                    } else if (state.skuResponse != null) {
                        // 显示支付内容
                        showPaymentSuccess()
                    }
                }
        }
        // Requested after the collector is launched, so the resulting states reach the branches
        // above.
        viewModel.requestSku(offerCode, superPromoCode)
        // Basic users only get a toast here and the page still loads; startPurchase is what stops
        // them from ordering.
        if (PaymentFlowUtils.isBasicUser()) {
            ToastUtils.show(R.string.student_certify_unavailable)
        }
        Tracker.trackEvent(
            "yxbj_student", "saw_upsell",
            "student_discount", null,
            mapOf("event_type" to "show")
        )
    }

    /**
     * 错误状态显示
     */
    private fun showErrorView(errorCode: String? = null) {
        // Hides the content and the loading bar before showing the error view. A null errorCode,
        // as passed from the state collector, makes a retry click only hide the error view, since
        // onPaymentClick has no branch for it.
        findViewById<LinearLayout>(R.id.sc_payment_success_container)?.isVisible = false
        findViewById<RingProgressBar>(R.id.sc_content_loading_bar)?.isVisible = false
        errorView = errorView ?: findViewById<ViewStub>(R.id.sc_payment_error_view_stub)?.inflate()
        errorView?.isVisible = true
        findViewById<ImageView>(R.id.close_btn)?.isVisible = true
        findViewById<View>(R.id.divider)?.isVisible = true
        findViewById<TextView>(R.id.refresh)?.isVisible = true
        // Both texts are reset to the network-error wording on every call; showPaymentError
        // overwrites them afterwards for payment failures.
        findViewById<TextView>(R.id.error_tip)?.text = getString(R.string.net_error)
        findViewById<TextView>(R.id.refresh)?.text = getString(R.string.refresh)
        findViewById<ImageView>(R.id.close_btn)?.setOnClickListener { finish() }
        // 点击重试
        findViewById<TextView>(R.id.refresh)?.setOnClickListener { onPaymentClick(this, errorCode, it) }
    }

    /**
     * 加载成功后显示支付内容
     */
    private fun showPaymentSuccess() {
        // Besides the group itself, each view referenced by the group is made visible one by one.
        findViewById<LinearLayout>(R.id.sc_payment_success_container)?.isVisible = true
        findViewById<RingProgressBar>(R.id.sc_content_loading_bar)?.isVisible = false
        findViewById<Group>(R.id.sc_payment_group)?.isVisible = true
        findViewById<Group>(R.id.sc_payment_group)?.referencedIds?.forEach { findViewById<View>(it).isVisible = true }
        // The purchase button is enabled and relabelled each time content is shown.
        findViewById<TextView>(R.id.sc_payment_purchase)?.isEnabled = true
        findViewById<TextView>(R.id.sc_payment_purchase)?.text = getString(R.string.student_certify_purchase)
        unsupportedView?.isVisible = false
        errorView?.isVisible = false
        // Called last, once the content container is visible, so the SKU fields are filled on the
        // page the user sees.
        updateSkuUi()
    }

    /**
     * iOS不同支付账户不支持显示
     */
    private fun showUnsupportedView() {
        findViewById<LinearLayout>(R.id.sc_payment_success_container)?.isVisible = false
        findViewById<RingProgressBar>(R.id.sc_content_loading_bar)?.isVisible = false
        // Same inflate-once pattern as the error view.
        unsupportedView = unsupportedView ?: findViewById<ViewStub>(R.id.payment_unsupported_view_stub)?.inflate()
        unsupportedView?.apply {
            isVisible = true
            // Inside apply, findViewById searches the inflated view, while getString still comes
            // from the activity.
            val toolbar = findViewById<View>(R.id.back)
            findViewById<TextView>(R.id.unsupport_text).text = getString(R.string.student_certify_not_support_ios_paid_user)
            toolbar?.setBackgroundColor(Color.parseColor("#D1EE23"))
            toolbar?.setOnClickListener { finish() }
        }
    }

    private fun updateSkuUi() {
        // Leaves whatever texts were already shown when there is no target SKU or it cannot be
        // selected.
        val skuInfo = targetSku ?: return
        if (skuInfo.selectable.not()) return
        val incentiveModels = skuInfo.incentive
        // 折扣文案
        val isYearly = skuInfo.isYearSku()
        // May be null or empty; in that case the formatted discount text is built but never shown.
        val discountedValue = incentiveModels?.getDiscountedValue(paymentWay)
        val discountedPriceText = getString(R.string.student_certify_discount, discountedValue)
        // 显示折扣文案
        if (TextUtils.isEmpty(discountedValue).not()) {
            findViewById<TextView>(R.id.sc_payment_sku_discount).isVisible = true
            findViewById<TextView>(R.id.sc_payment_sku_discount).text = discountedPriceText
        } else {
            // 保持占位
            findViewById<TextView>(R.id.sc_payment_sku_discount).isInvisible = true
        }
        // Whole units only: 1990 cents gives 19.9, which DecimalFormat("0") rounds to "20".
        findViewById<TextView>(R.id.sc_payment_sku_card_total_price).text =
            DecimalFormat("0").format(priceInCents * 1.0f / 100)
        findViewById<TextView>(R.id.sc_payment_sku_card_name).text = getString(R.string.student_certify_product_name)

        // 月度价格/年度价格
        val originPrice = if (isYearly) skuInfo.priceAsMonthlyAmount else skuInfo.price
        val discountedPrice = incentiveModels?.getDiscountedPriceAsMonthly(
            incentiveModels.findIncentiveModelByPaymentWay(paymentWay)
        )
        // When incentives exist, the monthly line shows the discounted monthly price or is cleared
        // if there is none.
        if (incentiveModels != null) {
            if (TextUtils.isEmpty(discountedPrice).not()) {
                findViewById<TextView>(R.id.sc_payment_sku_card_price_monthly).text =
                    getString(R.string.suffix_per_month_new, discountedPrice)
            } else {
                findViewById<TextView>(R.id.sc_payment_sku_card_price_monthly).text = ""
            }
        }
        // Runs after the incentive branch: whenever the discounted price is empty and an original
        // price exists, the original monthly price replaces whatever was set above.
        if (!TextUtils.isEmpty(originPrice) && TextUtils.isEmpty(discountedPrice)) {
            findViewById<TextView>(R.id.sc_payment_sku_card_price_monthly).text = originPrice + getString(R.string.suffix_per_month)
        }
        // Four cases from two flags: recurring yearly, recurring monthly, one-off yearly, one-off
        // monthly.
        findViewById<TextView>(R.id.sc_payment_sku_card_recurring).text = when {
            skuInfo.isRecurring -> {
                if (skuInfo.isYearSku()) {
                    getString(R.string.recurring_annual)
                } else {
                    getString(R.string.recurring_monthly)
                }
            }
            else -> {
                if (skuInfo.isYearSku()) {
                    getString(R.string.cashier_pay_sku_once_a_year)
                } else {
                    getString(R.string.cashier_pay_sku_once_a_month)
                }
            }
        }
        // 支付宝/微信支付选择框
        findViewById<RadioButton>(R.id.sc_payment_cb_alipay).isChecked = paymentWay == PaymentWay.ALI_PAY
        findViewById<RadioButton>(R.id.sc_payment_cb_wechat).isChecked = paymentWay == PaymentWay.WX_PAY
        // 价格展示
        findViewById<TextView>(R.id.sc_payment_order_price).text =
            "\uFFE5" + decimalFormat.format(priceInCents * 1.0f / 100) + getString(R.string.suffix_per_year)
        // Attached after the states are set, so the first fill does not trigger a refresh through
        // onCheckedChanged.
        findViewById<RadioButton>(R.id.sc_payment_cb_alipay).setOnCheckedChangeListener(this@StudentCertifyPaymentActivity)
        findViewById<RadioButton>(R.id.sc_payment_cb_wechat).setOnCheckedChangeListener(this@StudentCertifyPaymentActivity)

        // 续费说明
        var content = ""
        targetSku?.apply {
            val skuCurrency = renewalAmount
            val skuPeriod = if (isYearSku()) {
                getString(R.string.suffix_per_year)
            } else {
                getString(R.string.suffix_per_month)
            }

            // Recurring SKUs show the renewal amount and its period; other SKUs show a fixed
            // no-renewal text.
            content = if (isRecurring) {
                getString(R.string.student_certify_automatic_renewal_desc, skuCurrency, skuPeriod)
            } else {
                getString(R.string.yx_payment_no_recurring_description)
            }
        }
        val privacyTerms = getString(R.string.student_certify_automatic_renewal_privacy_terms)
        val serviceTerms = getString(R.string.student_certify_automatic_renewal_service_terms)

        // Link spans are added only where the terms text is found inside content; a missing term
        // just leaves that part unlinked.
        val spannableText = SpannableStringBuilder(content)
        val marketingUrl = account.info().marketingUrl
        val privacyTermsUrl = Constants.getPrivacyPolicyUrl(marketingUrl)
        val serviceTermsUrl = Constants.getServiceTermsUrl(marketingUrl)
        val privacySpan = PrivacyTermsSpan(this@StudentCertifyPaymentActivity, privacyTermsUrl)
        val serviceSpan = ServiceTermsSpan(this@StudentCertifyPaymentActivity, serviceTermsUrl)
        // Any exception while building or setting the spans is logged, and the renewal description
        // is left as it was.
        runCatching {
            val idxP = spannableText.indexOf(privacyTerms)
            val idxS = spannableText.indexOf(serviceTerms)
            if (idxP > -1) {
                spannableText.setSpan(privacySpan, idxP, idxP + privacyTerms.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (idxS > -1) {
                spannableText.setSpan(serviceSpan, idxS, idxS + serviceTerms.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.sc_payment_renewal_description).text = spannableText
            // LinkMovementMethod is needed for clicks on the spans to reach them.
            findViewById<TextView>(R.id.sc_payment_renewal_description).movementMethod = LinkMovementMethod.getInstance()
        }.onFailure {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "initRenewalPrivacyTips error:" + it.message)
            }
        }
    }


    /**
     * =======================================================================
     * 实际支付操作
     * =======================================================================
     */
    private fun startPurchase() {
        // Repeats the basic-user check from onCreate so those users cannot place an order.
        if (PaymentFlowUtils.isBasicUser()) {
            ToastUtils.show(R.string.student_certify_unavailable)
            return
        }
        // Dialog 7052 stays up until one of the payment callbacks or onActivityResult removes it.
        betterShowDialog(7052)
        (targetSku?.skuCode ?: "").let { skuCode ->
            val accountInfo = account.info()
            if (paymentWay == PaymentWay.WX_PAY) {
                // Only WeChat orders vary this flag: it is true only when priceInCents is 0, while
                // Alipay orders always pass true.
                val notice = if (priceInCents == 0) true else false
                PaymentManager.getInstance(accountInfo)
                    .placeWeChatOrder(
                        this, skuCode, "",
                        notice, null, this
                    )
            } else {
                PaymentManager.getInstance(accountInfo)
                    .placeAlipayOrder(
                        this,
                        skuCode,
                        "",
                        true,
                        null,
                        this
                    )
            }
        }
    }

    /**
     * =======================================================================
     * 监听回调
     * =======================================================================
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The WeChat button changes state on every switch, and paymentWay reads it.
        when (buttonView as View?) {
            // Only the WeChat button is matched, so each switch refreshes the SKU UI once.
            findViewById<RadioButton>(R.id.sc_payment_cb_wechat) -> {
                updateSkuUi()
            }
        }
    }

    /**
     * Intentionally empty; results are handled by the other callbacks.
     */
    override fun onPayResult(result: Int) {}

    /**
     * Closes the dialog, then for WeChat asks PaymentManager whether the order was paid, subject
     * to the retry cap.
     */
    override fun onPayStart() {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "StudentCertifyPaymentActivity onPayUncertain()")
        }
        betterRemoveDialog(7052)

        // 微信支付不确定
        if (payUncertainRetries > 20) return
        payUncertainRetries++
        if (paymentWay == PaymentWay.WX_PAY) {
            PaymentManager.getInstance(account.info()).queryOrderPaid()
        }
    }

    /**
     * A failed PaymentResult is posted on the event bus before the error code picks the
     * user-facing reaction.
     */
    override fun onPayError(errorCode: String?, errorMsg: String?) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "StudentCertifyPaymentActivity onPayError errorCode=$errorCode  errorMsg=$errorMsg")
        }
        betterRemoveDialog(7052)
        val paymentResult = PaymentResult(false, errorCode, errorMsg)
        AppEventBus.getDefault().post(paymentResult)
        // Codes 1006 and 1007 open the error view on the UI thread, carrying the code so the retry
        // button can act on it; unknown codes show a generic failure toast.
        when (errorCode) {
            "1001" -> {
                ToastUtils.show(R.string.yx_payment_wechat_not_installed)
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
            }
            "1005" -> ToastUtils.show(R.string.yx_payment_alipay_not_installed)
            "1006", "1007" -> runOnUiThread { showPaymentError(errorCode) }
            "6001" -> ToastUtils.show(R.string.yx_payment_cancelled)
            else -> ToastUtils.show(R.string.yx_payment_failed)
        }
    }

    /**
     * Reuses the error view but replaces the network-error texts with payment-failed and retry
     * wording.
     */
    fun showPaymentError(errorCode: String?) {
        showErrorView(errorCode)
        findViewById<TextView>(R.id.error_tip)?.text = getString(R.string.yx_payment_failed)
        findViewById<TextView>(R.id.refresh)?.text = getString(R.string.retry)
    }

    /**
     * Removes the dialog and shows a success dialog; closing that dialog finishes the activity.
     */
    override fun onPaymentInfoReady(order: PaymentOrder) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "StudentCertifyPaymentActivity onPaySuccess()")
        }
        betterRemoveDialog(7052)
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "StudentCertifyPaymentActivity showPaySuccessView()")
        }
        val builder = PayStatusDialogInfo.Builder().apply {
            withBackground(R.drawable.bg_super_pay_success)
            withCloseBtnResId(R.drawable.ic_pay_result_close_black)
            withLogoResID(R.drawable.ic_super_pay_success)
            withTitle(getString(R.string.super_vip_upgrade_success_title))
            withTitleColor(Color.parseColor("#371A0C"))
            withDesc(getString(R.string.super_vip_upgrade_success_desc))
            withDescColor(Color.parseColor("#A36B33"))
            withBottomBtnColor(Color.parseColor("#371A0C"))
            withBottomBtnText(getString(R.string.back))
            withBottomBtnTextColor(Color.parseColor("#F9D8A7"))
        }
        CommonPayResultDialog.showSuccessDialogWithSvip(
            supportFragmentManager,
            true,
            builder.build()
        ) {
            // 关闭弹窗退出页面
            finish()
        }
    }

    /**
     * Shows a cancel toast and removes dialog 7052.
     */
    override fun onPayCancel() {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "StudentCertifyPaymentActivity onPayCancel()")
        }
        ToastUtils.show(R.string.yx_payment_cancelled)
        betterRemoveDialog(7052)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "StudentCertifyPaymentActivity onActivityResult() requestCode=$requestCode,resultCode=$resultCode")
        }
        // A cancelled result for request code 1006 triggers a query of the current order; any
        // other result only removes dialog 7052 if it is showing.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            PaymentManager.getInstance(account.info()).queryCurrentOrder()
        } else if (isDialogShowing(7052)) {
            betterRemoveDialog(7052)
        }
    }

    /**
     * On every resume, auto-renew orders are checked again: a pending query when the premium flag
     * is set, otherwise a paid query.
     */
    override fun onResume() {
        super.onResume()
        if (PaymentManager.getInstance(account.info()).isAutoRenew()) {
            if (PaymentManager.getInstance(account.info()).isPremiumFlag()) {
                PaymentManager.getInstance(account.info()).queryOrderPending()
            } else {
                PaymentManager.getInstance(account.info()).queryOrderPaid()
            }
        }
    }

    /**
     * The toolbar's close button just finishes the activity.
     */
    override fun initToolbar() {
        findViewById<ImageView>(R.id.sc_payment_close).setOnClickListener {
            finish()
        }
    }

    companion object {

        const val DEFAULT_INDEX = 0

        /** The purchase button's click: tracked as an accepted upsell, then the purchase starts. */
        @JvmStatic
        fun onAcceptUpsellClick(activity: StudentCertifyPaymentActivity, view: View) {
            Tracker.trackEvent("yxbj_student", "accepted_upsell", "student_discount", null, mapOf("event_type" to "click"))
            activity.startPurchase()
        }

        // Entry points for UiStateCollector and collectUiState, which sit outside the class.
        fun getViewModelOf(activity: StudentCertifyPaymentActivity): StudentCertifyPaymentVM = activity.viewModel

        // mask bit 1 set: errorCode takes its default (null).
        fun showError(activity: StudentCertifyPaymentActivity, errorCode: String?, mask: Int) =
            activity.showErrorView(if (mask and 1 != 0) null else errorCode)

        /**
         * Lets callers outside the class reach this private method.
         */
        fun showUnsupportedView(activity: StudentCertifyPaymentActivity) = activity.showUnsupportedView()

        fun showPaymentSuccess(activity: StudentCertifyPaymentActivity) = activity.showPaymentSuccess()

        /** The error view's retry click, for the error code that opened the view. */
        @JvmStatic
        fun onPaymentClick(activity: StudentCertifyPaymentActivity, errorCode: String?, view: View) = with(activity) {
            // The error view is hidden first. Code 1006 starts the purchase again; code 1007
            // queries the current order for Alipay and calls queryOrderFree for WeChat; any other
            // code, including null, does nothing more.
            errorView?.isVisible = false
            when (errorCode) {
                "1006" -> startPurchase()
                "1007" -> {
                    if (paymentWay == PaymentWay.ALI_PAY) {
                        PaymentManager.getInstance(account.info()).queryCurrentOrder()
                    } else {
                        PaymentManager.getInstance(account.info()).queryOrderFree()
                    }
                }
            }
        }
    }
}
