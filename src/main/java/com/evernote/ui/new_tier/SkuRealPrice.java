package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * What a SKU really costs, in cents, for each payment way.
 */
@Keep
public class SkuRealPrice implements Parcelable {

    public int alipay;
    public int wxpay;
    public int balancepay;

    public static final Creator<SkuRealPrice> CREATOR = new Creator<SkuRealPrice>() {
        @Override
        public SkuRealPrice createFromParcel(Parcel in) {
            return new SkuRealPrice(in);
        }

        @Override
        public SkuRealPrice[] newArray(int size) {
            return new SkuRealPrice[size];
        }
    };

    public SkuRealPrice() {
    }

    protected SkuRealPrice(Parcel in) {
        alipay = in.readInt();
        wxpay = in.readInt();
        balancepay = in.readInt();
    }

    /**
     * A null or unlisted payment way costs the Alipay price, as IncentiveListModel falls back to
     * alipay.
     */
    public int getPriceByPaymentWay(PaymentWay paymentWay) {
        if (paymentWay == PaymentWay.WX_PAY) {
            return wxpay;
        } else if (paymentWay == PaymentWay.BALANCE_PAY) {
            return balancepay;
        }
        return alipay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alipay);
        dest.writeInt(wxpay);
        dest.writeInt(balancepay);
    }
}
