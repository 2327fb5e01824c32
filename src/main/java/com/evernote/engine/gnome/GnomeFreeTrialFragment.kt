/*
 * Shows a free-trial offer screen and runs its purchase flow through WeChat or Alipay orders
 * placed with PaymentManager. On view creation it stores the offer and SKU codes from the
 * arguments in the activity-scoped view model, builds feature rows and a tip with the price text
 * colored, and wires the buttons. The purchase button opens a dialog whose
 * PaymentWaySelectionHandler can lead to startPayment, which shows a progress dialog and places an
 * order with the shared paymentResultListener. That listener removes the progress dialog, posts a
 * PaymentResult on RxBus, and then shows a toast, an inline retryable error view, or a success
 * dialog. View lookups go through viewCache, which is cleared when the view is destroyed.
 */
package com.evernote.engine.gnome

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.evernote.client.tracker.Tracker
import com.evernote.payment.PaymentCallback
import com.evernote.payment.PaymentManager
import com.evernote.payment.PaymentOrder
import com.evernote.payment.PaymentResult
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.OfferTracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.obnevio.rxbus.RxBus
import logging3.Timber as AppLogger

class GnomeFreeTrialFragment : EvernoteFragment() {
    /**
     * Scoped to the host activity, so the payment dialogs and handlers created here can share the
     * same SKU, price and payment-way state.
     */
    internal val viewModel: GnomeFreeTrialViewModel by activityViewModels()
    private var errorView: View? = null

    /**
     * Maps a view id to its looked-up view, so repeated lookups skip findViewById; it is filled
     * only by findCachedViewById.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Counts pending-order queries made since the last startPayment, which resets it to zero.
     */
    private var retryCount = 0
    private val maxRetryCount = 10
    /**
     * Created lazily and reused for every order this fragment places, so all callbacks share
     * retryCount and errorView.
     */
    private val paymentResultListener by lazy {
        object : PaymentCallback {
            override fun onPayStart() {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "GnomeFreeTrialFragment onPayUncertain")
                }
                (mActivity as EvernoteFragmentActivity).betterRemoveDialog(828)

                // retryCount is incremented before each query, so one payment makes at most 11
                // queries: the check still passes at 10, which becomes 11, and the next callback
                // returns.
                if (retryCount > maxRetryCount) {
                    return
                }
                // The count rises on every callback, but only WeChat payments go on to query the
                // order.
                retryCount++
                if (paymentWay == PaymentWay.WX_PAY) {
                    // The premium flag decides which query is sent: pending orders when it is set,
                    // paid orders otherwise.
                    if (PaymentManager.getInstance(account.info).isPremiumFlag) {
                        PaymentManager.getInstance(account.info).queryOrderPending()
                    } else {
                        PaymentManager.getInstance(account.info).queryOrderPaid()
                    }
                }
            }

