/*
 * Receives order-creation results for the transcriptions payment activity: both outcomes call
 * betterRemoveDialog(1), and success first registers the activity as PaymentManager's listener,
 * then passes the new order number to the activity's createOrder.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;

import logging2.Logger2;

class WalletPaymentCallback implements PaymentManager.OrderResultCallback {

    final TranscriptionsPaymentActivity activity;

    WalletPaymentCallback(TranscriptionsPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(OrderResult result) {
        activity.betterRemoveDialog(1);
        Order order = result.order;

        Logger2 logger = PaymentManager.LOG;
        PaymentManager.getInstance().setListener(activity);

        activity.createOrder(order.orderNumber);
    }

    @Override
    public void onFailure() {
        activity.betterRemoveDialog(1);
    }
}
