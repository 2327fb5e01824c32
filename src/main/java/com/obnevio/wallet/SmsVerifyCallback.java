/*
 * Handles the reply to submitting an SMS confirmation code. A reply without a sign shows the error
 * view, while a non-empty sign is saved and carried into the trade code screen. Network failures
 * do nothing.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.account.VerifySmsConfirmationCodeReply;

import app.net.callback.ResponseHandler;

class SmsVerifyCallback extends ResponseHandler {
    final WalletSecurityVerificationActivity activity;

    SmsVerifyCallback(WalletSecurityVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int code, String response) {
    }

    @Override
    public void onSuccess(int code, String response) {
        VerifySmsConfirmationCodeReply reply =
                new Gson().fromJson(response, VerifySmsConfirmationCodeReply.class);
        if (TextUtils.isEmpty(reply.sign)) {
            activity.errorView.setVisibility(View.VISIBLE);
        } else {
            activity.errorView.setVisibility(View.GONE);
            // The sign and the time it was received are kept in static fields of the verification
            // activity, so they outlive this screen after it finishes.
            WalletSecurityVerificationActivity.lastSign = reply.sign;
            WalletSecurityVerificationActivity.lastSignTime = System.currentTimeMillis();
            Intent intent = new Intent(activity, WalletTradeCodeActivity.class);
            intent.putExtra("sign", reply.sign);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
