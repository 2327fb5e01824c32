package com.evernote.billing.prices;

/**
 * A made-up price for the test store (MockBillingFragment): just the formatted text; the
 * currency is read from its sign.
 */
public class MockPrice extends Price {

    private final String mProductSku;
    private final String mPriceString;

    public MockPrice(String priceString) {
        this(null, priceString);
    }

    public MockPrice(String productSku, String priceString) {
        mProductSku = productSku;
        mPriceString = priceString;
    }

    @Override
    public String getProductSku() {
        return mProductSku;
    }

    @Override
    public String getCurrencyCode() {
        if (mPriceString == null) {
            return null;
        }
        if (mPriceString.contains("$")) {
            return "USD";
        }
        if (mPriceString.contains("\u20ac")) {
            return "EUR";
        }
        if (mPriceString.contains("\u00a3")) {
            return "GBP";
        }
        if (mPriceString.contains("\u00a5")) {
            return "CNY";
        }
        return null;
    }

    @Override
    public String getPriceString() {
        return mPriceString;
    }

    @Override
    public String toString() {
        return "MockPrice{" + mProductSku + ": " + mPriceString + '}';
    }
}
