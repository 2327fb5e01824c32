package com.evernote.paymentNew.PayTab.request;

/**
 * The body of the super-VIP display data request (POST /third/payment/LoadAndroidDisplayData/super, as JSON):
 * the session's auth token, the offer code, the super-VIP promo code and the version of the display data asked for.
 */
public class LoadAndroidDisplayDataForSuperVipRequest {
    public String auth;
    public String offer;
    public String superPromoCode;
    public int version;
}