            override fun onPayError(errorCode: String?, message: String?) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "GnomeFreeTrialFragment onPayError")
                }
                (mActivity as EvernoteFragmentActivity).betterRemoveDialog(828)
                // The result is posted before the code-specific handling, so RxBus subscribers see
                // every failure, including cancellations and codes that get a retry view.
                RxBus.getDefault().post(PaymentResult(false, errorCode, message))
                // Any code not listed here, including a null code, falls to the generic failure
                // toast.
                when (errorCode) {
                    "1005" -> {
                        ToastUtils.show(R.string.yx_payment_alipay_not_installed)
                    }
                    "1001" -> {
                        ToastUtils.show(R.string.yx_payment_wechat_not_installed)
                        Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
                    }
                    "6001" -> {
                        ToastUtils.show(R.string.yx_payment_cancelled)
                    }
                    "1006", "1007" -> {
                        // Launched in lifecycleScope on Main so the error view is changed on the
                        // main thread and the work is cancelled once the fragment's lifecycle is
                        // destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            showPaymentError(errorCode)
                        }
                    }
                    else -> {
                        ToastUtils.show(R.string.yx_payment_failed)
                    }
                }
            }

            override fun onPaymentInfoReady(order: PaymentOrder?) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "GnomeFreeTrialFragment onPaySuccess")
                }
                (mActivity as EvernoteFragmentActivity).betterRemoveDialog(828)
                // A success result goes out before the dialog is added, so subscribers learn of it
                // even if the transaction does not show the dialog.
                RxBus.getDefault().post(PaymentResult(true, null, null))
                val supportFragmentManager = mActivity.supportFragmentManager
                // FreeTrialResetAction receives this fragment, which lets the success dialog call
                // back into it.
                val dialog = GnomeTrialPaymentSuccessDialog(FreeTrialResetAction(this@GnomeFreeTrialFragment))
                dialog.arguments = Bundle()
                supportFragmentManager.beginTransaction().add(dialog, "GnomeFreeTrialPaymentSuccess").commit()
            }

            override fun onPayResult(code: Int) {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "GnomeFreeTrialFragment onInvalidCoupon")
                }
            }

            override fun onPayCancel() {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "GnomeFreeTrialFragment onPayCancel")
                }
                ToastUtils.show(R.string.yx_payment_cancelled)
                (mActivity as EvernoteFragmentActivity).betterRemoveDialog(828)
            }
        }
    }

    // ================================== Clicks
    /**
     * 点击购买
     */
    fun onPurchaseClicked(view: View) {
        // Does nothing while the fragment is detached or no SKU data has been loaded yet.
        if (mActivity != null && viewModel.getSkuData().value != null) {
            val data = viewModel.getSkuData().value
            GnomeFreeTrialPurchaseDialog(
                mActivity,
                data!!,
                PaymentWaySelectionHandler(this)
            ).show()
        }
    }

    /**
     * 支付失败重试
     */
    fun onErrorRetryClicked(errorCode: String?, view: View) {
        // Hides the error view before retrying so it does not stay visible while the new attempt
        // runs.
        errorView?.isVisible = false
        // One of the two retryable codes places a new order from scratch; the other only queries
        // the existing order again. Other codes do nothing beyond hiding the view.
        when (errorCode) {
            "1006" -> {
                startPayment()
            }
            "1007" -> {
                // Alipay queries the current order; any other payment way queries through
                // queryOrderFree.
                if (paymentWay == PaymentWay.ALI_PAY) {
                    PaymentManager.getInstance(account.info).queryCurrentOrder()
                } else {
                    PaymentManager.getInstance(account.info).queryOrderFree()
                }
            }

        }
    }

    /**
     * 点击关闭
     */
    fun onCloseClicked(view: View) {
        finishActivity()
    }

    // ================================== Payment
    private fun showPaymentError(errorCode: String?) {
        // A ViewStub can only be inflated once, so the inflated view is kept and later errors just
        // make it visible again.
        if (errorView == null) {
            val stub = findCachedViewById(R.id.gnome_payment_error_view_stub) as ViewStub?
            errorView = stub?.inflate()
        }
        errorView?.isVisible = true

        // The close button, divider and retry button are shown, and the listeners are set again on
        // each call, so the retry button passes the latest error code to onErrorRetryClicked.
        findCachedViewById(R.id.close_btn)?.isVisible = true
        findCachedViewById(R.id.divider)?.isVisible = true
        findCachedViewById(R.id.refresh)?.isVisible = true
        (findCachedViewById(R.id.error_tip) as TextView?)?.text = getString(R.string.yx_payment_failed)
        (findCachedViewById(R.id.refresh) as TextView?)?.text = getString(R.string.retry)
        findCachedViewById(R.id.close_btn)?.setOnClickListener {
            finishActivity()
        }
        findCachedViewById(R.id.refresh)?.setOnClickListener {
            onErrorRetryClicked(errorCode, it)
        }
    }

    internal fun startPayment() {
        // A SKU code taken from the fragment arguments wins, and the view model's own getSkuCode
        // is the fallback when none was passed.
        val skuCode = viewModel.getSkuCodeLiveData().value ?: viewModel.getSkuCode()

        // Each new order gets a fresh budget of pending-order queries.
        retryCount = 0

        (mActivity as EvernoteFragmentActivity?)?.betterShowDialog(828)
        // WeChat is used only when chosen explicitly, and every other payment way places an Alipay
        // order. Both share the same listener and the progress dialog it removes.
        if (paymentWay == PaymentWay.WX_PAY) {
            PaymentManager.getInstance(account.info)
                .placeWeChatOrder(mActivity, skuCode, null, true, null, paymentResultListener)
        } else {
            PaymentManager.getInstance(account.info)
                .placeAlipayOrder(mActivity, skuCode, null, true, null, paymentResultListener)
        }
    }

    /**
     * Falls back to Alipay when no payment way has been selected yet.
     */
    private val paymentWay
        get() = viewModel.paymentWayLiveData.value ?: PaymentWay.ALI_PAY

    // ================================== View
    override fun getFragmentName(): String = GnomeFreeTrialFragment::class.java.name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_gnome_free_trial, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed layout, so they are dropped here to keep a
        // recreated view from reading stale references.
        viewCache.clear()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both extras may be missing, and then null is stored, so startPayment falls back to the
        // view model's SKU code.
        val offerCode = arguments?.getString("extra_offer_code", null)
        val skuCode = arguments?.getString("extra_sku_code", null)
        OfferTracker.track(offerCode)
        viewModel.getSkuCodeLiveData().value = skuCode
        viewModel.messageLiveData.value = offerCode

        val contents = arrayOf(
            GnomeFeatureItem(getString(R.string.gnome_trial_sync_devices)),
            GnomeFeatureItem(getString(R.string.gnome_trial_upload_limit, "10GB")),
            GnomeFeatureItem(getString(R.string.gnome_trial_access_notebooks_offline)),
            GnomeFeatureItem(getString(R.string.gnome_trial_free_7_days, 7)),
            GnomeFeatureItem(
                getString(
                    R.string.gnome_trial_billed_annualy,
                    getString(R.string.gnome_free_trail_price_param1, viewModel.getPrice())
                ),
                Color.parseColor("#333333"),
                getString(R.string.gnome_free_trail_price_param1, viewModel.getPrice())
            )
        )
        // Each item inflates its own row into the features container, with attachToRoot false, and
        // is then added to it explicitly.
        contents.filterNotNull().forEach { item ->
            val inflate = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_item_gnome_free_trial,
                findCachedViewById(R.id.gnome_free_trial_features) as LinearLayout?,
                false
            )

            inflate.findViewById<TextView>(R.id.iv_gnome_trial_feature_text)?.apply {
                val content = SpannableStringBuilder(item.text)

                // Only the first occurrence of a non-empty highlight is colored, and a missing
                // match leaves the text plain. For example, with text "Pay 9 now" and highlight
                // "9", the span runs from index 4 to 5.
                item.highLightText?.let {
                    if (it.isNotEmpty()) {
                        val index = content.indexOf(it, ignoreCase = false)
                        if (index > -1) {
                            content.setSpan(
                                ForegroundColorSpan(
                                    item.highLightColorId ?: Color.parseColor(
                                        "#333333"
                                    )
                                ), index, index + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
                this.text = content
            }
            (findCachedViewById(R.id.gnome_free_trial_features) as LinearLayout?)?.addView(inflate)
        }


        // Case - Tips
        val priceString = getString(R.string.gnome_free_trail_price_param1, viewModel.getPrice())
        // The price is formatted with the same resource as priceString, so indexOf can find it in
        // the tip text and color just that part.
        val tipContent =
            getString(R.string.gnome_free_trial_tip, viewModel.getNpd().toString(), priceString)

        val content = SpannableStringBuilder(tipContent)

        // If the tip resource does not contain the price text, indexOf returns -1 and the tip is
        // shown without a span.
        val priceIndex = content.indexOf(priceString, ignoreCase = false)
        val color = ForegroundColorSpan(Color.parseColor("#333333"))
        if (priceIndex > -1) {
            content.setSpan(color, priceIndex, priceIndex + priceString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        (findCachedViewById(R.id.tv_gnome_free_trial_tip) as TextView?)?.text = content

        // Listeners go through findCachedViewById, so a missing view in the layout is skipped
        // rather than throwing.
        findCachedViewById(R.id.btn_gnome_free_trial)?.setOnClickListener {
            onPurchaseClicked(it)
        }
        findCachedViewById(R.id.iv_gnome_free_trial_close)?.setOnClickListener {
            onCloseClicked(it)
        }

        ViewCompat.setOnApplyWindowInsetsListener(view, object : OnApplyWindowInsetsListener {
            // The top padding is read once when the listener is created, so each insets dispatch
            // adds the system-bar inset to that base instead of adding it again to an already
            // padded view.
            private val originalPadding = requireView().paddingTop
            override fun onApplyWindowInsets(v: View?, insets: WindowInsetsCompat?): WindowInsetsCompat {
                val inset = insets?.getInsets(WindowInsetsCompat.Type.systemBars())
                if (null != inset) {
                    view.updatePadding(top = originalPadding + inset.top)
                }
                // The insets are returned unchanged so child views still receive them, and
                // CONSUMED is returned only when none were passed in.
                return insets ?: WindowInsetsCompat.CONSUMED
            }
        })
    }

    /**
     * Finds a view of the fragment's layout by id and caches it until the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? {
        // Returns null without caching when there is no view yet or the id is absent, so a later
        // call tries the lookup again.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun getDialogId(): Int = 0

    companion object {
        const val DIALOG_ID = 0
    }
}
