/*
 * An RxJava Action run after a super-VIP purchase succeeds. It tells the hosting activity about
 * the success, lets the fragment complete, tracks an analytics event and posts a successful
 * PaymentResult with code "200" on the RxBus. The tracked event carries the offer code and is
 * labelled by whether the account has a phone number.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip;

import android.text.TextUtils;

import analytics.AnalyticsDimension;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.NewPaymentActivity;
import com.evernote.payment.PaymentResult;

import io.reactivex.functions.Action;

import java.util.HashMap;

public final class SuperVipPurchaseSuccessTask implements Action {
    public final SuperVipPaymentFragment fragment;

    @Override
    public final void run() {
        SuperVipPaymentFragment fragment = this.fragment;
        int i = SuperVipPaymentFragment.DEFAULT_ZERO;
        ((NewPaymentActivity) fragment.mActivity).onPaySuccess();
        fragment.onPaymentCompleted();
        HashMap hashMap = new HashMap();
        hashMap.put(AnalyticsDimension.OFFER_CODE, fragment.getOfferCode());
        String str2 = "with_phone_number";
        // An empty or null phone number is tracked as "without_phone_number", and any other value
        // as "with_phone_number".
        Tracker.trackEvent("upgrade_master", "show_success_purchase_page", (!TextUtils.isEmpty(fragment.getAccount().getAccountInfo().getPhoneNumber())) ? str2 : "without_phone_number", hashMap, null);
        PaymentResult fromInternalCompletedEvernoteSuccessfully = new PaymentResult(true, "200", "");
        com.obnevio.rxbus.RxBus.getDefault().post(fromInternalCompletedEvernoteSuccessfully);
    }

    public SuperVipPurchaseSuccessTask(SuperVipPaymentFragment fragment) {
        this.fragment = fragment;
    }
}
