/*
 * Runs a checkout screen for a paid plan at a given ServiceLevel. The user picks a yearly or
 * monthly plan, a payment-method radio and an auto-renew checkbox, and pays. onCreateView binds
 * the views, shows loading dialog 828 and starts the order request through PaymentPresenter2.
 * bindOrder later turns the order JSON into orderModel and brings the controls and prices in line
 * with it. Each user choice changes orderModel and then redraws the price and recurring texts
 * through refreshOrder and updateRecurringText. confirmPayment sends the order to a PaymentManager
 * call chosen by method and checkbox, and paymentCallback either swaps in PaymentFinishFragment or
 * reports the failure, closing dialog 828 in every case.
 */
package com.evernote.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.plurals.PluralFormatter as PluralsFormatter
import com.evernote.client.analytics.AnalyticsTracker
import app.image.ServiceLevel
import app.component.ComponentResolver
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import org.json.JSONObject
import io.reactivex.Single

class PaymentFragment : EvernoteFragment() {
    private lateinit var paymentContainer: RelativeLayout
    private lateinit var unsupportContainer: LinearLayout
    private lateinit var unsupportDescText: TextView
    private lateinit var rootView: View

    private lateinit var recurringLayout: RelativeLayout
    private lateinit var yearPlanView: View
    private lateinit var monthPlanView: View
    private lateinit var needPayLayout: View
    /**
     * Its checked state decides which PaymentManager method confirmPayment calls; changes to it go
     * to the RecurringCheckListener set in onCreateView.
     */
    internal lateinit var recurringCheckBox: CheckBox
    private lateinit var wechatRadio: RadioButton
    private lateinit var alipayRadio: RadioButton
    private lateinit var yearMonthlyPriceText: TextView
    private lateinit var monthMonthlyPriceText: TextView
    private lateinit var yearDiscountText: TextView
    private lateinit var monthDiscountText: TextView
    private lateinit var finalOrderText: TextView
    private lateinit var finalOrderExplainText: TextView
    private lateinit var payButton: Button
    private lateinit var finalTipText: TextView
    private lateinit var noNeedPayTipText: TextView
    private lateinit var priceFormatter: PluralsFormatter
    /**
     * Built in onCreateView from the "paymentOfferCode" argument; it carries the order load that
     * leads to bindOrder.
     */
    internal lateinit var presenter: PaymentPresenter2
    /**
     * Read from the "servicelevel" argument. Only PLUS and PREMIUM change text colors and plan
     * highlighting; any other value, or null, keeps the layout defaults.
     */
    private var serviceLevel: ServiceLevel? = null
    /**
     * Stays null until bindOrder receives a non-empty JSON object. Most updaters dereference it
     * with !!, so they must run only after that.
     */
    internal var orderModel: OrderModel? = null
    /**
     * Inflated from errorViewStub on the first 1006 or 1007 failure and reused after that.
     */
    private var errorView: View? = null
    /**
     * Looked up on c1() rather than rootView, so it must be in that view hierarchy.
     */
    private var errorViewStub: ViewStub? = null

    /**
     * String resource that starts the checkbox label; updateRecurringText may append a price to
     * it. setRecurringDescription and applyRecurringDescription swap it.
     */
    private var recurringDescriptionRes = R.string.yx_alipay_recurring_description

    internal var recurringSelected = false
    val isRecurringChecked: Boolean
        get() = recurringCheckBox.isChecked

