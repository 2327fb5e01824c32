/*
 * Request body for loading tier data, serialized by Gson under the SerializedName keys; @Keep
 * stops code shrinking from dropping the class.
 */
package com.evernote.payment;

import androidx.annotation.Keep;

@Keep
public class TierDataRequestParams {
    @com.google.gson.annotations.SerializedName("auth")
    public String mAuth;

    @com.google.gson.annotations.SerializedName("offer")
    public String offer;

    @com.google.gson.annotations.SerializedName("version")
    public int version;

    @com.google.gson.annotations.SerializedName("promoCode")
    public String promoCode;
}
