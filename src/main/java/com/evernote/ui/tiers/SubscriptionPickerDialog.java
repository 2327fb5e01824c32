/*
 * Dialog that lets the user choose between a monthly and a yearly price for the Plus or Premium
 * tier. The constructor checks its arguments and inflates the layout. It fills the first option
 * with the monthly price and the second with the yearly price and its savings, preselects yearly,
 * and wires the buttons. CancelClickListener and NextClickListener read the shared listener and
 * option fields at click time and call back onCancel or onSubscriptionSelected. Callers should
 * check isInitializationSuccessful, set a listener, then call showAdjusted, which narrows the
 * dialog on small screens before showing it.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import logging2.Logger2;
import app.image.ServiceLevel;

/**
 * This class is meant to give users the ability to choose between a
 * monthly or yearly subscription.
 */
public class SubscriptionPickerDialog extends Dialog {

    /**
     * CancelClickListener and NextClickListener also use this logger for their log lines.
     */
    protected static final Logger2 LOG = Logger2.forTag(SubscriptionPickerDialog.class.getSimpleName());

    /**
     * Stays false unless the constructor runs to its end; any null argument leaves it false.
     */
    private boolean initializationSuccessful;

    /**
     * The cancel and next handlers read this on each click; while it is null, their clicks only
     * log a warning.
     */
    protected SubscriptionPickerListener listener;

    private View rootView;
    private View titleView;
    private TextView billingCycleTextView;
    private View bottomView;
    /**
     * The first option holds the monthly price and the second the yearly one; NextClickListener
     * relies on the first radio button meaning monthly.
     */
    protected PriceOption firstOption;
    protected PriceOption secondOption;
    private TextView cancelButtonTextView;
    private TextView nextButtonTextView;

    /**
     * On a null context, level or price, the constructor logs and returns before setContentView,
     * leaving every view field null, which is why the setters and showAdjusted check for null.
     */
    public SubscriptionPickerDialog(Context context, ServiceLevel feature, Price monthlyPrice, Price yearlyPrice) {
        super(context);

        if (context == null) {
            LOG.error("init - context is null; aborting and setting mInitializationSuccessful to false", null);
            initializationSuccessful = false;
            return;
        } else if (feature == null) {
            LOG.error("init - feature is null; aborting and setting mInitializationSuccessful to false", null);
            initializationSuccessful = false;
            return;
        } else if (monthlyPrice == null || yearlyPrice == null) {
            LOG.error("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false", null);
            initializationSuccessful = false;
            return;
        }

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.subscription_picker_dialog);

        rootView = findViewById(R.id.subscription_picker_root_view);
        titleView = findViewById(R.id.subscription_picker_title_view);
        billingCycleTextView = (TextView) findViewById(R.id.choose_billing_cycle_text_view);
        bottomView = findViewById(R.id.subscription_picker_bottom_view);
        firstOption = new PriceOption();
        firstOption.radioButton = (RadioButton) findViewById(R.id.first_radio_button);
        firstOption.pricePerPeriodTextView = (TextView) findViewById(R.id.first_price_per_period_text_view);
        firstOption.billedPeriodTextView = (TextView) findViewById(R.id.first_billed_period_text_view);
        firstOption.billedWhenTextView = (TextView) findViewById(R.id.first_billed_when_text_view);
        firstOption.freeTrialTextView = (TextView) findViewById(R.id.start_free_trial_monthly);
        secondOption = new PriceOption();
        secondOption.radioButton = (RadioButton) findViewById(R.id.second_radio_button);
        secondOption.pricePerPeriodTextView = (TextView) findViewById(R.id.second_price_per_period_text_view);
        secondOption.billedPeriodTextView = (TextView) findViewById(R.id.second_billed_period_text_view);
        secondOption.billedWhenTextView = (TextView) findViewById(R.id.second_billed_when_text_view);
        cancelButtonTextView = (TextView) findViewById(R.id.cancel_button_text_view);
        nextButtonTextView = (TextView) findViewById(R.id.next_button_text_view);

        Resources resources = context.getResources();

        // specifics for each tier
        switch (feature) {
            // Only PLUS and PREMIUM get tier text and a tinted title; other levels keep the
            // layout's defaults.
            case PLUS:
                billingCycleTextView.setText(resources.getString(R.string.choose_plus_billing_cycle));
                // The title background uses a 4 dp corner radius converted to pixels.
                ViewUtil2.setRoundedBackground(titleView, resources.getColor(R.color.plus_tier_blue), DisplayUtils.dpToPx(4f));
                break;
            case PREMIUM:
                billingCycleTextView.setText(resources.getString(R.string.choose_premium_billing_cycle));
                ViewUtil2.setRoundedBackground(titleView, resources.getColor(R.color.premium_tier_green), DisplayUtils.dpToPx(4f));
                break;
            default:
                break;
        }

