package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Several products sold together: their codes, and the bundle price in cents with its display
 * text.
 */
@Keep
public class ProductBundle implements Parcelable {

    public String[] productCodes;
    public int price;
    public String priceDisplay;

    public static final Creator<ProductBundle> CREATOR = new Creator<ProductBundle>() {
        @Override
        public ProductBundle createFromParcel(Parcel in) {
            return new ProductBundle(in);
        }

        @Override
        public ProductBundle[] newArray(int size) {
            return new ProductBundle[size];
        }
    };

    public ProductBundle() {
    }

    protected ProductBundle(Parcel in) {
        productCodes = in.createStringArray();
        price = in.readInt();
        priceDisplay = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(productCodes);
        dest.writeInt(price);
        dest.writeString(priceDisplay);
    }
}
