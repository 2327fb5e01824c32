/*
 * Holds SKU data for the plus, premium, pro and master levels and returns one by ServiceLevel. All
 * four entries are parceled in a fixed order shared by writeToParcel and the Parcel constructor.
 * The public no-argument constructor leaves every entry null.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.image.ServiceLevel;

@Keep
public class ServiceLevelSkuListModel implements Parcelable {

    public ServiceLevelSkuListModel() {
    }

    public ServiceLevelSkuData plus;
    public ServiceLevelSkuData premium;
    public ServiceLevelSkuData pro;
    public ServiceLevelSkuData master;

    /**
     * master is never returned here: any level other than PLUS, PREMIUM or PRO gives null, and a
     * null serviceLevel throws NullPointerException from the switch.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel serviceLevel) {
        ServiceLevelSkuData serviceLevelSkuData = null;
        switch (serviceLevel) {
            case PLUS:
                serviceLevelSkuData = plus;
                break;

            case PREMIUM:
                serviceLevelSkuData = premium;
                break;

            case PRO:
                serviceLevelSkuData = pro;
                break;
        }
        return serviceLevelSkuData;
    }

    public static final Creator<ServiceLevelSkuListModel> CREATOR = new Creator<ServiceLevelSkuListModel>() {
        @Override
        public ServiceLevelSkuListModel createFromParcel(Parcel in) {
            return new ServiceLevelSkuListModel(in);
        }

        @Override
        public ServiceLevelSkuListModel[] newArray(int size) {
            return new ServiceLevelSkuListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order plus, premium, pro, master must match the Parcel constructor.
        dest.writeParcelable(plus, flags);
        dest.writeParcelable(premium, flags);
        dest.writeParcelable(pro, flags);
        dest.writeParcelable(master, flags);
    }

    protected ServiceLevelSkuListModel(Parcel in) {
        plus = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        premium = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        pro = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        master = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
    }
}
