/*
 * Runs a subscription checkout screen for one service level. onCreateView reads the offer code,
 * service level, skuData and tierData from the arguments, and showView builds the views. The
 * current plan is always picked from skuData by three pieces of shared view state: the year card's
 * selected flag, the recurring checkbox and the checked payment radio (Alipay or WeChat); almost
 * every refresh method reads them again. User events (plan cards, SKU list, checkbox, radios,
 * bundle checkboxes) first call setPaymentMethodFor, then refreshAll, which redraws bundles,
 * prices, renewal tips and the confirm button in a fixed order. submitPayment places the order
 * through PaymentManager, whose outcome comes back through paymentCallback.
 */
package com.evernote.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.payment3.PaymentUtils as CashierConfig
import app.payment3.PaymentFlowUtils
import channel.ChannelUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.TransitionOptions
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.ActionClickListener
import com.evernote.payment.countdown.view.CountDownLayout
import com.evernote.paymentNew.BaseSkuListAdapter
import com.evernote.paymentNew.SkuListAdapter
import com.evernote.paymentNew.SkuListAdapterV2
import com.evernote.paymentNew.SkuListAdapterV2 as SkuListAdapterV2ForFree
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.long_image.CouponCoverObserver
import com.evernote.ui.new_tier.BundledProducts
import com.evernote.ui.new_tier.IncentiveListModel
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.Product
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.evernote.ui.new_tier.TierData
import com.evernote.ui.new_tier.initServiceLevelSkuData
import com.evernote.util.LocaleUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.talk.ui.TalkAiCouponClickListener
import com.obnevio.album.widget.divider.Api21ItemDivider
import com.obnevio.coupon.controller.bindDiscountText
import com.obnevio.coupon.controller.getCouponAmount
import com.obnevio.coupon.controller.CouponTextObserver
import com.obnevio.coupon.controller.SwitchingObserver
import com.obnevio.coupon.viewmodel.ToolCashierVM
import com.obnevio.home.constants.SuperVipConfig
import com.obnevio.home.constants.VipType
import app.component.ComponentResolver
import app.config2.ConfigManager as ConfigStore
import app.payment.countdown.PaymentCountDownBanner
import com.obnevio.rxbus.RxBus as EventBus
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory as CrossFadeFactory
import app.payment.feature.PaymentFeature
import logging3.Timber as LogDispatcher
import app.billing.ProductTier
import app.image.ServiceLevel
import svg.PictureLayerListener
import app.tracking.payment.PaymentTracker
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions as DrawableFadeOptions
import app.helper.CommonUtils
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Most view fields stay null until initViews has run and are then dereferenced with !!, so any
 * method that reads them (currentPaymentWay, totalPrice, refreshAll and the rest) must only be
 * called after initViews. Otherwise it throws a NullPointerException.
 */
open class NewPaymentFragment : EvernoteFragment() {
    private var errorView: View? = null
    private var monthSkuLayout: View? = null
    private var skuRecyclerView: RecyclerView? = null
    private var scrollbarContainer: RelativeLayout? = null
    private var scrollbarCard: CardView? = null
    private var proDescContainer: LinearLayout? = null
    protected lateinit var rootView: View
    private var countDownLayout: CountDownLayout? = null
    private var errorViewStub: ViewStub? = null
    private var commonProblemContainer: View? = null
    private var plusRightsContainer: LinearLayout? = null
    private var yearSkuView: View? = null
    private var premiumRightsContainer: LinearLayout? = null
    private var monthSkuView: View? = null
    private var proRightsContainer: LinearLayout? = null
    private var yearSkuLayout: View? = null
    private var couponEntryContainer: LinearLayout? = null
    private var couponEntryDesc: TextView? = null
    /**
     * The ToolCashierVM is obtained in onCreate with the activity as ViewModelProvider owner, so
     * fragments of the same activity share it. It supplies the used coupon (with its amount and
     * code) and the selected quantity, and it receives the selected SKU code.
     */
    private var cashierVm: ToolCashierVM? = null
    /**
     * In updateRenewalTips this layout and noPayTipView are shown as alternatives. The layout
     * appears when finalOrderView is visible and holds text; otherwise noPayTipView shows the tip.
     */
    private var needPayLayout: View? = null
    /** The order summary of the SKU chosen in the list and the button that pays for it (SkuChangeListener shows them). */
    @JvmField
    internal var selectedSkuView: View? = null
    /**
     * Set to payButton in initViews, next to selectedSkuView, which points to finalOrderView.
     */
    @JvmField
    internal var selectedSkuActionView: View? = null
    /**
     * Created in initViews only when both the activity and the RecyclerView exist. Its concrete
     * class depends on the multi-SKU cashier flag and the user type. Every use checks it for null,
     * except applySkuSelection.
     */
    private var skuAdapter: BaseSkuListAdapter<*>? = null
    private var yearDiscountView: TextView? = null
    private var monthDiscountView: TextView? = null
    /**
     * Together with the year card's selected flag, its checked state decides which
     * ServicePeriodSku of skuData is priced, described and ordered. The pairs are
     * recurring/one-time and year/month.
     */
    internal var recurringCheckBox: CheckBox? = null
    @JvmField
    protected var fragmentHolder: NewPaymentFragmentHolder? = null
    protected var serviceLevel: ServiceLevel? = null
    @JvmField
    protected var offerCode: String? = null
    @JvmField
    protected var skuData: ServiceLevelSkuData? = null
    @JvmField
    protected var tierData: TierData? = null
    private var yearMonthlyPriceView: TextView? = null
    private var monthMonthlyPriceView: TextView? = null
    private var finalOrderView: TextView? = null
    private var finalCouponView: TextView? = null
    private var finalExplainView: TextView? = null
    private var finalTipView: TextView? = null
    private var noPayTipView: TextView? = null
    /**
     * currentPaymentWay tests wechatRadio first and alipayRadio second. If neither is checked, it
     * returns PaymentWay.UNKNOWN.
     */
    private var alipayRadio: RadioButton? = null
    private var wechatRadio: RadioButton? = null
    /**
     * Snapshot of the payment-method policy, made by initCashierState. onDestroyView clears it,
     * and prepareContent then builds a new one before initViews.
     */
    private var paymentResolver: PaymentMethodResolver? = null
    /**
     * Stays false until setPaymentMethodFor has applied a policy once. While it is false,
     * isSkuChanged returns false, and the policy is told not to keep the current radio choice.
     */
    private var initialized: Boolean = false
    /**
     * True only inside setPaymentMethodFor while it changes the radios. The radio listeners return
     * early while it is set, so programmatic checks neither log a user selection nor trigger
     * refreshAll.
     */
    private var suppressListener: Boolean = false
    /**
     * SKU code last passed to setPaymentMethodFor. isSkuChanged compares the next code against it
     * to decide whether the new SKU's default payment way must be forced.
     */
    private var previousSkuCode: String? = null
    internal var agreementView: View? = null
    private var yearMonthCountView: TextView? = null
    private var monthMonthCountView: TextView? = null
    private var bundleContainer: LinearLayout? = null
    private var payButton: Button? = null
    protected var agreeCheckBox: CheckBox? = null
    private var unsupportContainer: LinearLayout? = null
    private var recurringLayout: ConstraintLayout? = null
    protected var viewContainer: FrameLayout? = null
    /**
     * Glide request for PictureDrawable with a cross-fade, built in initViews.
     * renderBundleProducts dereferences it with !!, so bundle rows can only be drawn after
     * initViews.
     */
    private var pictureRequest: RequestBuilder<PictureDrawable>? = null
    /**
     * submitPayment sets it back to 0 and onPayStart increments it. Once it has passed 20,
     * onPayStart stops counting and skips the paid-order query.
     */
    private var payRetryCount = 0
    /**
     * Codes of the checked bundle products, in the order they were checked. refreshBundleViews
     * clears the list, bindBundleProduct refills it, and the checkbox listeners keep it current.
     * selectedPaymentCode joins it, and skuData uses it for bundle prices and descriptions.
     */
    private var selectedProductCodes: MutableList<String> = ArrayList()
    /**
     * Remembers each user toggle by product code. It survives refreshBundleViews, so when the rows
     * are rebuilt a stored choice overrides the product's own selected flag.
     */
    private var productSelection: MutableMap<String, Boolean> = HashMap()

    /**
     * PaymentManager reports the order outcome through these methods. Most paths remove dialog
     * 828, which submitPayment shows before placing the order. onPayResult removes it only when it
     * does not retry with a new submitPayment.
     */
    internal var paymentCallback: PaymentCallback = object : PaymentCallback {
        override fun onPayStart() {
            mActivity.betterRemoveDialog(828)
            // The cap counts onPayStart calls since the last submitPayment. From the 22nd call on,
            // the method returns right after removing the dialog.
            if (payRetryCount > 20) {
                return
            }
            payRetryCount++
            if (currentPaymentWay() == PaymentWay.WX_PAY && isRecurringChecked()) {
                // Only a recurring order paid with WeChat asks PaymentManager to query whether the
                // order was paid. Other combinations rely on the later callbacks.
                PaymentManager.getInstance(account.info()).queryOrderPaid()
            }
        }

        override fun onPayError(errCode: String, errMsg: String) {
            // The failure result is posted on the event bus before any code-specific handling.
            // Subscribers therefore see every error code, including those that only show a toast.
            EventBus.getDefault().post(PaymentResult(false, errCode, errMsg))
            if (errCode == "1001") {
                ToastUtils.show(R.string.yx_payment_wechat_not_installed, 1, 0)
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
            } else if (errCode == "1005") {
                ToastUtils.show(R.string.yx_payment_alipay_not_installed)
            } else if (errCode == "6001") {
                ToastUtils.show(R.string.yx_payment_cancelled, 1, 0)
            } else if (errCode == "1006") {
                // Code 1006 shows the error view on the UI thread. Its refresh button hides the
                // view and places a new, tracked order through submitPaymentTracked; its close
                // button finishes the host activity.
                getHostActivity()?.runOnUiThread {
                    // A ViewStub can be inflated only once. After inflation it is replaced in its
                    // parent, so its parent becomes null, and later errors reuse the errorView
                    // kept from the first inflation.
                    if (errorViewStub != null && errorViewStub!!.parent != null) {
                        errorView = errorViewStub!!.inflate()
                    }
                    if (errorView != null) {
                        errorView!!.visibility = View.VISIBLE
                        errorView!!.findViewById<View>(R.id.close_btn).setOnClickListener {
                            getHostActivity()!!.finish()
                        }
                        errorView!!.findViewById<View>(R.id.refresh).setOnClickListener {
                            errorView!!.visibility = View.GONE
                            submitPaymentTracked(this@NewPaymentFragment)
                        }
                    }
                }
            } else if (errCode == "1007") {
                // Code 1007 uses the same error view, but refresh does not place a new order. It
                // queries the existing one instead: queryCurrentOrder when Alipay is checked,
                // otherwise queryOrderFree.
                getHostActivity()?.runOnUiThread {
                    if (errorViewStub != null && errorViewStub!!.parent != null) {
                        errorView = errorViewStub!!.inflate()
                    }
                    if (errorView != null) {
                        errorView!!.visibility = View.VISIBLE
                        errorView!!.findViewById<View>(R.id.close_btn).setOnClickListener {
                            getHostActivity()!!.finish()
                        }
                        errorView!!.findViewById<View>(R.id.refresh).setOnClickListener {
                            errorView!!.visibility = View.GONE
                            if (alipayRadio!!.isChecked) {
                                PaymentManager.getInstance(account.info()).queryCurrentOrder()
                            } else {
                                PaymentManager.getInstance(account.info()).queryOrderFree()
                            }
                        }
                    }
                }
            } else {
                ToastUtils.show(R.string.yx_payment_failed, 1, 0)
            }
            mActivity.betterRemoveDialog(828)
        }

        // Casts mActivity to NewPaymentActivity with as. Hosting this fragment in any other
        // activity throws ClassCastException when a payment succeeds. On success the dialog is
        // removed and a success result is posted on the event bus.
        override fun onPaymentInfoReady(paymentOrder: PaymentOrder) {
            (mActivity as NewPaymentActivity).onPaySuccess()
            (mActivity as NewPaymentActivity).showPaymentFinish(serviceLevel, paymentOrder)
            mActivity.betterRemoveDialog(828)
            EventBus.getDefault().post(PaymentResult(true, null, null))
        }

        override fun onPayResult(code: Int) {
            // Every code other than INVALID_COUPON is ignored here, and the dialog is left as it
            // is.
            if (code == PlaceOrderRspCode.INVALID_COUPON.value) {
                val theCashierVM = cashierVm
                val theActivity: Activity? = mActivity
                if (theCashierVM != null && theActivity != null) {
                    // The toast names the coupon when it has a non-empty name and otherwise uses
                    // the generic coupon string. An unnamed coupon, for example, gives the
                    // toast_invalid_coupon text formatted with the coupon word.
                    val couponName: CharSequence? = theCashierVM.usedCoupon.value?.couponName
                    val displayName =
                        if (couponName.isNullOrEmpty()) theActivity.getString(R.string.coupon) else couponName
                    val format = theActivity.getString(R.string.toast_invalid_coupon)
                    ToastUtils.show(String.format(format, displayName), 1)
                }
                // The view model's selected quantity counts rejected coupons. Each INVALID_COUPON
                // raises it by one. Only the result that brings it to exactly 1 drops the coupon
                // and resubmits with submitPayment(false), so no second click event is tracked;
                // any later result just removes the dialog.
                if (cashierVm != null) {
                    val count = cashierVm!!.selectedQuantityValue
                    cashierVm!!.setSelectedQuantity(count + 1)
                    // Retry once without the rejected coupon
                    if (cashierVm!!.selectedQuantityValue == 1) {
                        cashierVm!!.resetUsedCoupon(null)
                        submitPayment(false)
                    } else {
                        mActivity.betterRemoveDialog(828)
                    }
                }
            }
        }

        override fun onPayCancel() {
            ToastUtils.show(R.string.yx_payment_cancelled, 1, 0)
            mActivity.betterRemoveDialog(828)
        }
    }

    /**
     * String shown on the recurring checkbox by reloadRecurringLabel, used when Alipay gets
     * checked.
     */
    private val recurringDescRes = R.string.yx_alipay_recurring_description
    /**
     * Resolved from the application context when the fragment is constructed. updateRenewalTips
     * uses it to fill renewal and upgrade strings, either given by resource id or as a pre-fetched
     * format string with extra arguments.
     */
    internal var pluralsFormatter: PluralFormatter =
        ComponentResolver.getFromContext(Evernote.getAppContext(), PluralFormatterProvider::class.java).getFormatter()

