package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The user's current tier as the payment screen needs it: how the tier is paid now
 * (currentPaymentType, e.g. "ITUNES..."), the days left in it and the credit plan (1 to 3) of an
 * upgrade.
 */
@Keep
public class TierData implements Parcelable {

    public String currentPaymentType;
    public int daysLeft;
    public int creditPlan;

    public static final Creator<TierData> CREATOR = new Creator<TierData>() {
        @Override
        public TierData createFromParcel(Parcel in) {
            return new TierData(in);
        }

        @Override
        public TierData[] newArray(int size) {
            return new TierData[size];
        }
    };

    public TierData() {
    }

    protected TierData(Parcel in) {
        currentPaymentType = in.readString();
        daysLeft = in.readInt();
        creditPlan = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentPaymentType);
        dest.writeInt(daysLeft);
        dest.writeInt(creditPlan);
    }
}
