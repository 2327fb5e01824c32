/*
 * Holds an absolute size value as a string, reported as ABSOLUTE_SPAN_ID. The span can be written
 * to a Parcel and rebuilt from one through CREATOR.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAbsoluteSizeSpan implements EvernoteCustomSpan {

    public String mSize;

    public EvernoteAbsoluteSizeSpan(String size) {
        this.mSize = size;
    }

    @Override
    public int getSpanType() {
        return ABSOLUTE_SPAN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null size is sent as a single 0 flag byte with no string. A non-null size is sent as
        // flag 1 followed by the string, and the Parcel constructor reads them in that order.
        if (this.mSize == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(this.mSize);
        }
    }

    public EvernoteAbsoluteSizeSpan(Parcel in) {
        // Any flag other than 1 leaves mSize null.
        if (in.readByte() == (byte) 1) {
            this.mSize = in.readString();
        }
    }

    public static final Parcelable.Creator<EvernoteAbsoluteSizeSpan> CREATOR = new Parcelable.Creator<EvernoteAbsoluteSizeSpan>() {
        @Override
        public EvernoteAbsoluteSizeSpan createFromParcel(Parcel parcel) {
            return new EvernoteAbsoluteSizeSpan(parcel);
        }

        @Override
        public EvernoteAbsoluteSizeSpan[] newArray(int i) {
            return new EvernoteAbsoluteSizeSpan[i];
        }
    };
}