    /**
     * True only when the account is PREMIUM, this screen sells PRO, and either the year card is
     * selected or the current SKU is quarterly. When it is false, updatePriceTexts and
     * updateRenewalTips take the creditPlan == 3 branch instead of reading tierData.creditPlan.
     */
    private fun isPremiumToProUpgrade(): Boolean {
        val currentLevel = account.info().getServiceLevel()
        if (currentLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO) {
            if (!yearSkuView!!.isSelected) {
                val data = skuData
                val box = recurringCheckBox
                // If skuData, the checkbox or the year view is missing, or there is no SKU for the
                // combination, the SKU counts as not quarterly, and the method returns false for a
                // monthly selection.
                val quarterlySku = if (data != null && box != null && yearSkuView != null) {
                    data.getServicePeriodSku(box.isChecked, yearSkuView!!.isSelected)?.isQuarterlySku ?: false
                } else {
                    false
                }
                if (!quarterlySku) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Marks the month card selected and the year card unselected; for PREMIUM it also clears both
     * activated flags. It does not redraw prices, so callers follow it with refreshAll, except
     * restoreSelectedPlan inside prepareContent, which refreshSkuSelection follows.
     */
    private fun selectMonthlyPlan() {
        val level = serviceLevel
        if (level == ServiceLevel.PREMIUM) {
            monthSkuView!!.isSelected = true
            monthSkuView!!.isActivated = false
            yearSkuView!!.isSelected = false
            yearSkuView!!.isActivated = false
        } else if (level == ServiceLevel.PLUS) {
            monthSkuView!!.isSelected = true
            yearSkuView!!.isSelected = false
        } else if (level == ServiceLevel.PRO) {
            monthSkuView!!.isSelected = true
            yearSkuView!!.isSelected = false
        }
        // serviceLevel!! throws when the arguments carried no service level. A screen without a
        // level therefore cannot select a plan.
        val pst = when (serviceLevel!!) {
            ServiceLevel.PLUS -> ""
            ServiceLevel.PREMIUM -> ""
            ServiceLevel.PRO -> ""
            else -> ""
        }
        if (!TextUtils.isEmpty(pst)) {
            PaymentTracker.trackCashierEvent(pst, offerCode)
        }
        // Sends the SKU code for the new recurring/year combination to the view model, so its
        // state matches the cards.
        syncSelectedSku()
    }

    /**
     * Reads the radios on every call instead of caching the result, so prices and tips always
     * follow the radio that is checked at that moment.
     */
    private fun currentPaymentWay(): PaymentWay {
        if (wechatRadio!!.isChecked) {
            return PaymentWay.WX_PAY
        }
        if (alipayRadio!!.isChecked) {
            return PaymentWay.ALI_PAY
        }
        return PaymentWay.UNKNOWN
    }

    /**
     * Joins the selected bundle codes with commas for the order request. For example, ["A", "B"]
     * gives "A,B": the loop builds "A,B," and the last comma is deleted. An empty list returns
     * early, because deleteCharAt would otherwise fail on an empty builder.
     */
    private fun selectedPaymentCode(): String {
        if (selectedProductCodes.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (selectedProductCode in selectedProductCodes) {
            builder.append(selectedProductCode)
            builder.append(',')
        }
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    /**
     * Only appends rows to bundleContainer; refreshBundleViews clears the container and
     * selectedProductCodes beforehand. The rows are sorted with ProductComparator, but only when
     * serviceLevel is set; without a level nothing is drawn.
     */
    private fun renderBundleProducts(bundleProducts: BundledProducts) {
        val source = bundleProducts.products
        if (source == null || source.isEmpty()) {
            return
        }
        val level = serviceLevel
        var itemView: View? = null
        val products: List<Product>? = if (!source.isEmpty() && level != null) {
            source.sortedWith(ProductComparator.INSTANCE)
        } else {
            null
        }
        if (products == null || products.isEmpty()) {
            return
        }
        // A single AI product keeps the compact layout without the bundle title
        val singleAiProduct = !source.isEmpty() && source.size == 1 && PaymentUtil.isAiVipProduct(source[0])
        // The single-AI path computes the save percentage only when originalPrice is positive,
        // which guards the division.
        var discount = ""
        if (singleAiProduct) {
            val product = source[0]
            if (product != null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.product_bundle_item_layout_ai, null)
                val rightView = itemView.findViewById<TextView>(R.id.bundle_item_right)
                val originalPrice = product.originalPrice
                val price = product.price
                if (originalPrice > 0.0) {
                    // The save percentage is rounded down. For example, originalPrice 30.0 and
                    // price 12.0 give (18 / 30) * 100 = 60, so "60%"; 100.0 and 66.6 give 33.4,
                    // which floors to "33%".
                    discount = Math.floor((originalPrice - price) / originalPrice * 100.0).toInt().toString() + "%"
                }
                rightView?.text = String.format(mActivity.getString(R.string.payment_bundle_product_ai_desc_save), discount)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // The compact AI row has 5dp side margins and no vertical margins. The container
                // loses its padding and background here, unlike the multi-product path, which adds
                // both.
                params.leftMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 5.0f)
                params.rightMargin = params.leftMargin
                params.bottomMargin = 0
                params.topMargin = 0
                val container = bundleContainer
                if (container != null) {
                    container.setPadding(0, 0, 0, 0)
                    bundleContainer!!.addView(itemView, params)
                    bundleContainer!!.setBackgroundResource(0)
                }
                // The row's "more" icon opens the AI privilege handler for this fragment.
                itemView.findViewById<AppCompatImageView>(R.id.bundle_item_more)
                    .setOnClickListener(AiPrivilegeClickListener(this))
            }
            // The checkbox state and its listener are bound the same way as for the rows of the
            // multi-product path.
            bindBundleProduct(product, itemView!!)
        } else {
            // The multi-product layout gets 7dp vertical padding and the bundle background, and
            // then a title row with the purchasing-agreement text before the product rows.
            if (bundleContainer != null) {
                val padding = CommonUtils.dpToPx(Evernote.getAppContext(), 7.0f)
                bundleContainer!!.setPadding(0, padding, 0, padding)
                bundleContainer!!.setBackgroundResource(R.drawable.payment_product_bundle_bg)
            }
            // The agreement span gets the first product of the unsorted source list, while the
            // rows below follow the sorted list.
            val firstProduct = source[0]
            val titleView = LayoutInflater.from(context).inflate(R.layout.product_bundle_title_layout_new, null)
            bundleContainer!!.addView(titleView)
            val agreementText = titleView.findViewById<TextView>(R.id.bundle_product_agreement)
            val highlight = getString(R.string.product_bundle_agreement_highlight)
            val agreement = getString(R.string.product_bundle_purchasing_agreement)
            val spannableStringBuilder = SpannableStringBuilder(agreement)
            // The span covers the first occurrence of the highlight string inside the agreement
            // string, so that resource must contain the highlight text for the click range to be
            // valid.
            val start = agreement.indexOf(highlight)
            // Without LinkMovementMethod, the clickable span of the agreement text would not
            // receive taps.
            agreementText.movementMethod = LinkMovementMethod.getInstance()
            spannableStringBuilder.setSpan(AgreementClickableSpan(this, firstProduct), start, highlight.length + start, 33)
            spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("")), start, highlight.length + start, 33)
            agreementText.text = spannableStringBuilder
            // Each product gets one of three rows. An AI product gets the AI multi row with its
            // save percentage; a product with extended entries gets one title and one 24dp icon
            // per entry; any other product gets a 54dp row with its promotion name and icon.
            for (product in products) {
                val contentView: View
                if (PaymentUtil.isAiVipProduct(product)) {
                    contentView = LayoutInflater.from(context).inflate(R.layout.product_bundle_item_layout_ai_multi_v2, null)
                    val rightView = contentView.findViewById<TextView>(R.id.bundle_item_right)
                    val originalPrice = product.originalPrice
                    val price = product.price
                    // Unlike the single-AI path, a missing original price shows "0%". For example,
                    // originalPrice 0.0 gives "0%", and 50.0 with price 35.0 gives "30%".
                    val save = if (originalPrice > 0.0) {
                        Math.floor((originalPrice - price) / originalPrice * 100.0).toInt().toString() + "%"
                    } else {
                        "0%"
                    }
                    rightView?.text = String.format(mActivity.getString(R.string.payment_bundle_product_ai_desc_save), save)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.leftMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 12.0f)
                    params.rightMargin = params.leftMargin
                    params.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 5.0f)
                    params.bottomMargin = params.topMargin
                    bundleContainer!!.addView(contentView, params)
                    contentView.findViewById<AppCompatImageView>(R.id.bundle_item_more)
                        .setOnClickListener(AiPrivilegeDialogClickListener(this))
                } else {
                    val extended = product.extended
                    if (extended != null && extended.size > 0) {
                        contentView = LayoutInflater.from(context).inflate(R.layout.product_bundle_item_active_layout, null)
                        val titleLayout = contentView.findViewById<LinearLayout>(R.id.bundle_item_title_layout)
                        val logoLayout = contentView.findViewById<LinearLayout>(R.id.bundle_item_logo_layout)
                        // The outer check has already confirmed that extended is non-null and
                        // non-empty. Each entry adds a title text and an icon view to their own
                        // column layouts, pairing them by position.
                        for (extendedProduct in product.extended) {
                            val titleText = TextView(context)
                            titleText.setTextColor(Color.parseColor(""))
                            titleText.setTextSize(2, 13.0f)
                            titleText.includeFontPadding = false
                            if (!TextUtils.isEmpty(extendedProduct.combinedName)) {
                                titleText.text = Html.fromHtml(extendedProduct.combinedName)
                            }
                            val titleParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            titleParams.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 4.0f)
                            titleParams.bottomMargin = titleParams.topMargin
                            titleLayout.addView(titleText, titleParams)
                            val logoImage = ImageView(context)
                            val size = CommonUtils.dpToPx(Evernote.getAppContext(), 24.0f)
                            val imageParams = LinearLayout.LayoutParams(size, size)
                            imageParams.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 4.0f)
                            imageParams.bottomMargin = imageParams.topMargin
                            // The icon is loaded only for a non-empty URL, but the ImageView is
                            // added either way, so both columns get one view per entry.
                            if (!TextUtils.isEmpty(extendedProduct.combinedIconUrl)) {
                                pictureRequest!!.load(Uri.parse(extendedProduct.combinedIconUrl)).into(logoImage)
                            }
                            logoLayout.addView(logoImage, imageParams)
                        }
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.leftMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 12.0f)
                        params.rightMargin = params.leftMargin
                        params.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 8.0f)
                        params.bottomMargin = params.topMargin
                        bundleContainer!!.addView(contentView, params)
                    } else {
                        contentView = LayoutInflater.from(context).inflate(R.layout.product_bundle_item_layout_new, null)
                        val bundleItemTitle = contentView.findViewById<TextView>(R.id.bundle_item_title)
                        val bundleItemLogo = contentView.findViewById<ImageView>(R.id.bundle_item_logo)
                        bundleItemTitle.text = Html.fromHtml(product.promotionName)
                        pictureRequest!!.load(Uri.parse(product.iconUrl)).into(bundleItemLogo)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            CommonUtils.dpToPx(Evernote.getAppContext(), 54.0f)
                        )
                        params.leftMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 12.0f)
                        params.rightMargin = params.leftMargin
                        params.topMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 5.0f)
                        params.bottomMargin = params.topMargin
                        bundleContainer!!.addView(contentView, params)
                    }
                }
                // Every row, whatever its layout, restores its checkbox state and adds its code to
                // selectedProductCodes when checked.
                bindBundleProduct(product, contentView)
            }
        }
        // refreshBundleViews hides the container first. It becomes visible only here, after at
        // least one row was added, so an exception thrown earlier leaves it hidden.
        if (bundleContainer!!.visibility != View.VISIBLE) {
            bundleContainer!!.visibility = View.VISIBLE
        }
    }

    /**
     * Works in two passes over the same SKU. The first sets the final order price and runs
     * updateRenewalTips; the second fills finalExplainView with the breakdown behind that price.
     * Both passes quietly skip work when skuData, the checkbox or the year view is missing.
     */
    private fun updatePriceTexts() {
        val paymentWay = currentPaymentWay()
        val priceView = finalOrderView
        val data = skuData
        if (data != null) {
            val box = recurringCheckBox
            if (box != null && yearSkuView != null) {
                val servicePeriodSku = data.getServicePeriodSku(box.isChecked, yearSkuView!!.isSelected)
                if (servicePeriodSku != null) {
                    val realPrice = servicePeriodSku.realPrice
                    val incentive = servicePeriodSku.incentive
                    if (incentive != null) {
                        val isIncentiveTypeBonus =
                            incentive.isIncentiveTypeBonus(incentive.findIncentiveModelByPaymentWay(paymentWay))
                        // No per-year/per-month suffix when the price covers a bonus or multi-period term
                        var isPriceWithBonusPeriod = hasProUpgradeCredit() || isIncentiveTypeBonus
                        // A recurring multi-year SKU and a quarterly SKU also drop the per-year or
                        // per-month suffix, just like a price that includes credit or a bonus
                        // period.
                        if (isRecurringChecked() && servicePeriodSku.isMultiYearSku) {
                            isPriceWithBonusPeriod = true
                        }
                        if (servicePeriodSku.isQuarterlySku) {
                            isPriceWithBonusPeriod = true
                        }
                        // A SKU without realPrice hides the order line. updateRenewalTips then
                        // sees finalOrderView as GONE and shows noPayTipView instead of the pay
                        // layout.
                        if (realPrice != null) {
                            priceView!!.visibility = View.VISIBLE
                            val decimalFormat = DecimalFormat("0.00")
                            // The price for the payment way is divided by 100, the coupon amount
                            // is subtracted, and the result is clamped at 0. For example, 19800
                            // with a 30.00 coupon gives 198.00 - 30.00 = 168.00; a coupon larger
                            // than the price shows 0.00.
                            val payPrice = Math.max(
                                realPrice.getPriceByPaymentWay(paymentWay) * 1.0f / 100.0f - getCouponAmount(cashierVm),
                                0.0f
                            )
                            // The suffix depends only on the year card, so a monthly SKU with no
                            // bonus ends in the per-month suffix, and a yearly SKU in the per-year
                            // suffix.
                            val priceDesc = if (isPriceWithBonusPeriod) "" else getString(
                                if (yearSkuView!!.isSelected) R.string.suffix_per_year else R.string.suffix_per_month
                            )
                            // The text of the selected bundle products' prices is appended to the
                            // main price, so the line covers the plan plus every checked bundle.
                            priceView.text = "" + decimalFormat.format(payPrice) + priceDesc +
                                    skuData!!.getSelectedBundleProductsPriceDesc(
                                        isRecurringChecked(),
                                        currentPaymentWay(),
                                        yearSkuView!!.isSelected,
                                        selectedProductCodes
                                    )
                            // The coupon line is filled by the shared coupon helper from the view
                            // model's used coupon.
                            bindDiscountText(mActivity, cashierVm, finalCouponView)
                            // When PaymentUtil decides that the payment hint applies for this
                            // payment way and total, the whole recurring layout is hidden.
                            val hideRecurring = PaymentUtil.shouldShowPaymentHint(currentPaymentWay(), totalPrice())
                            val layout = recurringLayout
                            layout?.visibility = if (hideRecurring) View.GONE else View.VISIBLE
                            // The renewal tips are rebuilt here, and again at the end of
                            // refreshSkuSelection, so they always reflect the price just written.
                            updateRenewalTips()
                        } else {
                            priceView!!.visibility = View.GONE
                        }
                    }
                }
            }
        }

        // The explanation is shown only for a year SKU or a quarterly SKU, and is hidden for a
        // plain monthly one.
        val payChannel = currentPaymentWay()
        if (skuData != null) {
            val yearView = yearSkuView
            if (yearView != null && recurringCheckBox != null) {
                val selected = yearView.isSelected
                val servicePeriodSku = skuData!!.getServicePeriodSku(recurringCheckBox!!.isChecked, selected)
                if (servicePeriodSku == null) {
                    finalExplainView!!.visibility = View.GONE
                } else {
                    val quarterlySku = servicePeriodSku.isQuarterlySku
                    if (!selected && !quarterlySku) {
                        finalExplainView!!.visibility = View.GONE
                    } else {
                        val incentive = servicePeriodSku.incentive
                        val discountedValueText: String? =
                            if (incentive != null) incentive.getDiscountedValue(payChannel) else ""
                        val price = servicePeriodSku.price
                        val model = incentive?.findIncentiveModelByPaymentWay(payChannel)
                        var discountedPriceAsMonthly: String? =
                            if (model != null) model.discountedPriceAsMonthly else ""
                        val priceAsMonthlyAmount = servicePeriodSku.priceAsMonthlyAmount
                        // tierData.creditPlan is consulted only for a Premium-to-Pro upgrade;
                        // every other case follows the creditPlan == 3 branch. Branch 3 shows a
                        // monthly breakdown, 2 a discount percentage, and 1 a days-left
                        // explanation.
                        val creditPlan = if (isPremiumToProUpgrade()) tierData!!.creditPlan else 3
                        if (creditPlan != 1) {
                            if (creditPlan != 2) {
                                if (creditPlan == 3) {
                                    // When the incentive gives no discounted monthly price, the
                                    // SKU's own monthly amount is used. If both are empty, the
                                    // explanation view is left as it was.
                                    if (TextUtils.isEmpty(discountedPriceAsMonthly)) {
                                        discountedPriceAsMonthly = priceAsMonthlyAmount
                                    }
                                    if (!TextUtils.isEmpty(discountedPriceAsMonthly)) {
                                        finalExplainView!!.visibility = View.VISIBLE
                                        var bonusPeriodDesc: String? = ""
                                        if (incentive != null) {
                                            bonusPeriodDesc = incentive.getBonusPeriodDesc(payChannel)
                                        }
                                        var monthCountDesc = getString(R.string.yx_payment_twelve_month)
                                        // The month count comes from the bonus period description
                                        // when there is one. Otherwise a year or quarterly SKU
                                        // with an incentive model uses getMonthCountForYearSku,
                                        // and anything else falls back to the twelve-month string.
                                        if (TextUtils.isEmpty(bonusPeriodDesc) && model != null &&
                                            (servicePeriodSku.isYearSku || quarterlySku)
                                        ) {
                                            val monthCount = servicePeriodSku.getMonthCountForYearSku(model)
                                            monthCountDesc = Evernote.getAppContext()
                                                .getString(R.string.yx_payment_month_period, monthCount)
                                        }
                                        // The breakdown is the monthly price times the period, for
                                        // example "16.50 * 12 months". A non-empty credit amount
                                        // from skuData is appended after " - ".
                                        var explainText = discountedPriceAsMonthly + " * " +
                                                (if (TextUtils.isEmpty(bonusPeriodDesc)) monthCountDesc else bonusPeriodDesc)
                                        val creditAmount = skuData!!.getCreditAmount(
                                            yearSkuView!!.isSelected,
                                            isRecurringChecked(),
                                            currentPaymentWay()
                                        )
                                        if (!TextUtils.isEmpty(creditAmount)) {
                                            explainText = explainText + " - " + creditAmount
                                        }
                                        val couponPresent = cashierVm?.usedCoupon?.value?.couponPresent ?: 0
                                        val couponAmount: Float
                                        // Same conversion as totalPrice: couponPresent is divided
                                        // by 100, and a missing or non-positive coupon counts as
                                        // 0. For example, 1500 gives 15.00, which is appended with
                                        // two decimals.
                                        if (couponPresent <= 0) {
                                            couponAmount = 0.0f
                                        } else {
                                            couponAmount = couponPresent / 100.0f
                                            if (LogDispatcher.isLoggable(6, null)) {
                                                LogDispatcher.log(6, null, null, "getCouponAmountWithYuan value=$couponAmount")
                                            }
                                        }
                                        if (couponAmount > 0.0f) {
                                            val decimalFormat = DecimalFormat("0.00")
                                            explainText = explainText + ("" + decimalFormat.format(couponAmount))
                                        }
                                        // Descriptions of the selected bundle products end the
                                        // explanation, matching the bundle part of the price line.
                                        val fullText = explainText + skuData!!.getSelectedBundleProductsDesc(
                                            isRecurringChecked(),
                                            currentPaymentWay(),
                                            yearSkuView!!.isSelected,
                                            selectedProductCodes
                                        )
                                        finalExplainView!!.text = fullText
                                    }
                                }
                            } else if (!TextUtils.isEmpty(discountedValueText)) {
                                // A discount text that cannot be parsed as a float ends
                                // updatePriceTexts at once, and the explanation view keeps its
                                // previous state.
                                val discountedValue: Float = try {
                                    discountedValueText!!.toFloat()
                                } catch (e: NumberFormatException) {
                                    return
                                }
                                // Only values strictly between 0 and 10 are shown, as a percentage
                                // of the price. For example, "8.5" becomes 85 and shows "(price *
                                // 85%)". BigDecimal is built from the float's string and trailing
                                // zeros are stripped, so "85.0" prints as "85".
                                if (0.0f < discountedValue && discountedValue < 10.0f) {
                                    val decimal = BigDecimal((discountedValue * 10.0f).toString()).stripTrailingZeros()
                                    finalExplainView!!.text = "(" + price + " * " + decimal.toPlainString() + "%)"
                                    finalExplainView!!.visibility = View.VISIBLE
                                } else {
                                    finalExplainView!!.visibility = View.GONE
                                }
                            } else {
                                finalExplainView!!.visibility = View.GONE
                            }
                        } else {
                            finalExplainView!!.setTextColor(Color.parseColor(""))
                            // This branch starts from the days-left explanation of tierData. When
                            // the discount value is below 10, it appends the same percentage as
                            // the branch above, for example 9 → " * 90%".
                            var promotionDesc = getString(R.string.yx_payment_final_price_explanation, tierData!!.daysLeft)
                            if (!TextUtils.isEmpty(discountedValueText) && discountedValueText!!.toFloat() < 10.0f) {
                                val decimal = BigDecimal((discountedValueText.toFloat() * 10.0f).toString())
                                    .stripTrailingZeros()
                                promotionDesc = promotionDesc + " * " + decimal.toPlainString() + "%"
                            }
                            finalExplainView!!.text = promotionDesc
                            finalExplainView!!.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * The order matters. Bundle views are rebuilt first, which refills selectedProductCodes, so
     * refreshSkuSelection prices and describes the current bundles. The confirm button comes last
     * because it uses totalPrice, which includes the bundles.
     */
    private fun refreshAll() {
        refreshBundleViews()
        refreshSkuSelection()
        updateOfferMonthCounts()
        updateConfirmButtonState()
    }

    /**
     * Builds the renewal or upgrade tip for the current SKU and payment way. It then chooses
     * between the pay layout with the agreement text and the no-payment tip.
     */
    private fun updateRenewalTips() {
        // For WeChat totals above PaymentUtil's threshold, only the no-recurring tip is built, and
        // the method returns without touching the layouts.
        if (PaymentUtil.isWxPayAboveThreshold(currentPaymentWay(), totalPrice())) {
            val tipView = finalTipView
            tipView?.text = PaymentUtil.buildPaymentTip(
                mActivity,
                getString(R.string.yx_payment_no_recurring_description),
                isRecurringChecked()
            )
        } else {
            // Highlight mark passed to the v2 renewal strings, which also take the discount value.
            val highlightMark = getString(R.string.yx_payment_renewal_price_tips_mark_red_1)
            val data = tierData
            var tip: String? = ""
            val renewalWithDiscount: Boolean
            val finalText: String?
            val quarterlySku: Boolean
            val renewalAmount: String?
            val discountedValue: String?
            if (data != null) {
                // With no SKU (or no incentive data, below) for the current combination, the
                // method returns before it changes any layout visibility or button text.
                val servicePeriodSku = skuData!!.getServicePeriodSku(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected)
                    ?: return
                quarterlySku = servicePeriodSku.isQuarterlySku
                renewalWithDiscount = servicePeriodSku.renewalWithDiscount
                // The renewal reminder is added to the tip only when PaymentUtil reports all
                // payment channels as open.
                val renewalReminder = if (PaymentUtil.isAllChannelPaymentOpen()) {
                    getString(R.string.yx_payment_renewal_x)
                } else {
                    ""
                }
                val paymentWayName = resources.getString(
                    if (currentPaymentWay() == PaymentWay.WX_PAY) R.string.yx_wechat_payment_way
                    else R.string.yx_alipay_payment_way
                )
                renewalAmount = skuData!!.getServicePeriodSku(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected)
                    .renewalAmount
                val incentiveData = skuData!!.getIncentiveData(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected)
                    ?: return
                val model = incentiveData.findIncentiveModelByPaymentWay(currentPaymentWay())
                val isIncentiveTypeBonus = incentiveData.isIncentiveTypeBonus(model)
                // A Chinese locale shows the incentive's discountedValue, and other locales show
                // its percentSaved. Without an incentive model the value is empty.
                discountedValue = if (model != null) {
                    (if (LocaleUtil.isChineseLocale(resources.configuration.locale)) model.discountedValue
                    else model.percentSaved) ?: ""
                } else {
                    ""
                }
                // The renewal date comes from skuData for this SKU and payment way and is
                // formatted with the app resources.
                var renewalDate = PaymentUtil.formatRenewalDate(
                    skuData!!.getProperRenewalDate(servicePeriodSku, currentPaymentWay()),
                    resources
                )
                // For a bonus incentive, the date is wrapped in a font tag. The tag takes effect
                // only where the finished text goes through Html.fromHtml.
                if (isIncentiveTypeBonus) {
                    renewalDate = "<font color='#2DBE60'>" + renewalDate + "</font>"
                }
                // The v2 descriptions are used when the renewal keeps its discount. Their format
                // calls pass the format string plus the highlight mark and the discount value; the
                // plain versions pass only the resource id, the amount, the date, the way and the
                // reminder.
                val yearlyDescRes = if (renewalWithDiscount) {
                    R.string.yx_payment_recurring_yearly_description_v2
                } else {
                    R.string.yx_payment_recurring_yearly_description
                }
                var descRes = if (renewalWithDiscount) {
                    R.string.yx_payment_recurring_monthly_description_v2
                } else {
                    R.string.yx_payment_recurring_monthly_description
                }
                // As in updatePriceTexts, creditPlan comes from tierData only for a Premium-to-Pro
                // upgrade; otherwise branch 3 applies. Each branch builds a leading sentence, then
                // appends a recurring description or the no-recurring text.
                val creditPlan = if (isPremiumToProUpgrade()) tierData!!.creditPlan else 3
                if (creditPlan != 1) {
                    if (creditPlan != 2) {
                        if (creditPlan == 3) {
                            val creditAmount = servicePeriodSku.creditAmount
                            // The credit is read for the payment way of the checked radio (WeChat
                            // or not). It is empty when the SKU has no credit for that way.
                            val credit = if (creditAmount != null && creditAmount.isCredited(wechatRadio!!.isChecked)) {
                                servicePeriodSku.creditAmount.getCreadit(wechatRadio!!.isChecked)
                            } else {
                                ""
                            }
                            // Without credit, a recurring order gets the yearly or monthly
                            // description; each falls back to its no-discount wording when skuData
                            // reports the recurring SKU as not discounted for this way. A one-time
                            // order gets only the no-recurring text.
                            if (TextUtils.isEmpty(credit)) {
                                if (recurringCheckBox!!.isChecked) {
                                    if (yearSkuView!!.isSelected) {
                                        descRes = if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                                recurringCheckBox!!.isChecked, true, currentPaymentWay()
                                            )
                                        ) {
                                            yearlyDescRes
                                        } else {
                                            R.string.yx_payment_recurring_yearly_nodiscount_description
                                        }
                                    } else if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                            recurringCheckBox!!.isChecked, false, currentPaymentWay()
                                        )
                                    ) {
                                        descRes = R.string.yx_payment_recurring_monthly_nodiscount_description
                                    }
                                    // Both format calls pass empty strings between the real
                                    // arguments, so the order of the values must match the
                                    // placeholders of the resource strings.
                                    tip = if (renewalWithDiscount) {
                                        "" + pluralsFormatter.format(
                                            getString(descRes), "", highlightMark, "", discountedValue, "",
                                            renewalAmount, "", renewalDate, "", paymentWayName, "", renewalReminder
                                        )
                                    } else {
                                        "" + pluralsFormatter.format(
                                            descRes, "", renewalAmount, "", renewalDate, "", paymentWayName, "",
                                            renewalReminder
                                        )
                                    }
                                } else {
                                    tip = getString(R.string.yx_payment_no_recurring_description)
                                }
                            } else {
                                // With credit, the price of the current combination decides the
                                // wording. A missing price or a price above 0 uses the "pay"
                                // upgrade sentence; a price of 0 or less uses the "no pay" one.
                                // Both are filled with days left, the credit and the two level
                                // names.
                                val realPrice = if (yearSkuView!!.isSelected) {
                                    if (recurringCheckBox!!.isChecked) {
                                        skuData!!.recurringYearSkuRealPrice
                                    } else {
                                        skuData!!.oneTimeYearSkuRealPrice
                                    }
                                } else if (recurringCheckBox!!.isChecked) {
                                    skuData!!.recurringMonthSkuRealPrice
                                } else {
                                    skuData!!.oneTimeMonthSkuRealPrice
                                }
                                tip = if (realPrice == null || realPrice.getPriceByPaymentWay(currentPaymentWay()) > 0) {
                                    pluralsFormatter.format(
                                        R.string.yx_payment_upgrade_with_credit_pay_description, "",
                                        tierData!!.daysLeft.toString(), "", credit, "",
                                        levelName(account.info().getServiceLevel()), "", levelName(serviceLevel)
                                    )
                                } else {
                                    pluralsFormatter.format(
                                        R.string.yx_payment_upgrade_with_credit_no_pay_description, "",
                                        tierData!!.daysLeft.toString(), "", credit, "",
                                        levelName(account.info().getServiceLevel()), "", levelName(serviceLevel)
                                    )
                                }
                                // For a recurring order, the upgrade renewal description is
                                // appended to the upgrade sentence. The yearly description falls
                                // back to no-discount wording; the monthly one uses the discounted
                                // or the no-discount version.
                                if (recurringCheckBox!!.isChecked) {
                                    var upgradeDescRes = if (renewalWithDiscount) {
                                        R.string.yx_payment_upgrade_with_credit_pay_yearly_description_v2
                                    } else {
                                        R.string.yx_payment_upgrade_with_credit_pay_yearly_description
                                    }
                                    val upgradeMonthlyDescRes = if (renewalWithDiscount) {
                                        R.string.yx_payment_upgrade_with_credit_pay_monthly_description_v2
                                    } else {
                                        R.string.yx_payment_upgrade_with_credit_pay_monthly_description
                                    }
                                    if (yearSkuView!!.isSelected) {
                                        if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                                recurringCheckBox!!.isChecked, true, currentPaymentWay()
                                            )
                                        ) {
                                            upgradeDescRes =
                                                R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                                        }
                                    } else if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                            recurringCheckBox!!.isChecked, false, currentPaymentWay()
                                        )
                                    ) {
                                        upgradeDescRes = upgradeMonthlyDescRes
                                    } else {
                                        upgradeDescRes =
                                            R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description
                                    }
                                    tip = tip + if (renewalWithDiscount) {
                                        pluralsFormatter.format(
                                            getString(upgradeDescRes), "", highlightMark, "", discountedValue, "",
                                            renewalAmount, "", renewalDate, "", paymentWayName, "", renewalReminder
                                        )
                                    } else {
                                        pluralsFormatter.format(
                                            upgradeDescRes, "", renewalAmount, "", renewalDate, "", paymentWayName,
                                            "", renewalReminder
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // The upgrade sentence is added only when the account's current level
                        // differs from the level this screen sells, so buying the same level
                        // starts from an empty tip.
                        if (account.info().getServiceLevel() != serviceLevel) {
                            tip = pluralsFormatter.format(
                                R.string.yx_payment_upgrade_with_credit_no_pay_description_new, "",
                                levelName(account.info().getServiceLevel()), "", tierData!!.daysLeft.toString(), "",
                                levelName(serviceLevel)
                            )
                        }
                        // This branch and the creditPlan == 1 branch below append the same
                        // recurring or no-recurring descriptions as the no-credit case of branch
                        // 3.
                        if (recurringCheckBox!!.isChecked) {
                            if (yearSkuView!!.isSelected) {
                                descRes = if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                        recurringCheckBox!!.isChecked, true, currentPaymentWay()
                                    )
                                ) {
                                    yearlyDescRes
                                } else {
                                    R.string.yx_payment_recurring_yearly_nodiscount_description
                                }
                            } else if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                    recurringCheckBox!!.isChecked, false, currentPaymentWay()
                                )
                            ) {
                                descRes = R.string.yx_payment_recurring_monthly_nodiscount_description
                            }
                            tip = if (renewalWithDiscount) {
                                tip + pluralsFormatter.format(
                                    getString(descRes), "", highlightMark, "", discountedValue, "", renewalAmount,
                                    "", renewalDate, "", paymentWayName, "", renewalReminder
                                )
                            } else {
                                tip + pluralsFormatter.format(
                                    descRes, "", renewalAmount, "", renewalDate, "", paymentWayName, "",
                                    renewalReminder
                                )
                            }
                        } else {
                            tip = tip + getString(R.string.yx_payment_no_recurring_description)
                        }
                    }
                } else {
                    finalTipView!!.setTextColor(Color.parseColor(""))
                    noPayTipView!!.setTextColor(Color.parseColor(""))
                    // In this branch the upgrade sentence uses the "pay" wording; branch 2 above
                    // uses the "no pay" wording.
                    if (account.info().getServiceLevel() != serviceLevel) {
                        tip = pluralsFormatter.format(
                            R.string.yx_payment_upgrade_with_credit_pay_description_new, "",
                            levelName(account.info().getServiceLevel()), "", tierData!!.daysLeft.toString(), "",
                            levelName(serviceLevel)
                        )
                    }
                    if (recurringCheckBox!!.isChecked) {
                        if (yearSkuView!!.isSelected) {
                            descRes = if (skuData!!.isRecurringServicePeriodSkuDiscount(
                                    recurringCheckBox!!.isChecked, true, currentPaymentWay()
                                )
                            ) {
                                yearlyDescRes
                            } else {
                                R.string.yx_payment_recurring_yearly_nodiscount_description
                            }
                        } else if (!skuData!!.isRecurringServicePeriodSkuDiscount(
                                recurringCheckBox!!.isChecked, false, currentPaymentWay()
                            )
                        ) {
                            descRes = R.string.yx_payment_recurring_monthly_nodiscount_description
                        }
                        tip = if (renewalWithDiscount) {
                            tip + pluralsFormatter.format(
                                getString(descRes), "", highlightMark, "", discountedValue, "", renewalAmount, "",
                                renewalDate, "", paymentWayName, "", renewalReminder
                            )
                        } else {
                            tip + pluralsFormatter.format(
                                descRes, "", renewalAmount, "", renewalDate, "", paymentWayName, "", renewalReminder
                            )
                        }
                    } else {
                        tip = tip + getString(R.string.yx_payment_no_recurring_description)
                    }
                }
                // Quarterly SKUs reuse the monthly wording with the period word swapped
                finalText = if (tip != null && quarterlySku) {
                    tip.replace(
                        getString(R.string.yx_payment_renewal_price_tips_month),
                        getString(R.string.yx_payment_renewal_price_tips_quarter)
                    )
                } else {
                    tip
                }
            } else {
                renewalWithDiscount = false
                finalText = ""
                discountedValue = ""
                renewalAmount = ""
                quarterlySku = false
            }
            // A visible order line with text means there is something to pay: the pay layout shows
            // the tip built into agreement or renewal-price text. Otherwise the no-payment tip
            // shows the raw tip as HTML, and the button switches to its no-payment label.
            if (finalOrderView!!.visibility != View.GONE && !TextUtils.isEmpty(finalOrderView!!.text)) {
                needPayLayout!!.visibility = View.VISIBLE
                noPayTipView!!.visibility = View.GONE
                // A discounted renewal builds the tip with the discount value, the renewal amount
                // and the period flags; any other tip is parsed as HTML and wrapped as agreement
                // text.
                val builder = if (renewalWithDiscount) {
                    PaymentUtil.buildRenewalPriceTips(
                        mActivity, finalText, discountedValue, renewalAmount, yearSkuView!!.isSelected,
                        isRecurringChecked(), quarterlySku
                    )
                } else {
                    PaymentUtil.buildAgreementText(mActivity, Html.fromHtml(finalText), isRecurringChecked())
                }
                // && binds tighter than ||. The agreement link is appended when the agreement view
                // is gone while WeChat is checked, or when the whole tip equals the no-recurring
                // string.
                if (agreementView!!.visibility == View.GONE && wechatRadio!!.isChecked ||
                    builder.toString() == context!!.getString(R.string.yx_payment_no_recurring_description)
                ) {
                    PaymentUtil.appendAgreementLink(requireActivity(), builder, true)
                }
                finalTipView!!.text = builder
                payButton!!.setText(R.string.yx_confirm_payment)
                updateConfirmButtonState()
            } else {
                needPayLayout!!.visibility = View.GONE
                noPayTipView!!.visibility = View.VISIBLE
                noPayTipView!!.text = Html.fromHtml(finalText)
                payButton!!.setText(R.string.yx_confirm_no_payment)
            }
        }
    }

    /**
     * The text of the view ends up as the SKU's discount price for the payment way, taken from
     * skuData for the current recurring flag and the given year flag. When skuData or that SKU is
     * missing, the view is cleared.
     */
    private fun bindMonthlyPrice(
        model: IncentiveListModel?,
        price: String?,
        paymentWay: PaymentWay,
        view: TextView,
        isYear: Boolean
    ) {
        // For the year card of a Pro upgrade with credit, the incentive's discounted monthly price
        // is skipped.
        val withCredit = isYear && hasProUpgradeCredit()
        var discountedPrice: String? = null
        if (model != null && !withCredit) {
            discountedPrice = model.getDiscountedPriceAsMonthly(model.findIncentiveModelByPaymentWay(paymentWay))
            if (!TextUtils.isEmpty(discountedPrice)) {
                view.text = discountedPrice + getString(R.string.suffix_per_month)
            } else {
                view.text = ""
            }
        }
        if (!TextUtils.isEmpty(price) && TextUtils.isEmpty(discountedPrice)) {
            view.text = price + getString(R.string.suffix_per_month)
        }
        val data = skuData
        if (data != null) {
            val servicePeriodSku = data.getServicePeriodSku(isRecurringChecked(), isYear)
            if (servicePeriodSku != null) {
                view.text = servicePeriodSku.getSkuDiscountPrice(paymentWay)
                return
            }
        }
        view.text = ""
    }

    /**
     * Hides the label when there is no incentive model or the promotion name for this payment way
     * is empty.
     */
    private fun bindPromotionName(model: IncentiveListModel?, paymentWay: PaymentWay, view: TextView) {
        if (model != null) {
            val promotionName = model.getPromotionName(paymentWay)
            if (!TextUtils.isEmpty(promotionName)) {
                view.visibility = View.VISIBLE
                view.text = promotionName
            } else {
                view.visibility = View.GONE
            }
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Before the first setPaymentMethodFor, it always returns false. TextUtils.equals treats two
     * nulls as equal, so two missing codes in a row do not count as a change.
     */
    private fun isSkuChanged(currentSkuCode: String?): Boolean {
        return initialized && !TextUtils.equals(previousSkuCode, currentSkuCode)
    }

    /**
     * Toggles the discount info on both the adapter and yearDiscountView; showing it also clears
     * the view's text. Any exception is logged and not rethrown.
     */
    private fun setDiscountInfoVisible(visible: Boolean) {
        try {
            val adapter = skuAdapter
            adapter?.setDiscountInfoVisible(visible)
            val view = yearDiscountView
            if (view != null) {
                if (visible) {
                    view.visibility = View.VISIBLE
                    yearDiscountView!!.text = ""
                } else {
                    view.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            LOGGER.error("toggleCxtDiscountInfo error!", e)
        }
    }

    /**
     * Restores a row's checkbox from productSelection when the user toggled that product before,
     * and from product.selected otherwise. Each checked product is added to selectedProductCodes
     * as the row is bound.
     */
    private fun bindBundleProduct(product: Product, contentView: View) {
        val checkBox = contentView.findViewById<CheckBox>(R.id.bundle_item_check_box)
        // A key mapped to null counts as unchecked.
        if (productSelection.containsKey(product.productCode)) {
            val selected = productSelection[product.productCode]
            if (selected == null) {
                checkBox.isChecked = false
                updateBundleInfoVisibility(product, false)
            } else {
                checkBox.isChecked = selected
                updateBundleInfoVisibility(product, selected)
                if (selected) {
                    selectedProductCodes.add(product.productCode)
                }
            }
        } else {
            if (product.selected) {
                selectedProductCodes.add(product.productCode)
            }
            checkBox.isChecked = product.selected
            updateBundleInfoVisibility(product, product.selected)
        }
        // A tap anywhere on the row goes to the checkbox through ActionClickListener.
        contentView.setOnClickListener(ActionClickListener(checkBox, 1))
        // The listener is installed after the initial isChecked was set, so restoring the state
        // does not record a toggle or trigger a refresh.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            productSelection[product.productCode] = isChecked
            if (isChecked) {
                // The contains check keeps a code from being added twice when the same product is
                // checked again.
                if (!selectedProductCodes.contains(product.productCode)) {
                    selectedProductCodes.add(product.productCode)
                }
            } else {
                selectedProductCodes.remove(product.productCode)
            }
            // A toggle refreshes prices and tips through refreshSkuSelection. It does not rebuild
            // the bundle rows, so the row that was tapped stays in place.
            refreshSkuSelection()
            updateBundleInfoVisibility(product, isChecked)
        }
    }

    private fun updateBundleInfoVisibility(product: Product, visible: Boolean) {
        // Only the offer code "CaixintongActivity" can show the discount info, and only for a
        // checked product with extended entries. Every other offer hides it.
        val isCaixin = "CaixintongActivity" == offerCode
        var show = false
        if (isCaixin) {
            if (visible) {
                val extended = product.extended
                if (extended != null && extended.size > 0) {
                    show = true
                }
            }
            setDiscountInfoVisible(show)
        } else {
            setDiscountInfoVisible(false)
        }
    }

    /**
     * PaymentUtil gets the total from totalPrice, so the button state includes the coupon and the
     * checked bundles.
     */
    private fun updateConfirmButtonState() {
        PaymentUtil.updateConfirmButton(
            mActivity,
            skuData,
            recurringLayout,
            payButton,
            currentPaymentWay(),
            totalPrice()
        )
    }

    /**
     * Applies the payment-method policy of the given SKU code: which radios are visible and which
     * one is checked. It then records the code as previousSkuCode. It does nothing when the
     * resolver or a radio is missing.
     */
    private fun setPaymentMethodFor(selectedSkuCode: String?, forceDefault: Boolean) {
        val resolver = paymentResolver
        if (resolver != null && alipayRadio != null && wechatRadio != null) {
            // The policy is looked up by SKU code, so different SKUs can show different payment
            // ways.
            val policy = resolver.resolve(selectedSkuCode)
            val current = currentPaymentWay()
            // The current choice is kept only when a policy was applied before and the caller does
            // not force the default. Callers pass isSkuChanged as forceDefault: moving to another
            // SKU applies that SKU's default, while staying on the same SKU keeps the user's
            // radio.
            val selected = policy.resolvePayment(current, initialized && !forceDefault)
            LOGGER.info(
                "[PaymentMethodCloudControl] apply policy cashier=" + javaClass.simpleName + "" + selectedSkuCode +
                        " previousSku=" + previousSkuCode + " initialized=" + initialized +
                        " forceDefault=" + forceDefault + " current=" + current +
                        " showAliPay=" + policy.showAliPay + " showWeChat=" + policy.showWeChatPay +
                        " default=" + policy.defaultPayment + " selected=" + selected,
                null
            )
            // Programmatic changes must not trigger the radio listeners
            suppressListener = true
            // The finally block resets the flag even if changing a view throws, so the radio
            // listeners do not stay muted.
            try {
                alipayRadio!!.visibility = if (policy.showAliPay) View.VISIBLE else View.GONE
                wechatRadio!!.visibility = if (policy.showWeChatPay) View.VISIBLE else View.GONE
                // Any result other than WX_PAY, UNKNOWN included, checks Alipay.
                if (selected == PaymentWay.WX_PAY) {
                    wechatRadio!!.isChecked = true
                } else {
                    alipayRadio!!.isChecked = true
                }
            } finally {
                suppressListener = false
            }
            // Updating these after the radios changed makes the next isSkuChanged compare against
            // this SKU.
            initialized = true
            previousSkuCode = selectedSkuCode
            val adapter = skuAdapter
            // The adapter receives the chosen way, so list prices follow the radio.
            adapter?.paymentWay = selected
        }
    }

    /**
     * Places the order for the selected combination through one of four PaymentManager calls:
     * WeChat or Alipay, each recurring or one-time. The coupon code, the joined bundle codes and
     * paymentCallback are passed along.
     */
    private fun submitPayment(needTrackEvent: Boolean) {
        // The counter starts again from 0, so a fresh submit, including the coupon retry, gets its
        // own onPayStart allowance.
        payRetryCount = 0
        val message = "[PaymentMethodCloudControl] submit payment cashier=" + javaClass.simpleName + "" +
                selectedSkuCode() + " serviceLevel=" + serviceLevel + " payment=" + currentPaymentWay() +
                " recurring=" + isRecurringChecked() + " needTrackEvent=" + needTrackEvent
        var couponCode: String? = null
        LOGGER.info(message, null)
        // Dialog 828 stays up until paymentCallback removes it.
        mActivity.betterShowDialog(828)
        val vm = cashierVm
        val usedCoupon = vm?.usedCoupon?.value
        // With no used coupon, couponCode stays null and couponPresent counts as 0.
        if (usedCoupon != null) {
            val coupon = vm!!.usedCoupon.value
            if (coupon != null) {
                couponCode = coupon.couponCode
            }
        }
        val couponPresent = cashierVm?.usedCoupon?.value?.couponPresent ?: 0
        if (wechatRadio!!.isChecked) {
            if (recurringCheckBox!!.isChecked) {
                // Only the recurring WeChat order computes the amount to pay: the SKU's real price
                // minus couponPresent, clamped at 0. For example, 1000 with a 1500 coupon gives
                // -500, then 0, so the boolean argument is true; a price of 1000 with no coupon
                // gives false.
                val remaining = skuData!!.getSkuRealPrice(
                    recurringCheckBox!!.isChecked,
                    yearSkuView!!.isSelected,
                    currentPaymentWay()
                ) - couponPresent
                val payAmount = if (remaining < 0) 0 else remaining
                PaymentManager.getInstance(account.info()).payWeChatOrder(
                    mActivity,
                    skuData!!.getSkuCode(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected),
                    selectedPaymentCode(),
                    payAmount == 0,
                    couponCode,
                    paymentCallback
                )
            } else {
                // The other three order calls always pass true in that position.
                PaymentManager.getInstance(account.info()).placeWeChatOrder(
                    mActivity,
                    skuData!!.getSkuCode(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected),
                    selectedPaymentCode(),
                    true,
                    couponCode,
                    paymentCallback
                )
            }
        } else if (recurringCheckBox!!.isChecked) {
            PaymentManager.getInstance(account.info()).placeOrderWithAlipay(
                mActivity,
                skuData!!.getSkuCode(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected),
                selectedPaymentCode(),
                true,
                couponCode,
                paymentCallback
            )
        } else {
            PaymentManager.getInstance(account.info()).placeAlipayOrder(
                mActivity,
                skuData!!.getSkuCode(recurringCheckBox!!.isChecked, yearSkuView!!.isSelected),
                selectedPaymentCode(),
                true,
                couponCode,
                paymentCallback
            )
        }
        // The click event is tracked per service level only for user-started payments. The
        // invalid-coupon retry passes false.
        if (needTrackEvent) {
            val level = serviceLevel
            if (level == ServiceLevel.PLUS) {
                PaymentTracker.trackCashierEvent("click_pay_plus", offerCode)
            } else if (level == ServiceLevel.PREMIUM) {
                PaymentTracker.trackCashierEvent("click_pay_premium", offerCode)
            } else if (level == ServiceLevel.PRO) {
                PaymentTracker.trackCashierEvent("click_pay_professional", offerCode)
            }
        }
    }

    /**
     * When the SKU list is visible, the list adapter's selected SKU wins. Otherwise the code is
     * taken from skuData for the current recurring and year state. It returns null when neither
     * source is available.
     */
    private fun selectedSkuCode(): String? {
        val recyclerView = skuRecyclerView
        if (recyclerView != null && recyclerView.visibility == View.VISIBLE) {
            val adapter = skuAdapter
            if (adapter != null) {
                val data = adapter.getSelectedSku()
                if (data != null) {
                    return data.skuCode
                }
            }
        }
        val data = skuData
        if (data != null && yearSkuView != null) {
            return data.getSkuCode(isRecurringChecked(), yearSkuView!!.isSelected)
        }
        return null
    }

    private fun hasMultiSkuCashierFlag(): Boolean {
        return CashierConfig.hasMultiSkuCashier(this, skuData)
    }

    /**
     * A null level, or any level other than the three handled here, is named with the Plus string.
     */
    private fun levelName(level: ServiceLevel?): String {
        if (level == ServiceLevel.PLUS) {
            return getString(R.string.plus)
        }
        if (level == ServiceLevel.PREMIUM) {
            return getString(R.string.premium)
        }
        if (level == ServiceLevel.PRO) {
            return getString(R.string.pro)
        }
        return getString(R.string.plus)
    }

    /**
     * The payable total: the SKU price divided by 100, minus the coupon, clamped at 0, plus the
     * price of the selected bundles. For example, 19800 with a 30.00 coupon and one 10.00 bundle
     * gives 168.0 + 10.0 = 178.0. The clamp runs before the bundles are added, so a coupon never
     * reduces the bundle price.
     */
    private fun totalPrice(): Float {
        val skuPrice = skuData!!.getSkuRealPrice(
            recurringCheckBox!!.isChecked,
            yearSkuView!!.isSelected,
            currentPaymentWay()
        ) * 1.0f / 100.0f
        val couponPresent = cashierVm?.usedCoupon?.value?.couponPresent ?: 0
        val couponAmount: Float
        if (couponPresent <= 0) {
            couponAmount = 0.0f
        } else {
            couponAmount = couponPresent / 100.0f
            if (LogDispatcher.isLoggable(6, null)) {
                LogDispatcher.log(6, null, null, "getCouponAmountWithYuan value=$couponAmount")
            }
        }
        val remaining = skuPrice - couponAmount
        val payable = if (remaining >= 0.0f) remaining else 0.0f
        return skuData!!.getSelectedBundleProductsPrice(
            isRecurringChecked(),
            currentPaymentWay(),
            yearSkuView!!.isSelected,
            selectedProductCodes
        ) + payable
    }

    /**
     * Builds the payment-method policy from a scene and a default way, and resets the selection
     * tracking so the next setPaymentMethodFor applies the policy default.
     */
    private fun initCashierState() {
        // The config key defaults to 1. Only the value 2 makes WeChat the default; any other value
        // makes Alipay the default.
        val defaultPayment = if (ConfigStore.getInstance().getValue("prefer_payment_method", 1) == 2) {
            PaymentWay.WX_PAY
        } else {
            PaymentWay.ALI_PAY
        }
        // Basic users get the FREE scene and everyone else the PAID scene.
        val scene = if (PaymentFlowUtils.isBasicUser()) PaymentScene.FREE else PaymentScene.PAID
        paymentResolver = PaymentMethodCloudControl.createSnapshot(scene, defaultPayment)
        initialized = false
        previousSkuCode = null
        LOGGER.info(
            "[PaymentMethodCloudControl] cashier initialized cashier=" + javaClass.simpleName + " scene=" + scene +
                    " serviceLevel=" + serviceLevel + " freeUser=" + PaymentFlowUtils.isBasicUser() +
                    " legacyDefault=" + defaultPayment,
            null
        )
    }

    /**
     * The v2 cashier is enabled for users who are not basic and not on the vivo channel.
     */
    private fun isCashierV2Enabled(): Boolean = PaymentFlowUtils.isNotBasicUser() && !PaymentFlowUtils.isVivoChannel()

    open fun reloadRecurringLabel() {
        val label = resources.getString(recurringDescRes)
        recurringCheckBox!!.text = label
    }

    /**
     * Rebuilds the bundle rows for the current recurring flag, payment way and year selection.
     * When skuData has no bundles for that combination, the container stays hidden.
     */
    protected open fun refreshBundleViews() {
        bundleContainer!!.removeAllViews()
        // Clearing the selected codes first lets bindBundleProduct refill them from scratch, so
        // bundles that do not belong to the new combination fall out of the price.
        selectedProductCodes.clear()
        bundleContainer!!.visibility = View.GONE
        val bundledProducts = skuData!!.getBundledProducts(isRecurringChecked(), currentPaymentWay(), yearSkuView!!.isSelected)
        if (bundledProducts == null) {
            bundleContainer!!.visibility = View.GONE
            return
        }
        // Exceptions while drawing the rows are logged, not thrown. Because the container is made
        // visible only at the end of renderBundleProducts, a failure leaves it hidden.
        try {
            renderBundleProducts(bundledProducts)
        } catch (e: Exception) {
            LOGGER.error("refreshProductBundleViews error!", e)
        }
    }

    /**
     * Redraws everything that depends on the selection: the checkbox label, the visibility of the
     * year and month cards, the promotion labels and monthly prices of both cards, the price and
     * explanation lines, the discount info, the renewal tips, the list adapter and the agreement
     * checkbox.
     */
    protected open fun refreshSkuSelection() {
        recurringCheckBox!!.setText(
            if (wechatRadio!!.isChecked) R.string.yx_wechat_pay_recurring_description
            else R.string.yx_alipay_recurring_description
        )
        // The fixed year and month cards are shown only to paid users when there is no multi-SKU
        // list, and only for SKUs that skuData enables for the current recurring state.
        val multiSku = hasMultiSkuCashierFlag()
        val paidUser = !PaymentFlowUtils.isBasicUser()
        var hasExtendedProduct = false
        if (recurringCheckBox!!.isChecked) {
            monthSkuLayout!!.visibility =
                if (paidUser && !multiSku && skuData!!.isRecurringMonthSkuEnable) View.VISIBLE else View.GONE
            yearSkuLayout!!.visibility =
                if (paidUser && !multiSku && skuData!!.isRecurringYearSkuEnable) View.VISIBLE else View.GONE
        } else {
            monthSkuLayout!!.visibility =
                if (paidUser && !multiSku && skuData!!.isOneTimeMonthSkuEnable) View.VISIBLE else View.GONE
            yearSkuLayout!!.visibility =
                if (paidUser && !multiSku && skuData!!.isOneTimeYearSkuEnable) View.VISIBLE else View.GONE
        }
        // Both cards are always filled, each from the recurring or the one-time data set of
        // skuData, to match the checkbox.
        if (recurringCheckBox!!.isChecked) {
            val yearIncentive = skuData!!.recurringYearSkuIncentiveData
            val monthIncentive = skuData!!.recurringMonthSkuIncentiveData
            val yearPriceAsMonthly = skuData!!.recurringYearSkuPriceAsMonthly
            val monthPrice = skuData!!.recurringMonthSkuPrice
            bindPromotionName(yearIncentive, currentPaymentWay(), yearDiscountView!!)
            bindPromotionName(monthIncentive, currentPaymentWay(), monthDiscountView!!)
            bindMonthlyPrice(yearIncentive, yearPriceAsMonthly, currentPaymentWay(), yearMonthlyPriceView!!, true)
            bindMonthlyPrice(monthIncentive, monthPrice, currentPaymentWay(), monthMonthlyPriceView!!, false)
            updatePriceTexts()
        } else {
            val yearIncentive = skuData!!.oneTimeYearSkuIncentiveData
            val monthIncentive = skuData!!.oneTimeMonthSkuIncentiveData
            val yearPriceAsMonthly = skuData!!.oneTimeYearSkuPriceAsMonthly
            val monthPrice = skuData!!.oneTimeMonthSkuPrice
            bindPromotionName(yearIncentive, currentPaymentWay(), yearDiscountView!!)
            bindPromotionName(monthIncentive, currentPaymentWay(), monthDiscountView!!)
            bindMonthlyPrice(yearIncentive, yearPriceAsMonthly, currentPaymentWay(), yearMonthlyPriceView!!, true)
            bindMonthlyPrice(monthIncentive, monthPrice, currentPaymentWay(), monthMonthlyPriceView!!, false)
            updatePriceTexts()
        }
        // For the "CaixintongActivity" offer, the discount info is shown when any selected bundle
        // code matches a product that has extended entries.
        if ("CaixintongActivity" == offerCode) {
            val bundledProducts = skuData!!.getBundledProducts(isRecurringChecked(), currentPaymentWay(), yearSkuView!!.isSelected)
            if (bundledProducts != null) {
                val products = bundledProducts.products
                if (products != null && products.size > 0) {
                    // The nested loops stop at the first match: the inner break leaves the product
                    // loop, and the outer check leaves the code loop.
                    for (code in selectedProductCodes) {
                        for (product in bundledProducts.products) {
                            if (code != product.productCode) {
                                continue
                            }
                            val extended = product.extended
                            if (extended != null && extended.size > 0) {
                                hasExtendedProduct = true
                                break
                            }
                        }
                        if (hasExtendedProduct) {
                            break
                        }
                    }
                    setDiscountInfoVisible(hasExtendedProduct)
                }
            }
        }
        // The renewal tips are rebuilt after updatePriceTexts, because their layout choice reads
        // the order line that updatePriceTexts sets.
        updateRenewalTips()
        val adapter = skuAdapter
        // The adapter receives the same skuData again so the list redraws with the current
        // selection, and the scrollbar visibility is then recomputed.
        if (adapter != null) {
            adapter.setServiceLevelSku(skuData)
            PaymentUtil.updateScrollbarVisibility(mActivity, skuRecyclerView, scrollbarContainer)
        }
        // The agreement checkbox is bound with the current total, including the coupon and the
        // bundles.
        PaymentUtil.bindRecurringCheckbox(mActivity, agreeCheckBox, skuData, currentPaymentWay(), totalPrice())
    }

    /**
     * Pushes the SKU code of the current recurring and year state to the view model. It is skipped
     * when the view model, skuData or the year view is missing.
     */
    protected open fun syncSelectedSku() {
        if (cashierVm != null) {
            val data = skuData
            if (data != null && yearSkuView != null) {
                val skuCode = data.getSkuCode(isRecurringChecked(), yearSkuView!!.isSelected)
                cashierVm!!.setSelectedSkuCode(skuCode)
            }
        }
    }

    /**
     * The period labels of both cards come from skuData as HTML. When that text is empty, they
     * fall back to the twelve-month and one-month strings.
     */
    protected open fun updateOfferMonthCounts() {
        val yearTitle = skuData!!.geSkuPeriodCount(recurringCheckBox!!.isChecked, currentPaymentWay(), true)
        if (!TextUtils.isEmpty(yearTitle)) {
            yearMonthCountView!!.text = Html.fromHtml(yearTitle)
        } else {
            yearMonthCountView!!.text = getString(R.string.yx_payment_twelve_month)
        }
        val monthTitle = skuData!!.geSkuPeriodCount(recurringCheckBox!!.isChecked, currentPaymentWay(), false)
        if (!TextUtils.isEmpty(monthTitle)) {
            monthMonthCountView!!.text = Html.fromHtml(monthTitle)
        } else {
            monthMonthCountView!!.text = getString(R.string.yx_payment_one_month)
        }
    }

    /**
     * Sets the starting recurring state, the plan and the payment method, then redraws everything.
     * showView calls it after prepareContent, so the listeners registered in initViews are already
     * active.
     */
    internal fun initPaymentState() {
        recurringCheckBox!!.isEnabled = true
        // When the remote recurring config is not enabled and some recurring SKU exists, the
        // checkbox starts checked; it is disabled when no one-time SKU exists. The other case
        // starts unchecked and is disabled when no recurring SKU exists. A state change fires the
        // checkbox listener.
        if (!isRecurringConfigEnabled() && (skuData!!.isRecurringMonthSkuEnable || skuData!!.isRecurringYearSkuEnable)) {
            recurringCheckBox!!.isChecked = true
            if (!skuData!!.isOneTimeMonthSkuEnable && !skuData!!.isOneTimeYearSkuEnable) {
                recurringCheckBox!!.isEnabled = false
            }
        } else {
            recurringCheckBox!!.isChecked = false
            if (!skuData!!.isRecurringMonthSkuEnable && !skuData!!.isRecurringYearSkuEnable) {
                recurringCheckBox!!.isEnabled = false
            }
        }
        // The argument value "paymentIntentExtraMontyly" starts on the monthly plan; anything else
        // starts on the yearly plan.
        val args = arguments
        if (args != null && !TextUtils.isEmpty(args.getString("paymentMethod")) &&
            "paymentIntentExtraMontyly" == args.getString("paymentMethod")
        ) {
            selectMonthlyPlan()
        } else {
            selectYearPlan()
        }
        // A preselected SKU in skuData overrides the plan chosen from the arguments.
        restoreSelectedPlan()
        // The reset makes setPaymentMethodFor apply the policy default for the starting SKU,
        // regardless of the radio state left by the listeners.
        initialized = false
        previousSkuCode = null
        setPaymentMethodFor(selectedSkuCode(), false)
        refreshAll()
    }

    /**
     * A SKU data set marked as not selectable shows the unsupported container. The container is
     * never hidden again here.
     */
    internal fun showUnsupportedIfNeeded() {
        val data = skuData
        if (data != null && !data.selectable) {
            unsupportContainer!!.visibility = View.VISIBLE
        }
    }

    /**
     * Scrolls the list only for basic users and only to a position of 0 or more, so -1 (nothing to
     * show) is ignored.
     */
    open fun scrollSkuListTo(position: Int) {
        if (PaymentFlowUtils.isBasicUser() && position > -1) {
            val view = skuRecyclerView
            view?.smoothScrollToPosition(position)
        }
    }

    /**
     * Looks up and styles every view, wires the click and check listeners, picks the list layout
     * and adapter, and binds the coupon observers and the countdown banner. serviceLevel must
     * already be set, since it is dereferenced with !!.
     */
    protected open fun initViews() {
        // The error stub is looked up in the host activity, not in rootView.
        errorViewStub = getHostActivity()!!.findViewById<ViewStub>(R.id.payment_error_view_stub)
        proDescContainer = rootView.findViewById<LinearLayout>(R.id.pro_desc_container)
        countDownLayout = rootView.findViewById<CountDownLayout>(R.id.payment_count_down_container)
        commonProblemContainer = rootView.findViewById<View>(R.id.payment_common_problem_container)
        proRightsContainer = rootView.findViewById<LinearLayout>(R.id.exclusive_rights_container_pro)
        plusRightsContainer = rootView.findViewById<LinearLayout>(R.id.exclusive_rights_container_plus)
        premiumRightsContainer = rootView.findViewById<LinearLayout>(R.id.exclusive_rights_container_pre)
        couponEntryContainer = rootView.findViewById<LinearLayout>(R.id.entry_coupon_container)
        couponEntryDesc = rootView.findViewById<TextView>(R.id.entry_coupon_desc)
        val verseIcon = rootView.findViewById<ImageView>(R.id.pro_info_verse_icon)
        val verseText = rootView.findViewById<TextView>(R.id.pro_info_verse_text)
        val proInfoPlus = rootView.findViewById<TextView>(R.id.pro_info_plus)
        val evertimeIcon = rootView.findViewById<ImageView>(R.id.pro_info_evertime_icon)
        val evertimeText = rootView.findViewById<TextView>(R.id.pro_info_evertime_text)
        yearSkuView = rootView.findViewById<View>(R.id.sku_by_year)
        yearSkuLayout = rootView.findViewById<View>(R.id.sku_by_year_layout)
        skuRecyclerView = rootView.findViewById<RecyclerView>(R.id.sku_recycler_view)
        scrollbarContainer = rootView.findViewById<RelativeLayout>(R.id.sku_list_scrollbar_container)
        scrollbarCard = rootView.findViewById<CardView>(R.id.sku_list_scrollbar)
        needPayLayout = rootView.findViewById<View>(R.id.payment_need_pay_layout)
        // The year card starts selected. initPaymentState or restoreSelectedPlan can move the
        // selection later.
        yearSkuView!!.isSelected = true
        monthSkuView = rootView.findViewById<View>(R.id.sku_by_month)
        monthSkuLayout = rootView.findViewById<View>(R.id.sku_by_month_layout)
        // Both cards and the pay button route clicks to onClick.
        yearSkuView!!.setOnClickListener(this)
        monthSkuView!!.setOnClickListener(this)
        proDescContainer!!.visibility = View.GONE
        // The rights block uses VipType: PREMIUM maps to PRE, PRO to PRO, and every other level to
        // PLUS.
        val vipType = when (serviceLevel!!) {
            ServiceLevel.PREMIUM -> VipType.PRE
            ServiceLevel.PRO -> VipType.PRO
            else -> VipType.PLUS
        }
        val isVerseVisible = SuperVipConfig.isVerseGift(vipType)
        val isEverTimeVisible = SuperVipConfig.isEverTimeGift(vipType)
        val isLightNoteVisible = SuperVipConfig.isNoteItGift(vipType)
        val isKollectorVisible = SuperVipConfig.isKollectorGift(vipType)
        val isEverMindVisible = SuperVipConfig.isEverMindGift(vipType)
        val level = serviceLevel
        // At most one rights container is shown. Plus and Premium need at least one of four gifts,
        // while Pro also counts the verse gift; without a matching gift, all three are hidden.
        if (level == ServiceLevel.PLUS &&
            (isEverTimeVisible || isLightNoteVisible || isKollectorVisible || isEverMindVisible)
        ) {
            // Show the Plus rights block and hide the others
            plusRightsContainer!!.visibility = View.VISIBLE
            premiumRightsContainer!!.visibility = View.GONE
            proRightsContainer!!.visibility = View.GONE
            val plusExclusiveRightsSl = rootView.findViewById<AppCompatTextView>(R.id.plus_exclusive_rights_sl)
            val paymentPriceContainer = rootView.findViewById<LinearLayout>(R.id.plus_payment_price_container)
            val paymentPrice = rootView.findViewById<TextView>(R.id.plus_payment_price)
            val privilegeInfo1 = rootView.findViewById<AppCompatTextView>(R.id.plus_privilege_info1)
            val privilegeInfo2 = rootView.findViewById<AppCompatTextView>(R.id.plus_privilege_info2)
            val privilegeInfo3 = rootView.findViewById<AppCompatTextView>(R.id.plus_privilege_info3)
            val privilegeInfo4 = rootView.findViewById<AppCompatTextView>(R.id.plus_privilege_info4)
            val plusKollectorLayout = rootView.findViewById<LinearLayoutCompat>(R.id.plus_kollector_new_layout)
            val sl = getString(R.string.plus)
            paymentPriceContainer.setBackgroundResource(R.drawable.ic_rect_payment_right_plus)
            plusExclusiveRightsSl.text = String.format(getString(R.string.payment_rights_text_plus_pre_pro), sl)
            plusExclusiveRightsSl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_plus, 0, 0, 0)
            // Each visible gift's text view gets its PaymentFeature as a tag, and the loop below
            // takes the text and icon from that tag.
            val list = ArrayList<AppCompatTextView>()
            if (isLightNoteVisible) {
                privilegeInfo1.tag = PaymentFeature.LIGHT_PRE
                list.add(privilegeInfo1)
            }
            if (isEverTimeVisible) {
                privilegeInfo2.tag = PaymentFeature.EVER_TIME_PRE
                list.add(privilegeInfo2)
            }
            if (isEverMindVisible) {
                privilegeInfo3.tag = PaymentFeature.EVER_MIND_PRE
                list.add(privilegeInfo3)
            }
            if (isKollectorVisible) {
                privilegeInfo4.tag = PaymentFeature.KOLLECTOR_PRE
                list.add(privilegeInfo4)
                plusKollectorLayout.visibility = View.VISIBLE
            } else {
                plusKollectorLayout.visibility = View.GONE
            }
            // Views of gifts that are not visible stay in their layout state.
            for (textView in list) {
                val tag = textView.tag
                if (tag != null) {
                    val feature = tag as PaymentFeature
                    textView.visibility = View.VISIBLE
                    textView.text = getString(feature.text)
                    textView.setCompoundDrawablesWithIntrinsicBounds(feature.iconId, 0, 0, 0)
                }
            }
            // The shown price is the sum of the ProductTier prices of the visible gifts. For
            // example, with only the light-note and Kollector gifts visible, it is
            // LIGHT_NOTE_PRE.price + KOLLECTOR_PRE.price.
            var price = if (isLightNoteVisible) ProductTier.LIGHT_NOTE_PRE.price else 0
            price += 0
            val totalPrice = price + (if (isKollectorVisible) ProductTier.KOLLECTOR_PRE.price else 0) +
                    (if (isEverTimeVisible) ProductTier.EVERTIME_PRE.price else 0) +
                    (if (isEverMindVisible) ProductTier.EVERMIND_PRE.price else 0)
            paymentPrice.text = String.format(getString(R.string.tier_svip_verse_evertime_title_price), totalPrice)
            paymentPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_price_color_plus))
        } else if (level == ServiceLevel.PREMIUM &&
            (isEverTimeVisible || isLightNoteVisible || isKollectorVisible || isEverMindVisible)
        ) {
            // Show the Premium rights block and hide the others
            premiumRightsContainer!!.visibility = View.VISIBLE
            proRightsContainer!!.visibility = View.GONE
            plusRightsContainer!!.visibility = View.GONE
            val premiumExclusiveRightsSl = rootView.findViewById<AppCompatTextView>(R.id.premium_exclusive_rights_sl)
            val paymentPrice = rootView.findViewById<TextView>(R.id.pre_payment_price)
            val privilegeInfo1 = rootView.findViewById<AppCompatTextView>(R.id.pre_privilege_info1)
            val privilegeInfo2 = rootView.findViewById<AppCompatTextView>(R.id.pre_privilege_info2)
            val privilegeInfo3 = rootView.findViewById<AppCompatTextView>(R.id.pre_privilege_info3)
            val privilegeInfo4 = rootView.findViewById<AppCompatTextView>(R.id.pre_privilege_info4)
            val preKollectorLayout = rootView.findViewById<LinearLayoutCompat>(R.id.pre_kollector_new_layout)
            val sl = getString(R.string.premium)
            premiumExclusiveRightsSl.text = String.format(getString(R.string.payment_rights_text_plus_pre_pro), sl)
            premiumExclusiveRightsSl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_premium, 0, 0, 0)
            val list = ArrayList<AppCompatTextView>()
            if (isLightNoteVisible) {
                privilegeInfo1.tag = PaymentFeature.LIGHT_PRE
                list.add(privilegeInfo1)
            }
            if (isEverTimeVisible) {
                privilegeInfo2.tag = PaymentFeature.EVER_TIME_PRE
                list.add(privilegeInfo2)
            }
            if (isEverMindVisible) {
                privilegeInfo3.tag = PaymentFeature.EVER_MIND_PRE
                list.add(privilegeInfo3)
            }
            if (isKollectorVisible) {
                privilegeInfo4.tag = PaymentFeature.KOLLECTOR_PRE
                list.add(privilegeInfo4)
                preKollectorLayout.visibility = View.VISIBLE
            } else {
                preKollectorLayout.visibility = View.GONE
            }
            for (textView in list) {
                val tag = textView.tag
                if (tag != null) {
                    val feature = tag as PaymentFeature
                    textView.visibility = View.VISIBLE
                    textView.text = getString(feature.text)
                    textView.setCompoundDrawablesWithIntrinsicBounds(feature.iconId, 0, 0, 0)
                }
            }
            var price = if (isLightNoteVisible) ProductTier.LIGHT_NOTE_PRE.price else 0
            price += 0
            val totalPrice = price + (if (isKollectorVisible) ProductTier.KOLLECTOR_PRE.price else 0) +
                    (if (isEverTimeVisible) ProductTier.EVERTIME_PRE.price else 0) +
                    (if (isEverMindVisible) ProductTier.EVERMIND_PRE.price else 0)
            paymentPrice.text = String.format(getString(R.string.tier_svip_verse_evertime_title_price), totalPrice)
            paymentPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.payment_price_color_premium))
        } else if (level == ServiceLevel.PRO &&
            (isVerseVisible || isEverTimeVisible || isLightNoteVisible || isKollectorVisible || isEverMindVisible)
        ) {
            // Show the Pro rights block and hide the others
            plusRightsContainer!!.visibility = View.GONE
            premiumRightsContainer!!.visibility = View.GONE
            proRightsContainer!!.visibility = View.VISIBLE
            val paymentPrice = rootView.findViewById<TextView>(R.id.pro_payment_price)
            val privilegeInfo1 = rootView.findViewById<AppCompatTextView>(R.id.pro_privilege_info1)
            val privilegeInfo2 = rootView.findViewById<AppCompatTextView>(R.id.pro_privilege_info2)
            val privilegeInfo3 = rootView.findViewById<AppCompatTextView>(R.id.pro_privilege_info3)
            val privilegeInfo4 = rootView.findViewById<AppCompatTextView>(R.id.pro_privilege_info4)
            val privilegeInfo5 = rootView.findViewById<AppCompatTextView>(R.id.pro_privilege_info5)
            val proKollectorLayout = rootView.findViewById<LinearLayoutCompat>(R.id.pro_kollector_new_layout)
            val list = ArrayList<AppCompatTextView>()
            if (isLightNoteVisible) {
                privilegeInfo1.tag = PaymentFeature.LIGHT_PRE
                list.add(privilegeInfo1)
            }
            if (isEverTimeVisible) {
                privilegeInfo2.tag = PaymentFeature.EVER_TIME_PRE
                list.add(privilegeInfo2)
            }
            if (isVerseVisible) {
                privilegeInfo3.tag = PaymentFeature.VERSE_PRO
                list.add(privilegeInfo3)
            }
            if (isEverMindVisible) {
                privilegeInfo4.tag = PaymentFeature.EVER_MIND_PRE
                list.add(privilegeInfo4)
            }
            if (isKollectorVisible) {
                privilegeInfo5.tag = PaymentFeature.KOLLECTOR_PRE
                list.add(privilegeInfo5)
                proKollectorLayout.visibility = View.VISIBLE
            } else {
                proKollectorLayout.visibility = View.GONE
            }
            for (textView in list) {
                val tag = textView.tag
                if (tag != null) {
                    val feature = tag as PaymentFeature
                    textView.visibility = View.VISIBLE
                    textView.text = getString(feature.text)
                    textView.setCompoundDrawablesWithIntrinsicBounds(feature.iconId, 0, 0, 0)
                }
            }
            // The Pro sum also counts the verse gift, which only the Pro block shows.
            var price = if (isVerseVisible) ProductTier.VERSE_PRO.price else 0
            price += 0
            val totalPrice = price + (if (isEverTimeVisible) ProductTier.EVERTIME_PRE.price else 0) +
                    (if (isLightNoteVisible) ProductTier.LIGHT_NOTE_PRE.price else 0) +
                    (if (isKollectorVisible) ProductTier.KOLLECTOR_PRE.price else 0) +
                    (if (isEverMindVisible) ProductTier.EVERMIND_PRE.price else 0)
            paymentPrice.text = String.format(getString(R.string.tier_svip_verse_evertime_title_price), totalPrice)
        } else {
            // Without a matching level and gift, all three rights containers are hidden.
            plusRightsContainer!!.visibility = View.GONE
            premiumRightsContainer!!.visibility = View.GONE
            proRightsContainer!!.visibility = View.GONE
        }

        // The card background selectors follow the level; another level keeps the backgrounds of
        // the layout.
        val selectorLevel = serviceLevel
        if (selectorLevel == ServiceLevel.PLUS) {
            monthSkuView!!.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
            yearSkuView!!.setBackgroundResource(R.drawable.new_plus_payment_price_selection_selector)
        } else if (selectorLevel == ServiceLevel.PREMIUM) {
            monthSkuView!!.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
            yearSkuView!!.setBackgroundResource(R.drawable.new_premium_payment_price_selection_selector)
        } else if (selectorLevel == ServiceLevel.PRO) {
            monthSkuView!!.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
            yearSkuView!!.setBackgroundResource(R.drawable.new_pro_payment_price_selection_selector)
        }
        yearMonthlyPriceView = rootView.findViewById<TextView>(R.id.monthly_price_year)
        yearMonthCountView = rootView.findViewById<TextView>(R.id.month_number_year)
        monthMonthlyPriceView = rootView.findViewById<TextView>(R.id.monthly_price_month)
        monthMonthCountView = rootView.findViewById<TextView>(R.id.month_number_month)
        finalOrderView = rootView.findViewById<TextView>(R.id.payment_final_order)
        finalCouponView = rootView.findViewById<TextView>(R.id.payment_final_order_coupon)
        finalExplainView = rootView.findViewById<TextView>(R.id.payment_final_order_explain)
        payButton = rootView.findViewById<Button>(R.id.payment_button)
        // These two fields point to the same views used by the fixed cards.
        selectedSkuView = finalOrderView
        selectedSkuActionView = payButton
        agreeCheckBox = rootView.findViewById<CheckBox>(R.id.payment_checkbox_agree)
        payButton!!.setOnClickListener(this)
        yearDiscountView = rootView.findViewById<TextView>(R.id.payment_year_discount)
        monthDiscountView = rootView.findViewById<TextView>(R.id.payment_month_discount)
        finalTipView = rootView.findViewById<TextView>(R.id.payment_final_tip)
        finalTipView!!.movementMethod = LinkMovementMethod.getInstance()
        noPayTipView = rootView.findViewById<TextView>(R.id.payment_no_need_pay_tip)
        recurringCheckBox = rootView.findViewById<CheckBox>(R.id.payment_recurring_checkbox)
        viewContainer = rootView.findViewById<FrameLayout>(R.id.viewContainer)
        // A recurring toggle re-resolves the list SKU for the new state, restores the plan,
        // reapplies the payment policy (forcing the default when the SKU changed) and redraws. The
        // agreement toggle is tracked on every path.
        recurringCheckBox!!.setOnCheckedChangeListener { _, isChecked ->
            if (skuAdapter != null) {
                val data = skuData
                if (data != null) {
                    // When the recurring data has a multi-year SKU selected, unchecking is undone.
                    // Re-checking fires this listener again with true, which takes the same branch
                    // and stops, so the tracker records a disagree and then an agree.
                    val recurring = data.recurring
                    // Multi-year SKUs are always recurring
                    if (recurring != null && recurring.selectedForMultiYearSku != null) {
                        recordAutoRenewAgreement(this, isChecked)
                        recurringCheckBox!!.isChecked = true
                        return@setOnCheckedChangeListener
                    }
                    // This work runs only when a list adapter exists; without one, the toggle just
                    // redraws and tracks.
                    skuAdapter!!.resolveServiceLevelSku(isChecked, skuData)
                    restoreSelectedPlan()
                    val selectedCode = selectedSkuCode()
                    setPaymentMethodFor(selectedCode, isSkuChanged(selectedCode))
                }
            }
            refreshAll()
            recordAutoRenewAgreement(this, isChecked)
        }
        recurringLayout = rootView.findViewById<ConstraintLayout>(R.id.payment_recurring_layout)
        val paymentContainer = rootView.findViewById<RelativeLayout>(R.id.payment_container)
        unsupportContainer = rootView.findViewById<LinearLayout>(R.id.payment_unsupport_container)
        val backButton = rootView.findViewById<Button>(R.id.payment_unsupport_back)
        backButton.setOnClickListener(this)
        val unsupportDesc = rootView.findViewById<TextView>(R.id.payment_unsupport_desc)
        val data = skuData
        // The unsupported notice is also applied here, so it appears as soon as the views exist.
        if (data != null && !data.selectable) {
            unsupportContainer!!.visibility = View.VISIBLE
        }
        // Text and button colors follow the level. For Pro, the order and explanation lines use
        // the explain color and the pay button gets gold text.
        val colorLevel = serviceLevel
        if (colorLevel == ServiceLevel.PLUS) {
            yearMonthlyPriceView!!.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            yearMonthCountView!!.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            monthMonthlyPriceView!!.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            monthMonthCountView!!.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            finalOrderView!!.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            finalExplainView!!.setTextColor(mActivity.resources.getColor(R.color.payment_plus_text_color))
            payButton!!.setBackgroundColor(mActivity.resources.getColor(R.color.payment_plus_title_color))
            backButton.setBackgroundColor(mActivity.resources.getColor(R.color.payment_plus_title_color))
        } else if (colorLevel == ServiceLevel.PREMIUM) {
            yearMonthlyPriceView!!.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            yearMonthCountView!!.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            monthMonthlyPriceView!!.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            monthMonthCountView!!.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            finalOrderView!!.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            finalExplainView!!.setTextColor(mActivity.resources.getColor(R.color.payment_premium_text_color))
            payButton!!.setBackgroundColor(mActivity.resources.getColor(R.color.payment_premium_title_color))
            backButton.setBackgroundColor(mActivity.resources.getColor(R.color.payment_premium_title_color))
        } else if (colorLevel == ServiceLevel.PRO) {
            yearMonthlyPriceView!!.setTextColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
            yearMonthCountView!!.setTextColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
            monthMonthlyPriceView!!.setTextColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
            monthMonthCountView!!.setTextColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
            finalOrderView!!.setTextColor(mActivity.resources.getColor(R.color.payment_pro_explain_color))
            finalExplainView!!.setTextColor(mActivity.resources.getColor(R.color.payment_pro_explain_color))
            payButton!!.setTextColor(mActivity.resources.getColor(R.color.pro_light_gold))
            payButton!!.setBackgroundColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
            backButton.setBackgroundColor(mActivity.resources.getColor(R.color.payment_pro_text_color))
        }
        // Tapping the agreement view goes through onClick and opens the terms page.
        agreementView = rootView.findViewById<View>(R.id.payment_recurring_agreement)
        rootView.findViewById<View>(R.id.payment_recurring_agreement).setOnClickListener(this)
        alipayRadio = rootView.findViewById<RadioButton>(R.id.payment_cb_alipay)
        wechatRadio = rootView.findViewById<RadioButton>(R.id.payment_cb_wechat)
        // Checks made by setPaymentMethodFor are ignored. A user change logs the selection when
        // checked and redraws on both check and uncheck. Checking Alipay also resets the checkbox
        // label and tracks the choice.
        alipayRadio!!.setOnCheckedChangeListener { _, isChecked ->
            if (suppressListener) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                logCashierSelected(this)
            }
            refreshAll()
            if (isChecked) {
                if (skuData != null) {
                    reloadRecurringLabel()
                    Tracker.trackEvent("payment", "choose_alipay", "android", null)
                }
            }
            updateConfirmButtonState()
        }
        // The WeChat radio logs and redraws like the Alipay one. It does not reset the checkbox
        // label, because refreshSkuSelection sets the WeChat label anyway.
        wechatRadio!!.setOnCheckedChangeListener { _, isChecked ->
            if (suppressListener) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                logCashierSelected(this)
            }
            refreshAll()
        }
        bundleContainer = rootView.findViewById<LinearLayout>(R.id.product_bundle_container)
        // Bundle product icons are SVGs loaded as PictureDrawable
        val requestBuilder: RequestBuilder<PictureDrawable> = Glide.with(this).`as`(PictureDrawable::class.java)
        // The cross-fade transition is attached to the picture request, and PictureLayerListener
        // is set as its listener.
        val transitionOptions: TransitionOptions<DrawableFadeOptions, Drawable> = DrawableFadeOptions()
        transitionOptions.transition(CrossFadeFactory.Builder().build())
        pictureRequest = requestBuilder.transition(transitionOptions).listener(PictureLayerListener())
        // The list setup runs only when the activity and the RecyclerView both exist; otherwise
        // skuAdapter stays null.
        if (mActivity != null && skuRecyclerView != null) {
            // The v2 cashier without multi-SKU shows the fixed year and month cards and hides the
            // list; every other case shows the list and hides the cards.
            if (isCashierV2Enabled() && !hasMultiSkuCashierFlag()) {
                yearSkuLayout!!.visibility = View.VISIBLE
                monthSkuLayout!!.visibility = View.VISIBLE
                skuRecyclerView!!.visibility = View.GONE
            } else {
                skuRecyclerView!!.visibility = View.VISIBLE
                yearSkuLayout!!.visibility = View.GONE
                monthSkuLayout!!.visibility = View.GONE
            }
            // The custom scrollbar is shown only when the v2 cashier is off.
            val container = scrollbarContainer
            container?.visibility = if (!isCashierV2Enabled()) View.VISIBLE else View.GONE
            // The list is vertical only for the v2 cashier with multi-SKU; otherwise it scrolls
            // horizontally.
            val orientation = if (isCashierV2Enabled() && hasMultiSkuCashierFlag()) {
                LinearLayoutManager.VERTICAL
            } else {
                LinearLayoutManager.HORIZONTAL
            }
            val linearLayoutManager = LinearLayoutManager(mActivity, orientation, false)
            skuRecyclerView!!.setHasFixedSize(true)
            skuRecyclerView!!.isNestedScrollingEnabled = false
            skuRecyclerView!!.layoutManager = linearLayoutManager
            if (skuRecyclerView!!.itemDecorationCount > 0) {
                var index = 0
                while (index < skuRecyclerView!!.itemDecorationCount) {
                    skuRecyclerView!!.removeItemDecorationAt(index)
                    index++
                }
            }
            skuRecyclerView!!.addItemDecoration(
                if (isCashierV2Enabled() && hasMultiSkuCashierFlag()) {
                    Api21ItemDivider(
                        0,
                        CommonUtils.dpToPx(requireContext(), 16.0f),
                        CommonUtils.dpToPx(requireContext(), 2.0f)
                    )
                } else {
                    SkuItemDecoration(this)
                }
            )
            // A multi-SKU list wraps its height and gets 10dp top padding. With the white
            // background (paid users off the vivo channel) it has no bottom padding; with the grey
            // background it gets 10dp.
            if (hasMultiSkuCashierFlag()) {
                val whiteBackground = !PaymentFlowUtils.isBasicUser() && !PaymentFlowUtils.isVivoChannel()
                val layoutParams = skuRecyclerView!!.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                skuRecyclerView!!.layoutParams = layoutParams
                val topPadding = CommonUtils.dpToPx(mActivity, 10.0f)
                val bottomPadding = CommonUtils.dpToPx(mActivity, 10.0f)
                skuRecyclerView!!.setPadding(0, topPadding, 0, if (whiteBackground) 0 else bottomPadding)
                skuRecyclerView!!.setBackgroundResource(
                    if (whiteBackground) R.color.yxcommon_day_ffffff else R.color.yxcommon_day_fff3f3f3_2
                )
            }
            // Multi-SKU uses SkuListAdapterV2: the paid variant for users who are not basic and
            // not on vivo, and the alias variant otherwise. Without multi-SKU, SkuListAdapter is
            // used.
            val adapter: BaseSkuListAdapter<*> = if (hasMultiSkuCashierFlag()) {
                if (!PaymentFlowUtils.isBasicUser() && !PaymentFlowUtils.isVivoChannel()) {
                    SkuListAdapterV2(this, mActivity, true, serviceLevel!!)
                } else {
                    SkuListAdapterV2ForFree(this, mActivity, true, serviceLevel!!)
                }
            } else {
                SkuListAdapter(this, mActivity)
            }
            skuAdapter = adapter
            // The payment way must be set on the adapter before it gets the SKU data, so the first
            // list prices follow the checked radio.
            adapter.selectionListener = SkuChangeListener(this)
            skuAdapter!!.paymentWay = currentPaymentWay()
            skuRecyclerView!!.adapter = skuAdapter
            skuAdapter!!.setServiceLevelSku(skuData)
            // The adapter's callbacks go to NewPaymentCallbacks, which wraps this fragment.
            skuAdapter!!.listener = NewPaymentCallbacks(this)
            val bgLevel = serviceLevel
            val colorRes = if (bgLevel == ServiceLevel.PLUS) {
                R.color.color_sku_bg_plus
            } else if (bgLevel == ServiceLevel.PREMIUM) {
                R.color.color_sku_bg_premium
            } else if (bgLevel == ServiceLevel.PRO) {
                R.color.color_sku_bg_pro
            } else {
                0
            }
            // The scrollbar takes the level's SKU background color. An unknown level passes 0.
            PaymentUtil.initSkuListScrollbar(mActivity, skuRecyclerView, scrollbarContainer, scrollbarCard, colorRes)
        }
        val activity: EvernoteFragmentActivity? = mActivity
        val vm = cashierVm
        val entryContainer = couponEntryContainer
        val entryDesc = couponEntryDesc
        val couponPayCallback = TempEnmlWriter(this)
        // The coupon observers are bound to the activity's lifecycle. They drive the receive
        // switch, the coupon entry cover and the used-coupon text, and tapping the entry opens the
        // coupon handler.
        if (activity != null && vm != null) {
            vm.needShowReceiveCoupon.observe(activity, SwitchingObserver(activity, vm, 0))
            vm.availableCoupons.observe(activity, CouponCoverObserver(entryContainer, 3))
            vm.usedCoupon.observe(activity, CouponTextObserver(entryDesc, vm, activity, couponPayCallback))
            entryContainer?.setOnClickListener(TalkAiCouponClickListener(vm, activity, 1))
        }
        // The countdown banner is bound to the view model's data; onDestroyView cancels its timer.
        PaymentCountDownBanner.bindCashier(mActivity, cashierVm, countDownLayout, false, null, null)
        // The common-problem section is chosen by level: 1, 2 or 3 for Plus, Premium and Pro, and
        // 0 for null or any other level.
        val commonProblemTemplate = when (serviceLevel) {
            null -> 0
            ServiceLevel.PLUS -> 1
            ServiceLevel.PREMIUM -> 2
            ServiceLevel.PRO -> 3
            else -> 0
        }
        PaymentUtil.bindCommonProblemSection(mActivity, commonProblemContainer, commonProblemTemplate)
    }

    /**
     * Selects the plan that skuData marks as preselected: the year plan when it is a year SKU,
     * otherwise the month plan. Without a preselected SKU, the current cards stay as they are.
     */
    protected open fun restoreSelectedPlan() {
        val data = skuData
        if (data != null) {
            val selected = data.selectedServicePeriodSkuData
            if (selected != null) {
                if (selected.isYearSku) {
                    selectYearPlan()
                } else {
                    selectMonthlyPlan()
                }
            }
        }
    }

    /**
     * Mirror of selectMonthlyPlan. The year card becomes selected, Premium also clears the
     * activated flags, and the SKU code is sent to the view model without redrawing.
     */
    protected open fun selectYearPlan() {
        val level = serviceLevel
        if (level == ServiceLevel.PREMIUM) {
            yearSkuView!!.isSelected = true
            yearSkuView!!.isActivated = false
            monthSkuView!!.isSelected = false
            monthSkuView!!.isActivated = false
        } else if (level == ServiceLevel.PLUS) {
            yearSkuView!!.isSelected = true
            monthSkuView!!.isSelected = false
        } else if (level == ServiceLevel.PRO) {
            yearSkuView!!.isSelected = true
            monthSkuView!!.isSelected = false
        }
        val pst = when (serviceLevel!!) {
            ServiceLevel.PLUS -> ""
            ServiceLevel.PREMIUM -> ""
            ServiceLevel.PRO -> ""
            else -> ""
        }
        if (!TextUtils.isEmpty(pst)) {
            PaymentTracker.trackCashierEvent(pst, offerCode)
        }
        syncSelectedSku()
    }

    /**
     * Handles the pay button, the agreement link, the unsupported-back button and the two plan
     * cards; any other id is ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.payment_button -> {
                val level = serviceLevel
                val colorRes = if (level == ServiceLevel.PLUS) {
                    R.color.bg_color_cashier_confirm_pay_for_plus
                } else if (level == ServiceLevel.PREMIUM) {
                    R.color.bg_color_cashier_confirm_pay_for_premium
                } else {
                    R.color.bg_color_cashier_confirm_pay_for_pro
                }
                // When PaymentUtil requires the agreement checkbox for this SKU, way and total, an
                // unchecked box opens ViVoDialog colored by level instead of paying. Otherwise
                // payment is submitted with tracking.
                if (PaymentUtil.shouldShowRecurringCheckbox(skuData, currentPaymentWay(), totalPrice())) {
                    val agree = agreeCheckBox
                    if (agree != null && agree.isChecked) {
                        submitPayment(true)
                    } else {
                        ViVoDialog(mActivity, colorRes, FragmentActionRunner(this, 0)::invoke).show()
                    }
                } else {
                    submitPayment(true)
                }
            }

            // Opens the terms page in an external viewer with ACTION_VIEW.
            R.id.payment_recurring_agreement -> startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://www.notes-vendor.example/legal/commercial_terms.php")
                )
            )

            R.id.payment_unsupport_back -> finishActivity()

            // A plan card selects its plan first, so selectedSkuCode reads the new card. The
            // payment policy is then reapplied, forcing the default only when the SKU code
            // changed, and everything is redrawn.
            R.id.sku_by_month -> {
                selectMonthlyPlan()
                val selectedCode = selectedSkuCode()
                setPaymentMethodFor(selectedCode, isSkuChanged(selectedCode))
                refreshAll()
            }

            R.id.sku_by_year -> {
                selectYearPlan()
                val selectedCode = selectedSkuCode()
                setPaymentMethodFor(selectedCode, isSkuChanged(selectedCode))
                refreshAll()
            }

            else -> {
            }
        }
    }

    /**
     * The view model is created in onCreate and started before any view exists, so initViews can
     * observe its live data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the coupon and selection state outlive this fragment's view.
        cashierVm = ViewModelProvider(mActivity).get(ToolCashierVM::class.java)
        cashierVm!!.start()
    }

    /**
     * Reads the screen data from the arguments; arguments!! throws when there are none. Missing
     * SKU or tier data finishes the host activity but still returns the inflated view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is lateinit, and every findViewById in initViews goes through it, so it must be
        // assigned before showView.
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false)
        val data = arguments!!
        offerCode = data.getString("paymentOfferCode")
        serviceLevel = data.getSerializable("servicelevel") as ServiceLevel?
        skuData = data.getParcelable<ServiceLevelSkuData>("paymentData")
        tierData = data.getParcelable<TierData>("tierData")
        val tier = tierData
        // showView runs only when both data sets are present.
        if (skuData != null && tier != null) {
            showView()
            return rootView
        }
        getHostActivity()?.finish()
        return rootView
    }

    /**
     * Builds the screen from skuData and tierData (read from the arguments here; a subclass that
     * loads them itself calls this once they arrived): the cashier, the bundle and SKU views, the
     * payment state and the confirm button.
     */
    protected open fun showView() {
        initCashierState()
        // Prepares the SKU data before prepareContent reads any SKU from it.
        skuData!!.initServiceLevelSkuData()
        prepareContent()
        fragmentHolder = NewPaymentFragmentHolder(this)
        ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).getFormatter()
        // Runs after prepareContent, so the views and listeners exist when the starting state is
        // applied.
        fragmentHolder!!.fragment.initPaymentState()
        // The button is updated once more with the state initPaymentState settled on.
        updateConfirmButtonState()
    }

    /** Redraws the prices, SKU selection, offer months and confirm button from the current data. */
    protected open fun refreshView() {
        refreshAll()
    }

    /** Rebuilds the views from the current data, then redraws them. */
    protected open fun reloadView() {
        prepareContent()
        refreshAll()
    }

    /** Brings the confirm button and the renewal tips up to the current selection. */
    protected open fun updateView() {
        updateConfirmButtonState()
        updateRenewalTips()
    }

    /** The data of the screen was replaced (a subclass's reload): the views are made again from it. */
    protected open fun refreshData2() {
        reloadView()
    }

    /** Called once loaded payment info was applied: a SKU that cannot be bought shows the unsupported notice. */
    protected open fun onPaymentInfoApplied() {
        showUnsupportedIfNeeded()
    }

    /**
     * Cancels the countdown timer and clears the payment-method tracking. The next prepareContent
     * then makes a new policy snapshot, and the next setPaymentMethodFor applies defaults.
     */
    override fun onDestroyView() {
        val layout = countDownLayout
        layout?.cancelTimer()
        paymentResolver = null
        initialized = false
        suppressListener = false
        previousSkuCode = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Creates the policy only when none exists (the first build, or a build after onDestroyView).
     * It then builds the views, draws the bundles, restores the preselected plan and redraws the
     * selection, in that order.
     */
    protected open fun prepareContent() {
        if (paymentResolver == null) {
            initCashierState()
        }
        initViews()
        refreshBundleViews()
        restoreSelectedPlan()
        refreshSkuSelection()
    }

    /**
     * True only when a PREMIUM account buys the PRO year SKU and tierData.creditPlan is 1. In that
     * case bindMonthlyPrice skips the incentive price for the year card, and the price line drops
     * its suffix.
     */
    open fun hasProUpgradeCredit(): Boolean {
        val currentLevel = account.info().getServiceLevel()
        if (currentLevel == ServiceLevel.PREMIUM && serviceLevel == ServiceLevel.PRO && yearSkuView!!.isSelected) {
            val data = tierData
            if (data != null && data.creditPlan == 1) {
                return true
            }
        }
        return false
    }

    /**
     * Returns false before initViews has found the checkbox, so it is the null-tolerant way to
     * read the recurring state.
     */
    open fun isRecurringChecked(): Boolean {
        val box = recurringCheckBox
        return box != null && box.isChecked
    }

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String? = null

    companion object {

        @JvmField
        val PLACEHOLDER_ID = 0

        /**
         * Static entry that redraws only the price and explanation lines, without rebuilding the
         * bundles or the card labels.
         */
        @JvmStatic
        fun refreshPriceDisplay(fragment: NewPaymentFragment) {
            fragment.updatePriceTexts()
        }

        /**
         * Applies a SKU picked in the list: rebuilds the adapter's SKU data, sets the recurring
         * box and the plan, reapplies the payment policy, then redraws everything.
         */
        @JvmStatic
        fun applySkuSelection(
            fragment: NewPaymentFragment,
            position: Int,
            isRecurring: Boolean,
            isYearSelected: Boolean,
            selectedSkuData: ServiceLevelSkuData,
            skuPeriodData: ServicePeriodSkuData
        ) {
            // The change check runs before any state changes, so it compares the picked code with
            // the SKU that last had a policy applied.
            val skuChanged = fragment.isSkuChanged(skuPeriodData.skuCode)
            fragment.skuAdapter!!.buildServiceLevelSku(isRecurring, isYearSelected, fragment.skuData, selectedSkuData)
            // A multi-year SKU always checks the recurring box. Changing the box fires its
            // listener, which does its own re-resolve and redraw before the steps below.
            val recurringChecked = skuPeriodData.isMultiYearSku || isRecurring
            fragment.recurringCheckBox!!.isChecked = recurringChecked
            if (isYearSelected && fragment.yearSkuView != null) {
                fragment.selectYearPlan()
            }
            if (!isYearSelected && fragment.monthSkuView != null) {
                fragment.selectMonthlyPlan()
            }
            // The policy is applied to the code that selectedSkuCode reads after the plan changed,
            // with the default forced when the picked code differs from the previous one.
            fragment.setPaymentMethodFor(fragment.selectedSkuCode(), skuChanged)
            fragment.refreshAll()
        }

        /** A SKU was chosen in the list: its payment ways, then the prices and the confirm button follow it. */
        @JvmStatic
        fun handleSkuChanged(fragment: NewPaymentFragment, skuCode: String?) {
            fragment.setPaymentMethodFor(skuCode, fragment.isSkuChanged(skuCode))
            fragment.refreshAll()
        }

        /**
         * Pays with tracking, and returns null to fit a callback that expects a nullable Unit.
         */
        @JvmStatic
        fun confirmAndPay(fragment: NewPaymentFragment): Unit? {
            fragment.submitPayment(true)
            return null
        }

        /**
         * Only sends the agree or disagree tracking event; the fragment argument is unused.
         */
        @JvmStatic
        fun recordAutoRenewAgreement(fragment: NewPaymentFragment, checked: Boolean) {
            if (checked) {
                Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null)
            } else {
                Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null)
            }
        }

        /**
         * Applies the policy for the given code without forcing its default, so a user choice made
         * after initialization is kept.
         */
        @JvmStatic
        fun setPaymentMethodForced(fragment: NewPaymentFragment, skuCode: String?) {
            fragment.setPaymentMethodFor(skuCode, false)
        }

        /**
         * The same tracked submit used by the refresh button of the 1006 error view.
         */
        @JvmStatic
        fun submitPaymentTracked(fragment: NewPaymentFragment) {
            fragment.submitPayment(true)
        }

        /**
         * Logs which payment way the user picked, together with the current SKU code and the
         * fragment class name.
         */
        @JvmStatic
        fun logCashierSelected(fragment: NewPaymentFragment) {
            LOGGER.info(
                "[PaymentMethodCloudControl] user selected payment cashier=" + fragment.javaClass.simpleName + "" +
                        fragment.selectedSkuCode() + " payment=" + fragment.currentPaymentWay(),
                null
            )
        }

        /**
         * Checks whether the remote recurring config targets this build's version and channel.
         */
        @JvmStatic
        fun isRecurringConfigEnabled(): Boolean {
            // An empty config value gives no config and returns false. A non-empty value is parsed
            // with Gson, which throws on malformed JSON.
            val json = ConfigStore.getInstance().getValue("recurring_config", "")
            val config = if (!TextUtils.isEmpty(json)) {
                Gson().fromJson(json, RecurringConfig::class.java)
            } else {
                null
            }
            var enabled = false
            if (config != null && config.enable) {
                val versionCode = config.versionCode
                // The config enables recurring only when its enable flag is set, its versionCode
                // equals this fixed value, and its channel list contains the app channel;
                // "No_Channel" is passed to getChannel as the default.
                if (versionCode == 2032064L) {
                    val channels = config.channels
                    if (channels != null &&
                        channels.contains(ChannelUtils.getChannel(Evernote.getAppContext(), "No_Channel"))
                    ) {
                        enabled = true
                    }
                }
            }
            return enabled
        }
    }
}
