/*
 * Passes the fetched payment JSON to the fragment's bindOrderData. On a failed fetch, the
 * fetcher's empty object arrives here as well.
 */
package com.evernote.payment;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

class PaymentResponseHandler implements Consumer<JSONObject> {
    final PaymentRequestBase paymentRequest;

    PaymentResponseHandler(PaymentRequestBase paymentRequest) {
        this.paymentRequest = paymentRequest;
    }

    @Override
    public void accept(JSONObject data) throws Exception {
        this.paymentRequest.fragment.bindOrderData(data);
    }
}
