/*
 * Checks the reply to a trade passcode entry. A true result returns RESULT_OK to the caller with
 * the order number under "ORDER_NUMBER" and closes the screen. A false result shows the error tips
 * and keeps the screen open for another try.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.account.VerifyTradePasscodeReply;

import app.net.callback.ResponseHandler;

class VerifyPasscodeCallback extends ResponseHandler {

    final WalletPasswordVerificationActivity activity;

    VerifyPasscodeCallback(WalletPasswordVerificationActivity activity) {
        this.activity = activity;
    }

    /**
     * Network failures change nothing, so the error tips are not shown for them.
     */
    @Override
    public void onFailure(int code, String response) {

    }

    @Override
    public void onSuccess(int code, String response) {
        VerifyTradePasscodeReply reply = new Gson().fromJson(response, VerifyTradePasscodeReply.class);
        if (reply.result) {
            Intent data = new Intent();
            data.putExtra("ORDER_NUMBER", activity.orderNumber);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            activity.errorTips.setVisibility(View.VISIBLE);
        }
    }
}
