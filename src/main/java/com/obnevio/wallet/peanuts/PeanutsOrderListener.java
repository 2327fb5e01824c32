/*
 * Continues a resource pack purchase once the order exists. With an order number it either asks
 * for the trade passcode or pays directly. A failed order closes loading dialog 1.
 */
package com.obnevio.wallet.peanuts;

import android.text.TextUtils;

import com.obnevio.wallet.PaymentManager;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.WalletPasswordVerificationActivity;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;

class PeanutsOrderListener implements PaymentManager.OrderResultCallback {

    final ResPackPaymentActivity activity;

    PeanutsOrderListener(ResPackPaymentActivity resPackPaymentActivity) {
        activity = resPackPaymentActivity;
    }

    @Override
    public void onSuccess(OrderResult orderResult) {
        Order order = orderResult.order;
        // An order without a number takes neither branch.
        if (order != null && !TextUtils.isEmpty(order.orderNumber)) {
            // The passcode step applies only to balance payments when the passcode flag is true.
            // The null check stops a missing flag from throwing during unboxing.
            if (activity.balanceRadio.isChecked() && WalletManager.getInstance().getTradePasscodeEnabled() != null && WalletManager.getInstance().getTradePasscodeEnabled()) {
                WalletPasswordVerificationActivity.start(activity, 1, orderResult.order.orderNumber);
            } else {
                activity.payOrder(orderResult.order.orderNumber);
            }
        }
    }

    @Override
    public void onFailure() {
        activity.betterRemoveDialog(1);
    }
}