    /**
     * 支付结果回调
     */
    internal val paymentCallback = object : PaymentCallback {
        override fun onSuccess(result: PaymentResult) {
            // The host must be a PaymentActivity; when mActivity is null, onSuccess throws before
            // it builds anything.
            val activity = mActivity as PaymentActivity?
            val level = orderModel!!.serviceLevel
            if (activity == null) {
                throw NullPointerException()
            }
            val fragment: Fragment = PaymentFinishFragment()
            val bundle = Bundle()
            bundle.putSerializable("SERVICE_LEVEL", level)
            bundle.putString("ORDER_NUMBER", result.orderId)
            val order = result.name
            // The Chinese name is used only when the name object exists and the locale is Chinese;
            // otherwise order?.en is used, which is null when the name is missing.
            if (order != null && AccountUtils.isChineseLocale(activity.resources.configuration.locale)) {
                bundle.putString("COMBO_NAME", order.cn)
            } else {
                bundle.putString("COMBO_NAME", order?.en)
            }
            val period = result.period
            // Example: orderDebit "98" and period "MONTHLY_X" give COMBO_PRICE "98/" plus the
            // yx_payment_month text. Any other non-null period uses the year text, and a null
            // period leaves nothing after the slash.
            val periodStr = if (period != null) if (period.startsWith("MONTHLY")) activity.getString(R.string.yx_payment_month) else activity.getString(R.string.yx_payment_year) else ""
            bundle.putString("COMBO_PRICE", StringBuilder().append(result.orderDebit).append("/").append(periodStr).toString())
            bundle.putString("TOTAL_PRICE", result.orderTotal)
            bundle.putBoolean("RECURRING", result.isRecurring)
            fragment.arguments = bundle
            activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
            mActivity.betterRemoveDialog(828)
        }

        override fun onFailure(errorCode: String, errorMessage: String) {
            // Error codes are compared as strings. Codes not listed here get the generic
            // yx_payment_failed toast.
            if (errorCode == "1001") {
                ToastUtils.show(R.string.yx_payment_wechat_not_installed, Toast.LENGTH_LONG, 0)
                AnalyticsTracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
            } else if (errorCode == "1005") {
                ToastUtils.show(R.string.yx_payment_alipay_not_installed)
            } else if (errorCode == "6001") {
                ToastUtils.show(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0)
            } else if (errorCode == "1006") {
                // Error-view work is posted to the UI thread of c1(). A ViewStub leaves its parent
                // once inflated, so the parent check inflates only the first time; later failures
                // reuse errorView.
                this@PaymentFragment.c1()?.runOnUiThread(object : Runnable {
                    override fun run() {
                        val vs = errorViewStub
                        if (vs != null && vs.parent != null) {
                            errorView = vs.inflate()
                        }
                        val cv = errorView
                        if (cv != null) {
                            cv.visibility = View.VISIBLE
                            cv.findViewById<View>(R.id.close_btn).setOnClickListener { this@PaymentFragment.c1()!!.finish() }
                            // Retry hides the overlay and runs confirmPayment again, which shows
                            // dialog 828 again and starts a new pay call.
                            cv.findViewById<View>(R.id.refresh).setOnClickListener { errorView?.visibility = View.GONE
                                confirmPayment()
                            }
                        }
                    }
                })
            } else if (errorCode == "1007") {
                this@PaymentFragment.c1()?.runOnUiThread(object : Runnable {
                    override fun run() {
                        val vs = errorViewStub
                        if (vs != null && vs.parent != null) {
                            errorView = vs.inflate()
                        }
                        val cv = errorView
                        if (cv != null) {
                            cv.visibility = View.VISIBLE
                            cv.findViewById<View>(R.id.close_btn).setOnClickListener { this@PaymentFragment.c1()!!.finish() }
                            // Unlike 1006, retry here calls retryAlipay or retryWechat on
                            // PaymentManager, picked by the radio checked at click time, and does
                            // not show dialog 828.
                            cv.findViewById<View>(R.id.refresh).setOnClickListener { errorView?.visibility = View.GONE
                                if (alipayRadio.isChecked) {
                                    PaymentManager.getInstance(this@PaymentFragment.getAccount().accountInfo()).retryAlipay()
                                } else {
                                    PaymentManager.getInstance(this@PaymentFragment.getAccount().accountInfo()).retryWechat()
                                }
                            }
                        }
                    }
                })
            } else {
                ToastUtils.show(R.string.yx_payment_failed, Toast.LENGTH_LONG, 0)
            }
            mActivity.betterRemoveDialog(828)
        }

        override fun onCancel() {
            ToastUtils.show(R.string.yx_payment_cancelled, Toast.LENGTH_LONG, 0)
            mActivity.betterRemoveDialog(828)
        }
    }

