/*
 * ResponseHandler for NewPaymentFromWebFragment's payment-info request. On success it parses the
 * result field into a PaymentInfoModel and applies it to the fragment. On failure, or when the
 * body gives no model, it replaces the fragment's error container content with a network error
 * page.
 */
package com.evernote.payment;

import android.view.LayoutInflater;
import android.view.View;

import com.evernote.ui.new_tier.PaymentInfoModel;
import com.google.gson.Gson;
import com.obnevio.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.callback.ResponseHandler;

/**
 * 获取支付信息的回调，失败时显示网络错误页
 */
class NewPaymentWebCallback extends ResponseHandler{
    final NewPaymentFromWebFragment fragment;

    NewPaymentWebCallback(NewPaymentFromWebFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void onFailure(int i, String s){
        fragment.betterRemoveDialog(7051);
        fragment.errorPageContainer.setVisibility(View.VISIBLE);
        // Old error views are removed before inflating, so repeated failures show a single page.
        // The close button, divider and refresh button are then hidden, so the page offers no
        // action.
        fragment.errorPageContainer.removeAllViews();
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.net_error_page, fragment.errorPageContainer, true);
        view.findViewById(R.id.close_btn).setVisibility(View.GONE);
        view.findViewById(R.id.divider).setVisibility(View.GONE);
        view.findViewById(R.id.refresh).setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(int statusCode, String response){

        // Only the result field is applied. A response that is not JSON, or that carries no
        // result, is shown as a failure.
        try {
            JSONObject jSONObject = new JSONObject(response);
            String result = jSONObject.optString("result");
            // resultCode and resultMessage default to 0 and an empty string when absent; they are
            // used only on the failure path.
            int resultCode = jSONObject.optInt("resultCode");
            String resultMessage = jSONObject.optString("resultMessage");
            PaymentInfoModel model = new Gson().fromJson(result, PaymentInfoModel.class);
            if (model == null) {
                onFailure(resultCode, resultMessage);
                return;
            }
            NewPaymentFromWebFragment.applyPaymentInfo(fragment, model);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body reports the HTTP status code and the JSON parser's message instead.
            onFailure(statusCode, e.getMessage());
        }
    }
}
