/*
 * Base screen for a subscription offer: subclasses supply the layout, views and view model, and
 * this class links billing, a plan picker dialog and view-model state. Prices come from
 * createIntent extras, then from billing price events, and each complete update rebuilds the
 * picker. User input goes to the view model as InterstitialAction values, and the
 * InterstitialState it emits drives purchasing, finishing, or showing and cancelling the picker.
 */
package com.evernote.messages

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import app.component.ComponentResolver
import app.image.ServiceLevel
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.BillingUtil
import com.evernote.billing.prices.Price
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.tiers.SubscriptionPickerDialog
import com.obnevio.R
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

abstract class InterstitialActivity : BetterFragmentActivity() {
    companion object {
        const val OFFER_CODE_INTENT_EXTRA = "OFFER_CODE_INTENT_EXTRA"
        private const val MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA = "MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA"
        private const val YEARLY_PRICE_INTENT_EXTRA = "YEARLY_PRICE_INTENT_EXTRA"

        /**
         * clazz is the activity to start, normally a concrete subclass; both prices are optional
         * and are read back in onCreate.
         */
        @JvmStatic
        fun createIntent(context: Context, clazz: Class<*>, offerCode: String, monthlyPrice: Price? = null, yearlyPrice: Price? = null): Intent =
                Intent(context, clazz).apply {
                    putExtra(OFFER_CODE_INTENT_EXTRA, offerCode)
                    putExtra(MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA, monthlyPrice)
                    putExtra(YEARLY_PRICE_INTENT_EXTRA, yearlyPrice)
                }
    }

    /**
     * Null when BillingUtil returns none; then no prices stream in and the PURCHASING state does
     * nothing.
     */
    private var billingFragment: BillingFragmentInterface? = null
    /**
     * Assigned in onCreate before either subscription starts, so state handlers and onDestroy can
     * rely on it.
     */
    protected lateinit var subscriptionPickerDialog: SubscriptionPickerDialog
    protected val disposables = CompositeDisposable()

    abstract val viewModel: ObservableViewModel<InterstitialState, InterstitialAction>
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    protected abstract fun getLayoutId(): Int
    protected abstract fun setUpViews()
    protected abstract fun onPricesLoaded()
    protected var monthlyPrice: Price? = null
    protected var yearlyPrice: Price? = null
    lateinit var offerCode: String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        billingFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to finish before viewModel is first used below, as the abstract viewModel
        // may depend on the injected viewModelFactory.
        val injectorBuilder = ComponentResolver.resolve(this, InjectorBuilderProvider::class.java).getInjectorBuilder()
        injectorBuilder.withActivity(this)
        injectorBuilder.build().inject(this)

        monthlyPrice = intent.getSerializableExtra(MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA) as Price?
        yearlyPrice = intent.getSerializableExtra(YEARLY_PRICE_INTENT_EXTRA) as Price?

        setContentView(getLayoutId())
        setUpViews()
        // Built here from the intent prices, so the dialog exists even if billing never reports
        // prices.
        createPickerDialog()


        billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, account, offerCode).also {
            if (null != it) {
                disposables += it.observePriceEvents()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { prices ->
                            monthlyPrice = prices["premium_1mon"]
                            yearlyPrice = prices["premium_1year"]
                            if (monthlyPrice != null && yearlyPrice != null) {
                                createPickerDialog()
                                onPricesLoaded()
                            }
                        }
            }
        }

        disposables += viewModel.observeState()
                .subscribe { (state, serviceInfo, _) ->
                    when (state) {
                        InterstitialState.PURCHASING -> billingFragment?.purchaseItem(serviceInfo?.sku, this)
                        InterstitialState.CLOSING -> finish()
                        InterstitialState.SHOWING_PICKER_DIALOG -> subscriptionPickerDialog.showAdjusted(this)
                        InterstitialState.CANCELED -> subscriptionPickerDialog.cancel()
                        else -> {
                        }
                    }
                }
    }

    /**
     * Each call replaces the dialog: choosing a plan dismisses it and sends Purchase for the
     * chosen period, while cancelling goes through InterstitialCancelListener.
     */
    private fun createPickerDialog() {
        subscriptionPickerDialog = SubscriptionPickerDialog(this, ServiceLevel.PREMIUM, monthlyPrice, yearlyPrice).also { d ->
            d.setSubscriptionPickerListener(object : SubscriptionPickerDialog.SubscriptionPickerListener {
                override fun onSubscriptionSelected(selectedPrice: Price, isMonthlySubscription: Boolean) {
                    d.dismiss()
                    viewModel.accept(InterstitialAction.Purchase(isMonthlySubscription))
                }

                override fun onCancel() {
                    d.cancel()
                }
            })
            d.setOnCancelListener(InterstitialCancelListener(this))
        }
        subscriptionPickerDialog.setBillingCycleText(getString(R.string.device_limit_subscription_picker_dialog_copy))
    }

    override fun onDestroy() {
        // Subscriptions end first, so no state or price event can reach the dialog while it is
        // cancelled.
        disposables.dispose()
        subscriptionPickerDialog.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        // Sent on every resume, but SubscriptionUiMapper maps only the first Continue to a state.
        viewModel.accept(InterstitialAction.Continue)
        super.onResume()
    }

    override fun isPinLockable(): Boolean = true

    /**
     * The argument must occur in the formatted text, since the span starts at its first index; for
     * example, text "Only 5 left" with string "5" bolds offsets 5 to 6.
     */
    protected fun getBoldedString(@StringRes stringId: Int, string: String): SpannableString {
        return SpannableString(getString(stringId, string)).apply {
            val start = indexOf(string)
            setSpan(StyleSpan(Typeface.BOLD),
                    start,
                    start + string.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }


    /**
     * SubscriptionUiMapper maps Skip to SHOWING_PICKER_DIALOG, so this requests the picker instead
     * of showing it directly.
     */
    protected fun requestPickerDialog() {
        viewModel.accept(InterstitialAction.Skip)
    }

    protected fun dismiss() {
        // Uses CloseInterstitial's default argument; it maps to CLOSING, which finishes the
        // activity.
        viewModel.accept(InterstitialAction.CloseInterstitial())
    }
}
