/*
 * Request body for placing an order. Gson serializes it under the SerializedName keys, so the Java
 * names can change freely. Unset strings stay null and channel stays 0, as Java defaults.
 */
package com.evernote.payment;

public class PlaceOrderRequestParams{
    @com.google.gson.annotations.SerializedName("auth")
    public String mAuth;

    @com.google.gson.annotations.SerializedName("offer")
    public String offer;

    @com.google.gson.annotations.SerializedName("channel")
    public int channel;

    @com.google.gson.annotations.SerializedName("sku")
    public String sku;

    @com.google.gson.annotations.SerializedName("productCodes")
    public String productCodes;

    @com.google.gson.annotations.SerializedName("couponCode")
    public String couponCode;

    @com.google.gson.annotations.SerializedName("proratedPay")
    public String proratedPay;

    /**
     * Starts true, so the key is sent as true unless a caller clears it.
     */
    @com.google.gson.annotations.SerializedName("isWxRecurringPriceIncrease")
    public boolean isWxRecurringPriceIncrease = true;

    @com.google.gson.annotations.SerializedName("store")
    public String store;

    @com.google.gson.annotations.SerializedName("version")
    public String version;
}
