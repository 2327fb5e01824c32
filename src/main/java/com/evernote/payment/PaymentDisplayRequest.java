package com.evernote.payment;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of the display data request (POST /third/payment/LoadAndroidDisplayData) the tier carousel sends:
 * the session's auth token, the offer code and the promo code, named as in TierDataRequestParams.
 */
@Keep
public class PaymentDisplayRequest {
    @SerializedName("auth")
    public String a;

    @SerializedName("offer")
    public String b;

    @SerializedName("promoCode")
    public String c;
}