    /**
     * A null or key-less JSON is ignored, and orderModel keeps its old value. The steps run in
     * order: rebuild the model, lock the checkbox when renewal is forced, pick a radio, price the
     * order, show or hide renewal and payment sections, select the plan, then show the total.
     */
    internal fun bindOrder(base: JSONObject?) {
        if (base != null && base.keys().hasNext()) {
            orderModel = OrderModel(this, serviceLevel, base)
            recurringCheckBox.isEnabled = !orderModel!!.forceRecurring
            // A radio is pre-checked only when both methods support renewal; otherwise the radios
            // keep their current state.
            if (orderModel!!.supportsWechatRecurring() && orderModel!!.supportsAlipayRecurring()) {
                if (orderModel!!.prefersWechat()) {
                    wechatRadio.setChecked(true)
                } else {
                    alipayRadio.setChecked(true)
                }
            }
            refreshOrder(orderModel!!.forceRecurring)
            // Pre-checks renewal when planType is 0 and the checked radio's method supports
            // renewal. setChecked fires the checkbox listener whenever the state changes.
            if (orderModel!!.planType == 0 && (orderModel!!.supportsAlipayRecurring() && alipayRadio.isChecked || orderModel!!.supportsWechatRecurring() && wechatRadio.isChecked)) {
                recurringCheckBox.setChecked(true)
            }
            updateMonthlyPrices()
            if (orderModel != null) {
                if (orderModel!!.supportsRecurring()) {
                    recurringLayout.visibility = View.VISIBLE
                } else {
                    // When renewal is not supported, the box is forced off and disabled.
                    // updateRecurringSelection(false) then reprices as non-recurring and drops the
                    // price suffix from the label.
                    recurringCheckBox.setChecked(false)
                    recurringCheckBox.setEnabled(false)
                    updateRecurringSelection(false)
                    recurringLayout.visibility = View.GONE
                }
                if (orderModel!!.isPaymentSupported()) {
                    paymentContainer.visibility = View.VISIBLE
                    unsupportContainer.visibility = View.GONE
                } else {
                    paymentContainer.visibility = View.GONE
                    unsupportContainer.visibility = View.VISIBLE
                    unsupportDescText.text = orderModel!!.getUnsupportedDescription()
                }
            }

            // Only the exact "paymentMethod" value "paymentIntentExtraMontyly" opens on the
            // monthly plan; a missing or different value selects yearly.
            if (arguments != null && !TextUtils.isEmpty(arguments!!.getString("paymentMethod"))
                    && "paymentIntentExtraMontyly" == arguments!!.getString("paymentMethod")) {
                selectMonthlyPlan()
            } else {
                selectYearlyPlan()
            }
            // Runs last so the total reflects the plan chosen just above.
            updateTotalPrice()
        }
    }

