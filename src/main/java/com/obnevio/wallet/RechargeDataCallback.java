/*
 * Receives the recharge options request. On either outcome it removes loading dialog 828, and on
 * success it stores the parsed reply on the activity and builds the price options from its deposit
 * list.
 */
package com.obnevio.wallet;

import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;

import app.net.callback.ResponseHandler;

class RechargeDataCallback extends ResponseHandler {
    final WalletRechargeActivity activity;

    RechargeDataCallback(WalletRechargeActivity walletRechargeActivity) {
        activity = walletRechargeActivity;
    }

    @Override
    public void onFailure(int code, String response) {
        activity.betterRemoveDialog(828);
    }

    @Override
    public void onSuccess(int code, String response) {
        activity.betterRemoveDialog(828);
        LoadBalanceDepositeDataReply depositeDataReply = new Gson().fromJson(response,
                LoadBalanceDepositeDataReply.class);
        // The whole reply is kept on the activity, and only its balanceDeposites list is passed on
        // for display.
        activity.depositeData = depositeDataReply;
        WalletRechargeActivity.populateProducts(activity, depositeDataReply.balanceDeposites);
    }
}
