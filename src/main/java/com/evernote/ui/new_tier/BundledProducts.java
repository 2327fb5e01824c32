package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The products that may be bought together with a SKU: each on its own (products) and the bundles
 * of several at a bundle price (productBundles).
 */
@Keep
public class BundledProducts implements Parcelable {

    public List<Product> products;
    public List<ProductBundle> productBundles;
    /** The tag and the (HTML) text of the recommendation card that offers these products. */
    public String promotionTitle;
    public String promotionName;

    public static final Creator<BundledProducts> CREATOR = new Creator<BundledProducts>() {
        @Override
        public BundledProducts createFromParcel(Parcel in) {
            return new BundledProducts(in);
        }

        @Override
        public BundledProducts[] newArray(int size) {
            return new BundledProducts[size];
        }
    };

    public BundledProducts() {
    }

    protected BundledProducts(Parcel in) {
        products = in.createTypedArrayList(Product.CREATOR);
        productBundles = in.createTypedArrayList(ProductBundle.CREATOR);
        promotionTitle = in.readString();
        promotionName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(products);
        dest.writeTypedList(productBundles);
        dest.writeString(promotionTitle);
        dest.writeString(promotionName);
    }
}
