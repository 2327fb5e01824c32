/*
 * Pairs the current tier data with per-level SKU data and answers questions about them by
 * ServiceLevel. PLUS, PREMIUM and PRO map to cashier types 1, 2 and 3 in both getCashierType and
 * initCashierType, so the two must change together. Both parts are parceled in the order tierData
 * then skuData.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.image.ServiceLevel;

@Keep
public class PaymentInfoModel implements Parcelable {

    public TierData tierData;
    public ServiceLevelSkuListModel skuData;

    public TierData getTierData() {
        return tierData;
    }

    /**
     * Both payment-source checks return false when tierData is null.
     */
    public boolean isFromITunesIOS() {
        return tierData != null && TextUtils.equals(tierData.currentPaymentType, "ITUNES_IOS");
    }

    public boolean isFromITunesMAC() {
        return tierData != null && TextUtils.equals(tierData.currentPaymentType, "ITUNES_MAC");
    }

    /**
     * Switching on a null serviceLevel throws NullPointerException. Other levels, or missing SKU
     * entries, yield false.
     */
    public boolean isSelectableAccordingToLevel(ServiceLevel serviceLevel) {
        if (skuData == null) {
            return false;
        }

        switch (serviceLevel) {
            case PLUS:
                return skuData.plus != null && skuData.plus.selectable;
            case PREMIUM:
                return skuData.premium != null && skuData.premium.selectable;
            case PRO:
                return skuData.pro != null && skuData.pro.selectable;
        }
        return false;
    }

    /**
     * Any level outside PLUS, PREMIUM and PRO gives 0.
     */
    public int getCashierType(ServiceLevel serviceLevel) {
        int cashierType;
        switch (serviceLevel) {
            case PLUS:
                cashierType = 1;
                break;

            case PREMIUM:
                cashierType = 2;
                break;

            case PRO:
                cashierType = 3;
                break;

            default:
                cashierType = 0;
                break;

        }
        return cashierType;
    }

    /**
     * Returns null when skuData is absent or the level has no entry.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel serviceLevel) {
        ServiceLevelSkuData serviceLevelSkuData = null;
        if (skuData != null) {
            serviceLevelSkuData = skuData.getServiceLevelSkuData(serviceLevel);
        }
        return serviceLevelSkuData;
    }

    /**
     * Stamps each present SKU entry with its level's cashier type, matching getCashierType.
     */
    public void initCashierType() {
        if (skuData == null) {
            return;
        }

        if (skuData.plus != null) {
            skuData.plus.cashierType = 1;
        }

        if (skuData.premium != null) {
            skuData.premium.cashierType = 2;
        }

        if (skuData.pro != null) {
            skuData.pro.cashierType = 3;
        }
    }

    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };

    /**
     * The read order must match writeToParcel.
     */
    protected PaymentInfoModel(Parcel in) {
        tierData = in.readParcelable(TierData.class.getClassLoader());
        skuData = in.readParcelable(ServiceLevelSkuListModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tierData, flags);
        dest.writeParcelable(skuData, flags);
    }
}
