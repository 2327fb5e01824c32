/*
 * Holds the payment fragment and promo code that the fetcher and the response handler share, plus
 * one class-wide logger.
 */
package com.evernote.payment;

import logging2.Logger2;

public class PaymentRequestBase {
    protected static final Logger2 log = Logger2.forTag(PaymentRequestBase.class.getSimpleName());
    PaymentFragment fragment;
    String promoCode;

    public PaymentRequestBase(PaymentFragment fragment, String promoCode) {
        this.fragment = fragment;
        this.promoCode = promoCode;
    }
}
