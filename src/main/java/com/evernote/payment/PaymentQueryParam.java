/*
 * Request body for an order query. Gson writes each field under its SerializedName key, so
 * renaming a Java field leaves the JSON unchanged. isWxRecurringPriceIncrease is sent as true
 * unless set otherwise.
 */
package com.evernote.payment;

public class PaymentQueryParam {
    @com.google.gson.annotations.SerializedName("auth")
    public String mAuth;

    @com.google.gson.annotations.SerializedName("offer")
    public String mOffer;

    @com.google.gson.annotations.SerializedName("orderNumber")
    public String mOrderNumber;

    @com.google.gson.annotations.SerializedName("channel")
    public int mChannel;

    @com.google.gson.annotations.SerializedName("isWxRecurringPriceIncrease")
    public boolean isWxRecurringPriceIncrease = true;
}
