/*
 * Shows an upgrade interstitial that lists premium limits and the yearly plan's per-month price. A
 * view model, made once through the factory, emits states that switch the screen between a single
 * continue button and a monthly/yearly plan picker. setUpViews fills the feature list and the
 * price line. onCreate subscribes to the state stream and sends RESUMING to showSimpleInterstitial
 * and TRIAL to showPicker. Plan buttons send a Purchase action that says whether monthly was
 * chosen, and other clicks open the picker dialog or dismiss.
 */
package com.evernote.ui.tiers.interstitial

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import app.image.ServiceLevel
import com.evernote.AppPreferences.AccountLimitsCache
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.messages.InterstitialAction
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialState
import com.obnevio.R
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class NoTierInterstitialActivity : InterstitialActivity() {

    // Created on first access and bound to the activity lifecycle.
    override val viewModel: NoTierInterstitialViewModel by object : ReadOnlyProperty<FragmentActivity, NoTierInterstitialViewModel> {
        // Cached view model, null until the first getValue, so the provider lookup and the
        // observer registration each happen only once.
        private var value: NoTierInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): NoTierInterstitialViewModel {
            if (value == null) {
                value = ViewModelProviders.of(thisRef, viewModelFactory).get(NoTierInterstitialViewModel::class.java).also {
                    thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                }
            }
            return value!!
        }
    }

    @SuppressLint("InlinedApi", "StringFormatInvalid")
    override fun setUpViews() {
        val container = findViewById<LinearLayout>(R.id.description_container)
        // The upload and note-size lines are bolded with the premium service level's formatted
        // limits, and the offline-access line stays plain.
        val limitStrings = listOf(
                getBoldedString(R.string.no_tiers_monthly_uploads, AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM)),
                getBoldedString(R.string.no_tiers_larger_notes, AccountLimitsCache.formatNoteSizeMax(ServiceLevel.PREMIUM)),
                SpannableString(getString(R.string.no_tiers_offline_access)))

        limitStrings.forEach {
            // Inflated with attachToRoot false and then added by hand, so each string becomes one
            // TextView, in list order.
            val title = layoutInflater.inflate(R.layout.no_tiers_interstitial_feature_item, container, false) as TextView
            title.text = it
            container.addView(title)
        }

        val perMonthPriceString = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        val unlimitedPaywallPerMonthPrice = Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)
        // If no per-month price can be derived, the line is set INVISIBLE rather than GONE, so its
        // layout space stays.
        if(perMonthPriceString != null && unlimitedPaywallPerMonthPrice != null) {
            val priceString = getString(R.string.no_tiers_month, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
            val monthInterstitialString = SpannableString(priceString)
            // Span bounds come from finding the price inside the formatted text. For example, with
            // "4.17/month" and price "4.17", the start is 0 and the end 4, so 0–4 is enlarged 1.8x
            // and 4–10 is bolded.
            val priceStartIndex = priceString.indexOf(perMonthPriceString)
            val priceEndIndex = perMonthPriceString.length + priceStartIndex
            monthInterstitialString.setSpan(RelativeSizeSpan(1.8f), priceStartIndex, priceEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            monthInterstitialString.setSpan(StyleSpan(Typeface.BOLD), priceEndIndex, priceString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.price_per_month).visibility = View.VISIBLE
            findViewById<TextView>(R.id.price_per_month).text = monthInterstitialString
        } else {
            findViewById<TextView>(R.id.price_per_month).visibility = View.INVISIBLE
        }

        findViewById<Button>(R.id.continue_button).setOnClickListener { requestPickerDialog() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    }

    override fun onPricesLoaded() {}


    /**
     * Back closes the picker dialog first if it is showing, and dismisses the interstitial only
     * when no dialog is open.
     */
    override fun onBackPressed() {
        if (subscriptionPickerDialog.isShowing) {
            subscriptionPickerDialog.cancel()
        } else {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription is held in disposables, and states other than RESUMING and TRIAL cause
        // no view change here.
        disposables.add(viewModel.observeState()
                .subscribe {
                    when (it.state) {
                        InterstitialState.RESUMING -> showSimpleInterstitial()
                        InterstitialState.TRIAL -> showPicker()
                    }
                })
    }

    private fun showSimpleInterstitial() {
        // In the RESUMING state the simplified group and the close icon are hidden, leaving the
        // continue and cancel controls with their listeners set again.
        val container = findViewById<Group>(R.id.simplified_button_container)
        container.visibility = View.GONE
        findViewById<ImageView>(R.id.close).visibility = View.INVISIBLE
        findViewById<Button>(R.id.continue_button).setOnClickListener { requestPickerDialog() }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
    }

    private fun showPicker() {
        // In the TRIAL state the standard button group is hidden, and the savings text, the close
        // icon and the two plan buttons carry the screen.
        val buttonContainer = findViewById<Group>(R.id.button_container)
        buttonContainer.visibility = View.GONE
        findViewById<TextView>(R.id.savings_text).text = getString(R.string.simplified_billing_savings, Price.getYearlySavings(monthlyPrice, yearlyPrice))
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        val monthlyButton = findViewById<Button>(R.id.monthly_continue_button)
        setupPlanButton(monthlyButton, true, R.string.simplified_billing_monthly_checkout_button, monthlyPrice?.priceString, 1.4f)
        val yearlyButton = findViewById<Button>(R.id.yearly_continue_button)
        // The monthly button shows the monthly price string and the yearly one the yearly price
        // per month, both with a 1.4x enlarged first line.
        setupPlanButton(yearlyButton, false, R.string.simplified_billing_yearly_checkout_button, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice), 1.4f)
    }

    /**
     * Formats the button label with the price and sizes its first line. A click sends Purchase,
     * with true for monthly and false for yearly.
     */
    private fun setupPlanButton(button: Button, isMonthly: Boolean, stringId: Int, price: String?, priceSizeMultiplier: Float) {
        val text = getString(stringId, price)
        val planText = SpannableString(text)
        // The size span runs from index 0 to the first line break. For "A\nB" it covers only "A",
        // so the price line must come first in the string resource.
        planText.setSpan(RelativeSizeSpan(priceSizeMultiplier), 0, text.indexOf('\n'), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        button.text = planText
        button.setOnClickListener {
            viewModel.accept(InterstitialAction.Purchase(isMonthly))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_devices_upgrade_interstitial
    }

    /**
     * Static click handlers that take the activity and the clicked view.
     */
    companion object {
        /** The cancel link's click: closes the interstitial. */
        @JvmStatic
        fun onCancelClicked(activity: NoTierInterstitialActivity, view: View) = activity.dismiss()

        /** A click of the interstitial: continue asks for the plan, cancel and close leave it. */
        @JvmStatic
        fun handleClick(activity: NoTierInterstitialActivity, view: View) = when (view.id) {
            // Any view id other than continue_button dismisses.
            R.id.continue_button -> activity.requestPickerDialog()
            else -> activity.dismiss()
        }
    }
}
