/*
 * Parcelable order record from a wallet reply, able to cross component or process boundaries
 * through an Android Parcel. The constructor reads fields in exactly the order writeToParcel
 * writes them, and enum fields travel as ints. The orderDetails list is neither written nor read,
 * so it is null after unparcelling.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import wallet.PayType;

import java.util.List;

public class Order implements Parcelable {
    public int orderId;
    public int userId;
    public int quantity;
    public int totalPrice;
    public int chargedPrice;
    public String currency;
    public long createdTime;
    public long modifiedTime;
    public OrderStatus status;
    public String orderNumber;
    public PayType payType;
    public String externalOrderNumber;
    public int discountValue;
    public DiscountSource discountSource;
    public int discountSourceId;
    public String title;
    public int balanceChange;
    public int displayChange;
    public String displayCurrency;
    public OrderType orderType;
    public List<OrderDetail> orderDetails;

    /**
     * Enum ints are turned back with values()[n], an index lookup, so the int that status(),
     * source() and type() write must equal each constant's position, or the wrong constant or an
     * ArrayIndexOutOfBoundsException results. PayType instead goes through PayType.getByValue with
     * the int from payType().
     */
    protected Order(Parcel in) {
        this.orderId = in.readInt();
        this.userId = in.readInt();
        this.quantity = in.readInt();
        this.totalPrice = in.readInt();
        this.chargedPrice = in.readInt();
        this.currency = in.readString();
        this.createdTime = in.readLong();
        this.modifiedTime = in.readLong();
        this.status = OrderStatus.values()[in.readInt()];
        this.orderNumber = in.readString();
        this.payType = PayType.getByValue(in.readInt());
        this.externalOrderNumber = in.readString();
        this.discountValue = in.readInt();
        this.discountSource = DiscountSource.values()[in.readInt()];
        this.discountSourceId = in.readInt();
        this.title = in.readString();
        this.balanceChange = in.readInt();
        this.displayChange = in.readInt();
        this.displayCurrency = in.readString();
        this.orderType = OrderType.values()[in.readInt()];
    }

    /**
     * Required by Parcelable; newArray only sizes the array, leaving every slot null.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each enum field is dereferenced here, so status, payType, discountSource and orderType must
     * all be non-null before writing or a NullPointerException follows. A new field must be added
     * at the same position here and in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orderId);
        dest.writeInt(this.userId);
        dest.writeInt(this.quantity);
        dest.writeInt(this.totalPrice);
        dest.writeInt(this.chargedPrice);
        dest.writeString(this.currency);
        dest.writeLong(this.createdTime);
        dest.writeLong(this.modifiedTime);
        dest.writeInt(this.status.status());
        dest.writeString(this.orderNumber);
        dest.writeInt(this.payType.payType());
        dest.writeString(this.externalOrderNumber);
        dest.writeInt(this.discountValue);
        dest.writeInt(this.discountSource.source());
        dest.writeInt(this.discountSourceId);
        dest.writeString(this.title);
        dest.writeInt(this.balanceChange);
        dest.writeInt(this.displayChange);
        dest.writeString(this.displayCurrency);
        dest.writeInt(this.orderType.type());
    }

}
