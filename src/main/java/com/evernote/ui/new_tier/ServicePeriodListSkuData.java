/*
 * Holds one optional SKU per billing period (month, year, two, three, five and ten years,
 * quarterly), filled from JSON whose multi-year keys are mapped by SerializedName, and passed
 * between Android components as a Parcelable. Lookups find the multi-year or quarterly SKU the
 * user has selected, falling back to the one flagged as default, and match a SKU from another list
 * to the same period here. A SKU counts as selected or default only when it is also selectable,
 * and any slot may be null.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ServicePeriodListSkuData implements Parcelable {
    /**
     * Android requires this static field to be named CREATOR; it rebuilds instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<com.evernote.ui.new_tier.ServicePeriodListSkuData> CREATOR;
    public ServicePeriodSkuData monthSku;
    public ServicePeriodSkuData yearSku;
    @SerializedName("2yearSku")
    public ServicePeriodSkuData twoYearsSku;
    @SerializedName("3yearSku")
    public ServicePeriodSkuData threeYearsSku;
    @SerializedName("5yearSku")
    public ServicePeriodSkuData fiveYearsSku;
    @SerializedName("10yearSku")
    public ServicePeriodSkuData tenYearsSku;
    @SerializedName("quarterlySku")
    public ServicePeriodSkuData quarterlySku;

    static {
        CREATOR = new Parcelable.Creator<com.evernote.ui.new_tier.ServicePeriodListSkuData>(){
            public com.evernote.ui.new_tier.ServicePeriodListSkuData createFromParcel(Parcel parcel) {
                return new com.evernote.ui.new_tier.ServicePeriodListSkuData(parcel);
            }

            public com.evernote.ui.new_tier.ServicePeriodListSkuData[] newArray(int size) {
                return new com.evernote.ui.new_tier.ServicePeriodListSkuData[size];
            }
        };
    }

    /**
     * Reads the seven slots in exactly the order writeToParcel writes them, so reordering one side
     * without the other would put SKUs in the wrong slots.
     */
    protected ServicePeriodListSkuData(Parcel parcel) {
        this.monthSku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        this.yearSku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        this.twoYearsSku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        this.threeYearsSku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        this.fiveYearsSku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        this.tenYearsSku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        this.quarterlySku = (ServicePeriodSkuData)parcel.readParcelable(ServicePeriodSkuData.class.getClassLoader());
    }

    /**
     * True only for a non-null SKU that is both selectable and defaultSelected, so a default flag
     * on a non-selectable SKU is ignored.
     */
    private boolean isSkuDefaultSelected(ServicePeriodSkuData servicePeriodSkuData) {
        boolean defaultSelected = servicePeriodSkuData != null && servicePeriodSkuData.selectable && servicePeriodSkuData.defaultSelected;
        return defaultSelected;
    }

    private boolean isSkuSelected(ServicePeriodSkuData servicePeriodSkuData) {
        boolean selected = servicePeriodSkuData != null && servicePeriodSkuData.selectable && servicePeriodSkuData.selected;
        return selected;
    }

    /**
     * Returns this list's SKU for the same period as the given one, or null for null input. Longer
     * terms are tested before single-year because an ANNUALLY SKU with termValue 3 also passes
     * isSingleYearSku; it resolves to threeYearsSku. Anything unmatched, including unknown terms,
     * falls to monthSku, and the returned slot may itself be null.
     */
    public ServicePeriodSkuData findSimilar(ServicePeriodSkuData servicePeriodSkuData) {
        if (servicePeriodSkuData == null) {
            return null;
        }
        if (servicePeriodSkuData.isQuarterlySku()) {
            return this.quarterlySku;
        }
        if (servicePeriodSkuData.isTenYearSku()) {
            return this.tenYearsSku;
        }
        if (servicePeriodSkuData.isFiveYearSku()) {
            return this.fiveYearsSku;
        }
        if (servicePeriodSkuData.isThreeYearSku()) {
            return this.threeYearsSku;
        }
        if (servicePeriodSkuData.isTwoYearSku()) {
            return this.twoYearsSku;
        }
        if (servicePeriodSkuData.isSingleYearSku()) {
            return this.yearSku;
        }
        return this.monthSku;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads only the selected flag. A selected single-year SKU yields null ahead of every
     * multi-year one; otherwise the shortest selected term wins, so with both two- and five-year
     * selected the two-year comes back.
     */
    public ServicePeriodSkuData getSelectedForMultiYearSku() {
        if (this.isSkuSelected(this.yearSku)) {
            return null;
        }
        if (this.isSkuSelected(this.twoYearsSku)) {
            return this.twoYearsSku;
        }
        if (this.isSkuSelected(this.threeYearsSku)) {
            return this.threeYearsSku;
        }
        if (this.isSkuSelected(this.fiveYearsSku)) {
            return this.fiveYearsSku;
        }
        if (this.isSkuSelected(this.tenYearsSku)) {
            return this.tenYearsSku;
        }
        return null;
    }

    public ServicePeriodSkuData getSelectedForQuarterSku() {
        if (this.isSkuSelected(this.quarterlySku)) {
            return this.quarterlySku;
        }
        return null;
    }

    /**
     * Finishes the selected pass before any default is checked, so a selected five-year SKU beats
     * a default two-year one. The year SKU's default flag is never read, though its selected flag
     * still returns null.
     */
    public ServicePeriodSkuData getSelectedOrDefaultForMultiYearSku() {
        if (this.isSkuSelected(this.yearSku)) {
            return null;
        }
        if (this.isSkuSelected(this.twoYearsSku)) {
            return this.twoYearsSku;
        }
        if (this.isSkuSelected(this.threeYearsSku)) {
            return this.threeYearsSku;
        }
        if (this.isSkuSelected(this.fiveYearsSku)) {
            return this.fiveYearsSku;
        }
        if (this.isSkuSelected(this.tenYearsSku)) {
            return this.tenYearsSku;
        }
        if (this.isSkuDefaultSelected(this.twoYearsSku)) {
            return this.twoYearsSku;
        }
        if (this.isSkuDefaultSelected(this.threeYearsSku)) {
            return this.threeYearsSku;
        }
        if (this.isSkuDefaultSelected(this.fiveYearsSku)) {
            return this.fiveYearsSku;
        }
        if (this.isSkuDefaultSelected(this.tenYearsSku)) {
            return this.tenYearsSku;
        }
        return null;
    }

    /**
     * Both checks return the same slot, so the result is quarterlySku whenever it is selectable
     * and has either flag set.
     */
    public ServicePeriodSkuData getSelectedOrDefaultForQuarterSku() {
        if (this.isSkuSelected(this.quarterlySku)) {
            return this.quarterlySku;
        }
        if (this.isSkuDefaultSelected(this.quarterlySku)) {
            return this.quarterlySku;
        }
        return null;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.monthSku, flags);
        parcel.writeParcelable(this.yearSku, flags);
        parcel.writeParcelable(this.twoYearsSku, flags);
        parcel.writeParcelable(this.threeYearsSku, flags);
        parcel.writeParcelable(this.fiveYearsSku, flags);
        parcel.writeParcelable(this.tenYearsSku, flags);
        parcel.writeParcelable(this.quarterlySku, flags);
    }
}
