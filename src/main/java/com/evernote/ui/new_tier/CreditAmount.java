package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * The credit a SKU grants, per payment way (Alipay, WeChat Pay), with the discount it stands for.
 */
@Keep
public class CreditAmount implements Parcelable {

    public String alipay;
    public String wxpay;
    public String alipayDiscountedValue;
    public String wxpayDiscountedValue;

    public static final Creator<CreditAmount> CREATOR = new Creator<CreditAmount>() {
        @Override
        public CreditAmount createFromParcel(Parcel in) {
            return new CreditAmount(in);
        }

        @Override
        public CreditAmount[] newArray(int size) {
            return new CreditAmount[size];
        }
    };

    public CreditAmount() {
    }

    protected CreditAmount(Parcel in) {
        alipay = in.readString();
        wxpay = in.readString();
        alipayDiscountedValue = in.readString();
        wxpayDiscountedValue = in.readString();
    }

    /**
     * The credit for WeChat Pay when wechat is true, else for Alipay.
     */
    public String getCreadit(boolean wechat) {
        return wechat ? wxpay : alipay;
    }

    public boolean isCredited(boolean wechat) {
        return !TextUtils.isEmpty(getCreadit(wechat));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alipay);
        dest.writeString(wxpay);
        dest.writeString(alipayDiscountedValue);
        dest.writeString(wxpayDiscountedValue);
    }
}
