package com.evernote.payment;

/**
 * Order placement parameters. isWxRecurringPriceIncrease starts true; every other field keeps its
 * Java default of null or 0.
 */
public class PlaceOrderRequestParams{
    @se.a_2("auth")
    public String mAuth;

    @se.a_2("offer")
    public String offer;

    @se.a_2("channel")
    public int channel;

    @se.a_2("sku")
    public String sku;

    @se.a_2("productCodes")
    public String productCodes;

    @se.a_2("couponCode")
    public String couponCode;

    @se.a_2("proratedPay")
    public String proratedPay;

    @se.a_2("isWxRecurringPriceIncrease")
    public boolean isWxRecurringPriceIncrease = true;

    @se.a_2("store")
    public String store;

    @se.a_2("version")
    public String version;
}