        // initialize the first price option
        PriceOption priceOption = firstOption;
        // Monthly starts unchecked and yearly checked below, so pressing Next without touching the
        // options reports the yearly price.
        priceOption.radioButton.setChecked(false);
        priceOption.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer, monthlyPrice.getPriceString()));
        // center the text view vertically
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) priceOption.pricePerPeriodTextView.getLayoutParams();
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceOption.pricePerPeriodTextView.setLayoutParams(relativeParams);
        priceOption.billedWhenTextView.setText(R.string.billed_monthly);
        priceOption.billedPeriodTextView.setVisibility(View.GONE); // no savings text for monthly

        // initialize the second price option
        priceOption = secondOption;
        priceOption.radioButton.setChecked(true);
        // Shows the yearly price spread over months, as computed by Price, in the same per-month
        // format as the monthly option, so the two rows compare directly.
        priceOption.pricePerPeriodTextView.setText(context.getString(R.string.per_month_longer, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice)));
        // The savings figure comes from Price.getYearlySavings, which compares the monthly and
        // yearly prices.
        String yearlySavingsString = context.getString(R.string.save_money, Price.getYearlySavings(monthlyPrice, yearlyPrice));
        priceOption.billedPeriodTextView.setText(yearlySavingsString);

        // Any level other than PLUS, including BASIC, takes the Premium colors here and for the
        // buttons below.
        if (feature.equals(ServiceLevel.PLUS)) {
            priceOption.billedPeriodTextView.setTextColor(resources.getColor(R.color.plus_purchase_button_yearly));
        } else {
            priceOption.billedPeriodTextView.setTextColor(resources.getColor(R.color.premium_purchase_button_yearly));
        }

        priceOption.billedWhenTextView.setText(R.string.billed_annually);
        priceOption.billedPeriodTextView.setVisibility(View.VISIBLE); // show the savings text for yearly

        firstOption.billedWhenTextView.setVisibility(View.VISIBLE); // show the billed-when for first option
        secondOption.billedWhenTextView.setVisibility(View.VISIBLE); // show the billed-when for second option

        // event listeners for the two price option radio buttons
        RadioClickListener clickListener = new RadioClickListener(this);
        firstOption.radioButton.setOnClickListener(clickListener);
        secondOption.radioButton.setOnClickListener(clickListener);

        // put rounded corners on the y-axis
        ViewUtil2.setRoundedCornersBackground(bottomView, resources.getColor(R.color.white), DisplayUtils.dpToPx(4f), false, false, true, true);

        // A transparent window background leaves only the views' own rounded backgrounds visible
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);

        cancelButtonTextView.setOnClickListener(new CancelClickListener(this));
        // Prices go yearly first and monthly second, matching NextClickListener's constructor.
        nextButtonTextView.setOnClickListener(new NextClickListener(this, yearlyPrice, monthlyPrice));

        if (feature.equals(ServiceLevel.PLUS)) {
            cancelButtonTextView.setTextColor(resources.getColor(R.color.plus_purchase_button_yearly));
            nextButtonTextView.setTextColor(resources.getColor(R.color.plus_purchase_button_yearly));
        } else {
            cancelButtonTextView.setTextColor(resources.getColor(R.color.premium_purchase_button_yearly));
            nextButtonTextView.setTextColor(resources.getColor(R.color.premium_purchase_button_yearly));

        }

        // Only the first option has a free-trial view, and it is always hidden;
        // secondOption.freeTrialTextView is never assigned.
        firstOption.freeTrialTextView.setVisibility(View.GONE);

        initializationSuccessful = true;
    }

    /**
     * Sets the billing cycle text of the subscription picker dialog
     */
    public void setBillingCycleText(@StringRes int textId) {
        // The null check covers a failed construction, where the text view was never looked up;
        // the call then does nothing.
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(textId);
        }
    }

    /**
     * Sets the billing cycle text of the subscription picker dialog
     */
    public void setBillingCycleText(String text) {
        if (billingCycleTextView != null) {
            billingCycleTextView.setText(text);
        }
    }

    /**
     * Set the listener for this class
     */
    public void setSubscriptionPickerListener(SubscriptionPickerListener listener) {
        this.listener = listener;
    }

    /**
     * If necessary, adjust the width of the dialog so that it will show properly on any device
     */
    public void showAdjusted(Activity activity) {
        // Example: with a 400 px screen and a 420 px dialog width, 400 <= 420, so the title and
        // bottom views get (int)(400 * 0.96) = 384 px width; on wider screens the layout is left
        // alone.
        int screenWidth = DisplayUtils.getScreenWidth();
        float dialogWidth = activity.getResources().getDimension(R.dimen.subscription_picker_dialog_width);
        if (screenWidth <= dialogWidth) {
            int readjustedWidth = (int) (screenWidth * .96);

            if (titleView != null && bottomView != null) {
                // New LinearLayout params replace the views' existing params, so both parents must
                // be LinearLayouts; the height wraps content.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(readjustedWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(params);
                bottomView.setLayoutParams(params);
            } else {
                LOG.warn("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!", null);
            }
        }

        // The dialog is shown even when resizing was skipped or the views were missing.
        show();
    }

    /**
     * If the SubscriptionPickerDialog was not properly created, it was not initialized successfully. This method
     * allows external caller to check whether or not the initialization was successful.
     */
    public boolean isInitializationSuccessful() {
        return initializationSuccessful;
    }

    /**
     * Regular interface that notifies via callbacks if a subscription was selected or cancelled.
     */
    public interface SubscriptionPickerListener {

        /**
         * The user selected a subscription
         *
         * @param price      the price associated with the subscription
         * @param isMonthly false if it's a yearly subscription; true if it's monthly
         */
        void onSubscriptionSelected(Price price, boolean isMonthly);

        /**
         * The user selected to cancel
         */
        void onCancel();

    }

    /**
     * Plain holder for the views of one price row; the dialog constructor fills its fields.
     */
    class PriceOption {

        RadioButton radioButton;
        TextView pricePerPeriodTextView;
        TextView billedPeriodTextView;
        TextView billedWhenTextView;
        /**
         * Only the first option sets this view.
         */
        TextView freeTrialTextView;

        public PriceOption() {

        }
    }

}
