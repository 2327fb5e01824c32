package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One transcription done with bought time: its ConvertStatus int, the note it was made for
 * ("-" when none), the time it used in seconds and when it was made.
 */
public class Trade implements Parcelable {
    public String tradeNumber;
    public int convertStatus;
    public long createTime;
    public long convertTime;
    public String noteGuid;

    protected Trade(Parcel in) {
        this.tradeNumber = in.readString();
        this.convertStatus = in.readInt();
        this.createTime = in.readLong();
        this.convertTime = in.readLong();
        this.noteGuid = in.readString();
    }

    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tradeNumber);
        dest.writeInt(this.convertStatus);
        dest.writeLong(this.createTime);
        dest.writeLong(this.convertTime);
        dest.writeString(this.noteGuid);
    }
}
