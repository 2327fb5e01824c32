/*
 * Posts a form to the account's service URL to fetch payment cashier display data for the promo
 * code, then dismisses a dialog on the host activity and returns the parsed JSON. Any request
 * failure is caught here: the stack trace is printed, an error is logged and a failure toast is
 * shown. Callers therefore get an empty JSONObject instead of an exception or null.
 */
package com.evernote.payment;

import com.evernote.client.EvernoteService;
import com.evernote.util.HttpRequestHelper;
import com.evernote.util.OfferTracker;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class PaymentDataFetcher implements Callable<JSONObject> {
    final PaymentRequestBase paymentRequest;

    PaymentDataFetcher(PaymentRequestBase paymentRequest) {
        this.paymentRequest = paymentRequest;
    }

    @Override
    public JSONObject call() throws Exception {
        Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(this.paymentRequest.fragment.getAccount().info().getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The session token and the offer tracked for the premium upgrade are both read through
        // the fragment's context and account.
        String authenticationToken = EvernoteService.getSession(this.paymentRequest.fragment.getContext(), this.paymentRequest.fragment.getAccount().info()).getAuthenticationToken();
        String offer = OfferTracker.getOffer(this.paymentRequest.fragment.getContext(), "action.tracker.upgrade_to_premium");
        formBuilder.add("auth", authenticationToken);
        formBuilder.add("offer", offer);
        formBuilder.add("getDisplayData", "true");
        formBuilder.add("promoCode", this.paymentRequest.promoCode);
        requestBuilder.method("POST", formBuilder.build());
        JSONObject jSONObject = null;
        try {
            jSONObject = HttpRequestHelper.requestForJSON(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PaymentRequestBase.log.error("get native payment cashier data error", null);
            ToastUtils.show(R.string.yx_payment_fetch_fail, 0, 0);
        }
        // The dialog is dismissed after success and failure alike, but only while the fragment has
        // a host activity, which must be a PaymentActivity.
        if (this.paymentRequest.fragment.getHostActivity() != null) {
            ((PaymentActivity) this.paymentRequest.fragment.getHostActivity()).betterRemoveDialog(828);
        }
        if (jSONObject == null) {
            return new JSONObject();
        }
        return jSONObject;
    }
}
