/*
 * Handles the master upgrade button. It logs a click event with the activity's offer code and
 * refreshes the account. It then opens the payment screen with the yearly extra, the activity's
 * payment info and the master SKU taken from the super VIP payment info.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.payment.NewPaymentActivity;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.ServiceLevelSkuData;

import java.lang.ref.WeakReference;

import app.tracking.payment.PaymentTracker;

class UpgradeMasterClickListener implements View.OnClickListener {

    final NewTierCarouselActivity activity;

    UpgradeMasterClickListener(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PaymentTracker.trackPaymentEvent("click_upgrade_master", activity.commerceOfferCode);

        // masterSku stays null when the super VIP payment info or its SKU data has not been set;
        // it is passed on as null.
        ServiceLevelSkuData masterSku = null;
        if (activity.superVipPaymentInfo != null && activity.superVipPaymentInfo.skuData != null) {
            masterSku = activity.superVipPaymentInfo.skuData.master;
        }

        // The payment launcher gets the activity through a WeakReference, so it does not hold the
        // activity strongly.
        WeakReference reference = new WeakReference<>(this.activity);
        String offerCode = this.activity.commerceOfferCode;
        this.activity.getAccount().refreshAccount();
        PaymentInfoModel paymentInfoModel = this.activity.paymentInfo;

        NewPaymentActivity.startPaymentActivity(
                reference, null, offerCode, "paymentIntentExtraYearly", paymentInfoModel, masterSku,
                null, false, null,
                false, true,
                this.activity.svipPromoCode, this.activity.commercePromoCode);
    }
}