    /**
     * Without an order nothing happens, and no dialog is shown. When payment is needed, the method
     * comes from the radio and the checkbox. When it is not, the radios are ignored: payRecurring
     * runs if renewal is checked, payOrder otherwise.
     */
    private fun confirmPayment() {
        val order = this.orderModel ?: return
        mActivity.betterShowDialog(828)
        val offerCode = order.getOfferCode()
        if (order.needsPayment()) {
            if (alipayRadio.isChecked) {
                if (recurringCheckBox.isChecked) {
                    PaymentManager.getInstance(getAccount().accountInfo()).payRecurring(mActivity, offerCode, true, paymentCallback)
                } else {
                    PaymentManager.getInstance(getAccount().accountInfo()).payAlipay(mActivity, offerCode, true, paymentCallback)
                }
            } else {
                if (recurringCheckBox.isChecked) {
                    PaymentManager.getInstance(getAccount().accountInfo()).payWechatRecurring(mActivity, offerCode, true, paymentCallback)
                } else {
                    PaymentManager.getInstance(getAccount().accountInfo()).payWechat(mActivity, offerCode, true, paymentCallback)
                }
            }
            AnalyticsTracker.trackEvent("payment", "click_confirm_payment", "android", null)
        } else {
            if (recurringCheckBox.isChecked) {
                PaymentManager.getInstance(getAccount().accountInfo()).payRecurring(mActivity, offerCode, true, paymentCallback)
            } else {
                PaymentManager.getInstance(getAccount().accountInfo()).payOrder(mActivity, offerCode, paymentCallback)
            }
            AnalyticsTracker.trackEvent("payment", "click_confirm_order", "android", null)
        }
    }

    /**
     * An empty finalTip leaves the section as it was. Otherwise needsPayment decides whether the
     * tip shows in the pay layout or as the no-payment tip, and sets the matching button label.
     */
    internal fun updateConfirmButton() {
        if (TextUtils.isEmpty(orderModel!!.finalTip)) {
            return
        }
        if (orderModel!!.needsPayment()) {
            needPayLayout.visibility = View.VISIBLE
            noNeedPayTipText.visibility = View.GONE
            finalTipText.text = orderModel!!.finalTip
            payButton.setText(R.string.yx_confirm_payment)
        } else {
            needPayLayout.visibility = View.GONE
            noNeedPayTipText.visibility = View.VISIBLE
            noNeedPayTipText.text = orderModel!!.finalTip
            payButton.setText(R.string.yx_confirm_no_payment)
        }
    }

    /**
     * 更新折扣标签
     * 若orderModel中的两个 discount（年费 或 月费）为空时则不显示
     */
    internal fun updateDiscountLabels() {
        if (TextUtils.isEmpty(orderModel!!.yearDiscount)) {
            yearDiscountText.visibility = View.GONE
        } else {
            yearDiscountText.visibility = View.VISIBLE
            yearDiscountText.text = orderModel!!.yearDiscount
        }

        if (TextUtils.isEmpty(orderModel!!.monthDiscount)) {
            monthDiscountText.visibility = View.GONE
        } else {
            monthDiscountText.visibility = View.VISIBLE
            monthDiscountText.text = orderModel!!.monthDiscount
        }
    }
    /**
     * 显示最终订单价格
     */
    private fun updateTotalPrice() {
        if (null == orderModel) {
            return
        }
        // The plan selected in orderModel picks both the price template and the total:
        // yearPlanTotal for yearly, monthPlanTotal for monthly.
        val priceRes = if (orderModel!!.isYearlySelected()) R.string.yx_payment_yearly_price else R.string.yx_payment_monthly_price
        // An empty total leaves the previous finalOrderText unchanged rather than blanking it.
        if (!StringUtils2.isEmpty(if (orderModel!!.isYearlySelected()) orderModel!!.yearPlanTotal else orderModel!!.monthPlanTotal)) {
            finalOrderText.text = priceFormatter.format(priceRes, "N", if (orderModel!!.isYearlySelected()) orderModel!!.yearPlanTotal else orderModel!!.monthPlanTotal)
        }
        if (orderModel!!.isYearlySelected()) {
            finalOrderExplainText.visibility = View.VISIBLE
            // Example: yearPlanMonthlyPrice "8" gives "(8*" followed by the
            // yx_payment_twelve_month text and ")". The monthly plan hides this line.
            finalOrderExplainText.text = StringBuilder(
                    "(").append(orderModel!!.yearPlanMonthlyPrice).append("*").append(
                    getString(R.string.yx_payment_twelve_month)).append(")").toString()
        } else {
            finalOrderExplainText.visibility = View.GONE
        }
    }

