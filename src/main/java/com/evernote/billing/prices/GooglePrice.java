package com.evernote.billing.prices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price as Google Play reports it: one entry of the DETAILS_LIST of getSkuDetails, a JSON object
 * with the product id, the formatted price, its currency and its amount in micros.
 */
public class GooglePrice extends Price {

    private final String mProductSku;
    private final String mPriceString;
    private final String mCurrencyCode;
    private final long mPriceAmountMicros;
    private final String mJson;

    /**
     * @param skuDetailsJson one entry of getSkuDetails' DETAILS_LIST
     */
    public GooglePrice(String skuDetailsJson) throws JSONException {
        JSONObject json = new JSONObject(skuDetailsJson);
        mJson = skuDetailsJson;
        mProductSku = json.getString("productId");
        mPriceString = json.optString("price", null);
        mCurrencyCode = json.optString("price_currency_code", null);
        mPriceAmountMicros = json.optLong("price_amount_micros", -1L);
    }

    @Override
    public String getProductSku() {
        return mProductSku;
    }

    @Override
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public String getPriceString() {
        return mPriceString;
    }

    /**
     * @return the amount in millionths of the currency unit, -1 if Play sent none
     */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return "GooglePrice{" + mProductSku + ": " + mPriceString + " (" + mCurrencyCode + ")}";
    }
}
