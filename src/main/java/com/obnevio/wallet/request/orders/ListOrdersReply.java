package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.request.reply.model.Order;

import java.util.List;

/**
 * One page of wallet orders; parcelled to hand the first page to the order history screen.
 */
public class ListOrdersReply implements Parcelable {
    public List<Order> orders;

    protected ListOrdersReply(Parcel in) {
        this.orders = in.createTypedArrayList(Order.CREATOR);
    }

    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.orders);
    }
}
