package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The incentive a SKU offers for one payment way, as the server sends it: its type (BONUS,
 * SAVINGS or TRIAL), the discount and the discounted prices, the bonus period, the renewal date
 * and the products bundled with it.
 */
@Keep
public class IncentiveModel implements Parcelable {

    public String incentiveType;
    public String promotionName;
    public String discountedValue;
    public String discountedPrice;
    public String discountedPriceAsMonthly;
    public String percentSaved;
    public String amountSaved;
    public String bonus;
    public String bonusPeriodAmount;
    public int periodAmount;
    public String renewalDate;
    public BundledProducts bundledProducts;

    public static final Creator<IncentiveModel> CREATOR = new Creator<IncentiveModel>() {
        @Override
        public IncentiveModel createFromParcel(Parcel in) {
            return new IncentiveModel(in);
        }

        @Override
        public IncentiveModel[] newArray(int size) {
            return new IncentiveModel[size];
        }
    };

    public IncentiveModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected IncentiveModel(Parcel in) {
        incentiveType = in.readString();
        promotionName = in.readString();
        discountedValue = in.readString();
        discountedPrice = in.readString();
        discountedPriceAsMonthly = in.readString();
        percentSaved = in.readString();
        amountSaved = in.readString();
        bonus = in.readString();
        bonusPeriodAmount = in.readString();
        periodAmount = in.readInt();
        renewalDate = in.readString();
        bundledProducts = in.readParcelable(BundledProducts.class.getClassLoader());
    }

    public String getBonusPeriodAmount() {
        return bonusPeriodAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(incentiveType);
        dest.writeString(promotionName);
        dest.writeString(discountedValue);
        dest.writeString(discountedPrice);
        dest.writeString(discountedPriceAsMonthly);
        dest.writeString(percentSaved);
        dest.writeString(amountSaved);
        dest.writeString(bonus);
        dest.writeString(bonusPeriodAmount);
        dest.writeInt(periodAmount);
        dest.writeString(renewalDate);
        dest.writeParcelable(bundledProducts, flags);
    }
}
