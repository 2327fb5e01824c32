package com.evernote.ui;

import com.evernote.ui.new_tier.PaymentInfoModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.callback.ResponseHandler;

/**
 * The answer of LoadAndroidDisplayData for the tier carousel: the reply's "result" holds the tiers
 * and their SKUs. Each SKU gets its cashier type, the screen keeps the model, and the tier pages
 * listening on the screen hear of it. A failed or empty answer leaves the screen without payment
 * info (the request is not sent again by this screen instance).
 */
class PaymentInfoCallback extends ResponseHandler {
    final NewTierCarouselActivity activity;

    PaymentInfoCallback(NewTierCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        PaymentInfoModel model;
        try {
            String result = new JSONObject(body).optString("result");
            model = new Gson().fromJson(result, PaymentInfoModel.class);
        } catch (JSONException | RuntimeException e) {
            NewTierCarouselActivity.logger.error("LoadAndroidDisplayData: unreadable reply", e);
            return;
        }
        if (model == null || activity.isFinishing()) {
            return;
        }
        model.initCashierType();
        activity.paymentInfoModel = model;
        activity.tierSelectionListeners.notifyListeners(model);
    }

    @Override
    public void onFailure(int statusCode, String message) {
        NewTierCarouselActivity.logger.error("LoadAndroidDisplayData failed: " + statusCode + " " + message, null);
    }
}
