/*
 * Full-screen offer for a premium free trial. It fills a feature list, wires the start, close and
 * optional continue-with-basic controls, and shows a price line once prices load. Button handlers
 * live in the companion and either act on the activity directly or send InterstitialAction values
 * to a view model that is created on first access. BillingPresentationExperiment variants decide
 * both the price text and what the start button does.
 */
package com.evernote.messages.freetrial

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.evernote.AppPreferences as AccountLimits
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.billing.prices.Price
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.InterstitialAction
import com.evernote.util.TabletUtils
import com.obnevio.R
import kotlin.properties.ReadOnlyProperty
import app.image.ServiceLevel
import kotlin.reflect.KProperty

class FreeTrialInterstitialActivity : InterstitialActivity() {

    /**
     * On the first read, the view model comes from ViewModelProviders with viewModelFactory, and
     * an ObservableViewModelInstructor is attached to the activity lifecycle. Later reads return
     * the cached instance, so the observer is added only once.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<FragmentActivity, FreeTrialInterstitialViewModel> {
        private var cachedViewModel: FreeTrialInterstitialViewModel? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): FreeTrialInterstitialViewModel {
            if (cachedViewModel == null) {
                val viewModel = ViewModelProviders.of(thisRef, viewModelFactory)
                        .get(FreeTrialInterstitialViewModel::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(viewModel))
                cachedViewModel = viewModel
            }

            return cachedViewModel!!
        }
    }

    override val viewModel: FreeTrialInterstitialViewModel
        get() = viewModelDelegate.getValue(this, FreeTrialInterstitialActivity::viewModel)

    override fun getLayoutId(): Int = R.layout.free_trials_modal_layout

    override fun setUpViews() {
        val seven = getString(R.string.free_7_days)
        // Four lines are built in order. The last passes the free-7-days text through
        // getBoldedString inside the try-free-trial string.
        listOf(
                getString(R.string.sync_devices),
                getString(R.string.upload_limit, AccountLimits.AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM)),
                getString(R.string.access_notebooks_offline),
                getBoldedString(R.string.try_free_trial, seven)
        )
                .let { featureList ->
                    val featureContainer = findViewById<LinearLayout>(R.id.feature_list)
                    val inflater = LayoutInflater.from(this@FreeTrialInterstitialActivity)

                    featureList.forEach {
                        // Each item is inflated with attachToRoot false and then added by hand, so
                        // the rows follow the list's order.
                        val item = inflater.inflate(R.layout.free_trials_feature_item, featureContainer, false) as TextView
                        item.text = it
                        featureContainer.addView(item)
                    }
                }

        findViewById<Button>(R.id.start_free_trial_button)
                .setOnClickListener { onStartTrialClicked(this, it) }

        findViewById<ImageView>(R.id.close)
                .setOnClickListener { onCloseClicked(this, it) }

        // Unless the experiment is enabled, the continue-with-basic link keeps the visibility set
        // in its layout and gets no listener.
        if (FreeTrialPlacementWithBasicExperiment.isEnabled()) {
            findViewById<TextView>(R.id.continue_with_basic).let {
                it.setOnClickListener { view -> onContinueBasicClicked(this, view) }
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The branches are checked in order. The monthly variant shows the monthly price. Otherwise,
     * outside the billing-choice variant, the yearly price is shown as a per-month amount. In the
     * billing-choice variant the price line is left as it is.
     */
    override fun onPricesLoaded() {
        when {
            BillingPresentationExperiment.isMonthlyVariant() -> {
                findViewById<TextView>(R.id.price_info).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.per_month_longer, monthlyPrice?.priceString)
                }
            }
            !BillingPresentationExperiment.isBillingChoiceVariant() -> {
                findViewById<TextView>(R.id.price_info).apply {
                    visibility = View.VISIBLE
                    text = getString(
                            R.string.monthly_billed_annualy,
                            Price.getPerMonthPriceOfYearlyPrice(yearlyPrice))
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to sensor-driven portrait; tablets are not locked.
        if (! TabletUtils.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    companion object {
        /**
         * In the billing-choice variant, the user picks a plan in the picker dialog, which is
         * titled here before it is requested. Otherwise a Purchase action goes to the view model,
         * with its first flag set by whether the monthly variant is active and its second flag
         * true.
         */
        fun onStartTrialClicked(activity: FreeTrialInterstitialActivity, view: View) = when {
            BillingPresentationExperiment.isBillingChoiceVariant() -> with(activity) {
                subscriptionPickerDialog.setTitle(R.string.select_billing_after_trial)
                requestPickerDialog()
            }
            else -> activity.viewModel.accept(
                    InterstitialAction.Purchase(BillingPresentationExperiment.isMonthlyVariant(), true))
        }

        /**
         * Unlike the close icon, which calls dismiss directly, this goes through the view model as
         * a CloseInterstitial action carrying true.
         */
        fun onContinueBasicClicked(activity: FreeTrialInterstitialActivity, view: View) {
            activity.viewModel.accept(InterstitialAction.CloseInterstitial(true))
        }

        fun onCloseClicked(activity: FreeTrialInterstitialActivity, view: View) {
            activity.dismiss()
        }
    }
}
