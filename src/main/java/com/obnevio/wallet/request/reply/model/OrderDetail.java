/*
 * Parcelable line item of an order, with package-private product, price, quantity, timing and pay
 * state fields. The constructor reads the parcel in the same order writeToParcel writes it. Unlike
 * Order, the two enum fields go through writeValue and readValue, Parcel's generic value encoding,
 * rather than being turned into ints.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import wallet.PayType;

public class OrderDetail implements Parcelable {

    int orderDetailsId;
    int orderId;
    int productId;
    String productName;
    String productCode;
    int unitPrice;
    int quantity;
    int totalPrice;
    int chargedPrice;
    int userId;
    long createdTime;
    long modifiedTime;
    String orderNumber;
    PayType payType;
    OrderStatus status;

    protected OrderDetail(Parcel in) {
        this.orderDetailsId = in.readInt();
        this.orderId = in.readInt();
        this.productId = in.readInt();
        this.productName = in.readString();
        this.productCode = in.readString();
        this.unitPrice = in.readInt();
        this.quantity = in.readInt();
        this.totalPrice = in.readInt();
        this.chargedPrice = in.readInt();
        this.userId = in.readInt();
        this.createdTime = in.readLong();
        this.modifiedTime = in.readLong();
        this.orderNumber = in.readString();
        // readValue returns the stored object, or null if null was written, and the cast relies on
        // a PayType having been written at this position; the class loader lets the enum class be
        // found when unparcelling.
        this.payType = (PayType) in.readValue(OrderDetail.class.getClassLoader());
        this.status = (OrderStatus) in.readValue(OrderDetail.class.getClassLoader());
    }

    /**
     * Parcelable factory; newArray returns an array of nulls.
     */
    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence aligned with the constructor: int, int, int, two strings, five ints,
        // two longs, a string, then the pay type and status values.
        dest.writeInt(this.orderDetailsId);
        dest.writeInt(this.orderId);
        dest.writeInt(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productCode);
        dest.writeInt(this.unitPrice);
        dest.writeInt(this.quantity);
        dest.writeInt(this.totalPrice);
        dest.writeInt(this.chargedPrice);
        dest.writeInt(this.userId);
        dest.writeLong(this.createdTime);
        dest.writeLong(this.modifiedTime);
        dest.writeString(this.orderNumber);
        // writeValue accepts null, so a missing pay type or status round-trips as null instead of
        // failing.
        dest.writeValue(this.payType);
        dest.writeValue(this.status);
    }

}
