/*
 * Starts the platform payment once an order with its payment info has been created, choosing the
 * payment path from the order's pay type.
 */
package com.obnevio.wallet;

import com.google.gson.Gson;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;
import wallet.PayType;

class PaymentOrderListener implements PaymentManager.OrderWithPayInfoCallback {

    final WalletPaymentActivity activity;

    PaymentOrderListener(WalletPaymentActivity walletPaymentActivity) {
        activity = walletPaymentActivity;
    }

    @Override
    public void onSuccess(OrderWithPayInfo orderWithPayInfo) {
        PayType payType = orderWithPayInfo.order.payType;
        // The payInfo string is JSON in both branches: for WeChat it is mapped onto PayInfo with
        // Gson, and for Alipay it is handed over as a raw JSONObject. Any other pay type does
        // nothing.
        if (payType == PayType.WXPAY_APP) {
            PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
            PaymentManager.getInstance().payWithWechat(activity, payInfo);
        } else if (payType == PayType.ALIPAY_APP) {
            try {
                PaymentManager.getInstance().payWithAlipay(activity, new JSONObject(orderWithPayInfo.payInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
