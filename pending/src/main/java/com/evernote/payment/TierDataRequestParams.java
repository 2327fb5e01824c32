package com.evernote.payment;

import androidx.annotation.Keep;

@Keep
public class TierDataRequestParams {
    @se.a_2("auth")
    public String mAuth;

    @se.a_2("offer")
    public String offer;

    @se.a_2("version")
    public int version;

    @se.a_2("promoCode")
    public String promoCode;
}
