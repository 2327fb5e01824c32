/*
 * Bridges recharge order creation to payment. A created order's number is passed to startRecharge,
 * and a failed creation is ignored.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderResult;

class RechargeOrderListener implements PaymentManager.OrderResultCallback {
    final WalletRechargeActivity activity;

    RechargeOrderListener(WalletRechargeActivity walletRechargeActivity) {
        activity = walletRechargeActivity;
    }

    @Override
    public void onSuccess(OrderResult orderResult) {
        activity.startRecharge(orderResult.order.orderNumber);
    }

    @Override
    public void onFailure() {
    }
}
