package com.evernote.payment;

/**
 * Order query parameters. isWxRecurringPriceIncrease starts true unless a caller clears it.
 */
public class PaymentQueryParam {
    @se.a_2("auth")
    public String mAuth;

    @se.a_2("offer")
    public String mOffer;

    @se.a_2("orderNumber")
    public String mOrderNumber;

    @se.a_2("channel")
    public int mChannel;

    @se.a_2("isWxRecurringPriceIncrease")
    public boolean isWxRecurringPriceIncrease = true;
}