    /**
     * 显示年付与月付的每月价格
     */
    private fun updateMonthlyPrices() {
        // Each price is formatted into the yx_payment_monthly_price template with "N" as the
        // argument name; an empty price keeps the old text.
        if (!StringUtils2.isEmpty(orderModel!!.yearPlanMonthlyPrice)) {
            yearMonthlyPriceText.text = priceFormatter.format(R.string.yx_payment_monthly_price, "N", orderModel!!.yearPlanMonthlyPrice)
        }
        if (!StringUtils2.isEmpty(orderModel!!.monthPlanMonthlyPrice)) {
            monthMonthlyPriceText.text = priceFormatter.format(R.string.yx_payment_monthly_price, "N", orderModel!!.monthPlanMonthlyPrice)
        }
    }

    /**
     * Rebuilds the checkbox label with the order's renewal price appended.
     */
    fun reloadRecurringText() {
        updateRecurringText(false)
    }

    /**
     * Selects plan 1 in the model. If the WeChat radio is checked while WeChat pay or its plan is
     * disabled, the renewal checkbox and description fall back. WeChat renewal comes first, then
     * Alipay renewal unchecked; with neither, the order is repriced as non-recurring. The radio
     * itself is not changed here.
     */
    private fun selectMonthlyPlan() {
        if (orderModel != null) {
            orderModel!!.selectPlan(1)
            if (wechatRadio.isChecked &&
                    (!orderModel!!.isWechatPayEnabled() || !orderModel!!.isWechatPlanEnabled())) {
                if (orderModel!!.supportsWechatRecurring()) {
                    recurringCheckBox.setChecked(true)
                    setRecurringDescription(R.string.yx_wechat_pay_recurring_description)
                } else if (orderModel!!.supportsAlipayRecurring()) {
                    recurringCheckBox.setChecked(false)
                    setRecurringDescription(R.string.yx_alipay_recurring_description)
                } else {
                    refreshOrder(false)
                }
            }
            // Always appends the price suffix, since the plan change may have changed the renewal
            // price.
            updateRecurringText(false)
        }
        // PREMIUM marks the chosen card as selected, while PLUS marks it as activated. Other
        // levels leave both cards as they are.
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthPlanView.isSelected = true
            monthPlanView.isActivated = false
            yearPlanView.isSelected = false
            yearPlanView.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthPlanView.isSelected = false
            monthPlanView.isActivated = true
            yearPlanView.isSelected = false
            yearPlanView.isActivated = false
        }
    }

    /**
     * Mirrors selectMonthlyPlan with plan 0. onCreateView calls it before orderModel exists, so at
     * that point only the card highlighting applies.
     */
    private fun selectYearlyPlan() {
        if (orderModel != null) {
            orderModel!!.selectPlan(0)
            if (wechatRadio.isChecked &&
                    (!orderModel!!.isWechatPayEnabled() || !orderModel!!.isWechatPlanEnabled())) {
                if (orderModel!!.supportsWechatRecurring()) {
                    recurringCheckBox.setChecked(true)
                    setRecurringDescription(R.string.yx_wechat_pay_recurring_description)
                } else if (orderModel!!.supportsAlipayRecurring()) {
                    recurringCheckBox.setChecked(false)
                    setRecurringDescription(R.string.yx_alipay_recurring_description)
                } else {
                    refreshOrder(false)

                }
            }
            updateRecurringText(false)
        }
        if (serviceLevel == ServiceLevel.PREMIUM) {
            yearPlanView.isSelected = true
            yearPlanView.isActivated = false
            monthPlanView.isSelected = false
            monthPlanView.isActivated = false
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearPlanView.isSelected = false
            yearPlanView.isActivated = true
            monthPlanView.isSelected = false
            monthPlanView.isActivated = false
        }
    }

    /**
     * When turning renewal on, the radio moves to the only method that supports renewal if that
     * method is not already checked. Repricing is then left to that radio's listener. Otherwise
     * the order is repriced as recurring. Turning it off, or having no order, reprices as
     * non-recurring.
     */
    internal fun updateRecurringSelection(isChecked: Boolean) {
        if (isChecked) {
            if (orderModel != null) {
                if (orderModel!!.supportsWechatRecurring() && !orderModel!!.supportsAlipayRecurring() && !wechatRadio.isChecked) {
                    // 微信订购
                    wechatRadio.setChecked(true)
                } else if (!orderModel!!.supportsWechatRecurring() && orderModel!!.supportsAlipayRecurring() && !alipayRadio.isChecked) {
                    // 支付宝订购
                    alipayRadio.setChecked(true)
                } else {
                    refreshOrder(true)
                }
            } else {
                refreshOrder(false)
            }
        } else {
            refreshOrder(false)
        }
        // Unchecking passes true, so the label shows the bare description; checking passes false
        // and adds the price.
        updateRecurringText(!isChecked)
    }

    /**
     * The model recomputes prices, discounts and tip in that order before the two price views are
     * redrawn. Discount labels and the confirm section are not redrawn here.
     */
    internal fun refreshOrder(isRecurring: Boolean) {
        val order = this.orderModel ?: return
        order.setRecurring(isRecurring)
        order.updatePrices()
        order.updateDiscounts()
        order.updateTip()

        updateMonthlyPrices()
        updateTotalPrice()
    }

    /**
     * Plan taps reselect and then recompute the total. Every click, including unhandled ids,
     * refreshes the model's tip afterwards, but no tip view is redrawn here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.payment_button ->
                confirmPayment()
            R.id.payment_recurring_agreement ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/legal/commercial_terms.php")))
            R.id.sku_by_year -> {
                selectYearlyPlan()
                updateTotalPrice()
            }
            R.id.sku_by_month -> {
                selectMonthlyPlan()
                updateTotalPrice()
            }
            R.id.payment_unsupport_back -> finishActivity()
        }
        if (orderModel != null) {
            orderModel!!.updateTip()
        }
    }

    /**
     * Both arguments are required: a missing Bundle throws at the !! on the next line. Views are
     * bound before selectYearlyPlan, and priceFormatter is set before the order request is built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false)

        val offerCode = arguments!!.getString("paymentOfferCode")
        serviceLevel = arguments!!.getSerializable("servicelevel") as ServiceLevel?

        errorViewStub = c1()!!.findViewById(R.id.payment_error_view_stub)

        yearPlanView = rootView.findViewById(R.id.sku_by_year)
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout)
        // The yearly card starts selected; selectYearlyPlan below reapplies the state that fits
        // the service level.
        yearPlanView.isSelected = true
        monthPlanView = rootView.findViewById(R.id.sku_by_month)
        yearPlanView.setOnClickListener(this)
        monthPlanView.setOnClickListener(this)
        yearMonthlyPriceText = rootView.findViewById(R.id.monthly_price_year)
        val yearMonthText = rootView.findViewById<TextView>(R.id.month_number_year)
        monthMonthlyPriceText = rootView.findViewById(R.id.monthly_price_month)
        val monthMonthText = rootView.findViewById<TextView>(R.id.month_number_month)
        finalOrderText = rootView.findViewById(R.id.payment_final_order)
        finalOrderExplainText = rootView.findViewById(R.id.payment_final_order_explain)
        payButton = rootView.findViewById(R.id.payment_button)
        payButton.setOnClickListener(this)
        yearDiscountText = rootView.findViewById(R.id.payment_year_discount)
        monthDiscountText = rootView.findViewById(R.id.payment_month_discount)
        finalTipText = rootView.findViewById(R.id.payment_final_tip)
        noNeedPayTipText = rootView.findViewById(R.id.payment_no_need_pay_tip)
        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox)
        // Each listener wrapper gets this fragment so it can call back into the internal update
        // methods.
        recurringCheckBox.setOnCheckedChangeListener(RecurringCheckListener(this))
        recurringLayout = rootView.findViewById(R.id.payment_recurring_layout)

        paymentContainer = rootView.findViewById(R.id.payment_container)
        unsupportContainer = rootView.findViewById(R.id.payment_unsupport_container)
        val backBtn = rootView.findViewById<Button>(R.id.payment_unsupport_back)
        backBtn.setOnClickListener(this)
        unsupportDescText = rootView.findViewById(R.id.payment_unsupport_desc)
        // PLUS and PREMIUM each use their own color pair, text color for prices and title color
        // for buttons; other levels keep the XML colors.
        if (serviceLevel == ServiceLevel.PLUS) {
            yearMonthlyPriceText.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            yearMonthText.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            monthMonthlyPriceText.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            monthMonthText.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            finalOrderText.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            finalOrderExplainText.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            payButton.setTextColor(mActivity.resources.getColor(R.color.payment_plus_title_color))
            backBtn.setTextColor(mActivity.resources.getColor(R.color.payment_plus_title_color))
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            yearMonthlyPriceText.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            yearMonthText.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            monthMonthlyPriceText.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            monthMonthText.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            finalOrderText.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            finalOrderExplainText.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            payButton.setTextColor(mActivity.resources.getColor(R.color.payment_premium_title_color))
            backBtn.setTextColor(mActivity.resources.getColor(R.color.payment_premium_title_color))
        }
        val agreement = rootView.findViewById<View>(R.id.payment_recurring_agreement)
        agreement.setOnClickListener(this)
        alipayRadio = rootView.findViewById(R.id.payment_cb_alipay)
        alipayRadio.setOnCheckedChangeListener(AlipayCheckListener(this))
        wechatRadio = rootView.findViewById(R.id.payment_cb_wechat)
        wechatRadio.setOnCheckedChangeListener(WechatCheckListener(this))
        // orderModel is still null here, so only the plan card highlighting is applied.
        selectYearlyPlan()
        presenter = PaymentPresenter2(this, offerCode)
        priceFormatter = ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).formatter
        val loader = presenter
        // 显示加载框并在后台加载订单信息
        (loader.fragment.c1() as PaymentActivity).betterShowDialog(828)
        // Builds a Single from PaymentOrderRequest(loader) and hands it the main-thread scheduler,
        // PaymentOrderHandler(loader) and Functions.ON_ERROR_MISSING. PaymentOrderRequest and
        // PaymentOrderHandler share the same presenter.
        Single.fromCallable(PaymentOrderRequest(loader)).E(r.a.q0.a.c()).v(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).C(PaymentOrderHandler(loader), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
        return rootView
    }

    override fun getFragmentName(): String? {
        return null
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * Switches the label's base text and rebuilds it with the price suffix.
     */
    private fun setRecurringDescription(resId: Int) {
        recurringDescriptionRes = resId
        updateRecurringText(false)
    }

    private fun updateRecurringText(isSelectChanged: Boolean) {
        // 设置自动续订勾选框的文案，未取消勾选时附加价格说明
        var template = resources.getString(recurringDescriptionRes)
        // true means renewal was just unchecked, so only the description is shown. With no order,
        // only the description is shown too.
        if (!isSelectChanged) {
            val order = orderModel
            if (order != null) {
                template += order.getRecurringPriceText()!!
            }
        }
        recurringCheckBox.text = template
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Does the same as setRecurringDescription but can be reached from outside the fragment,
         * since that method and the field are private.
         */
        fun applyRecurringDescription(fragment: PaymentFragment, resId: Int) {
            fragment.recurringDescriptionRes = resId
            fragment.updateRecurringText(false)
        }
    }
}
