/*
 * Describes one purchasable product with display strings, integer prices, a selected flag and a
 * list of extra activity entries, and moves it across Android Parcels. The constructor reads
 * fields in exactly the order writeToParcel writes them, which differs from the declaration order.
 * Any new field must therefore be added at the same position in both methods. ExtendActiveInfo is
 * parceled the same way with its two strings.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Product implements Parcelable {

    public String promotionName;
    public String productCode;
    public String productName;
    public String iconUrl;
    public String agreementUrl;
    public int price;
    public int originalPrice;
    public String priceDisplay;
    public int totalPrice;
    public String totalPriceDisplay;
    public boolean selected;
    public List<ExtendActiveInfo> extended;

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Read order: promotionName, productCode, productName, price, originalPrice, priceDisplay,
     * totalPrice, totalPriceDisplay, iconUrl, agreementUrl, selected, extended.
     */
    protected Product(Parcel in) {
        promotionName = in.readString();
        productCode = in.readString();
        productName = in.readString();
        price = in.readInt();
        originalPrice = in.readInt();
        priceDisplay = in.readString();
        totalPrice = in.readInt();
        totalPriceDisplay = in.readString();
        iconUrl = in.readString();
        agreementUrl = in.readString();
        // selected travels as one byte, 1 for true and 0 for false.
        selected = in.readByte() != 0;
        // extended is always null at this point, so a fresh list is created for readList to fill.
        if (extended == null) {
            extended = new ArrayList<>();
        }
        in.readList(extended, ExtendActiveInfo.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Includes only productCode.
        return "Product{" +
                "productCode='" + productCode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotionName);
        dest.writeString(productCode);
        dest.writeString(productName);
        dest.writeInt(price);
        dest.writeInt(originalPrice);
        dest.writeString(priceDisplay);
        dest.writeInt(totalPrice);
        dest.writeString(totalPriceDisplay);
        dest.writeString(iconUrl);
        dest.writeString(agreementUrl);
        // Each write must mirror the read at the same position in the constructor.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeList(extended);
    }

    @Keep
    public static class ExtendActiveInfo implements Parcelable {

        public String combinedIconUrl;
        public String combinedName;

        public static final Creator<ExtendActiveInfo> CREATOR = new Creator<ExtendActiveInfo>() {
            @Override
            public ExtendActiveInfo createFromParcel(Parcel in) {
                return new ExtendActiveInfo(in);
            }

            @Override
            public ExtendActiveInfo[] newArray(int size) {
                return new ExtendActiveInfo[size];
            }
        };

        /**
         * Reads combinedIconUrl then combinedName, matching writeToParcel.
         */
        protected ExtendActiveInfo(Parcel in) {
            combinedIconUrl = in.readString();
            combinedName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(combinedIconUrl);
            dest.writeString(combinedName);
        }
    }
}
