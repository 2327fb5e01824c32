/*
 * Stores a block quote style string, reported as BLOCKQUOTE_SPAN_ID. writeToParcel and the Parcel
 * constructor round-trip it through a flag byte and an optional string.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteBlockQuoteSpan implements EvernoteCustomSpan {

    public String mStyle;

    public EvernoteBlockQuoteSpan(String style) {
        this.mStyle = style;
    }

    @Override
    public int getSpanType() {
        return BLOCKQUOTE_SPAN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writing the flag first lets a null style survive parceling: flag 0 reads back as null.
        if (this.mStyle == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(this.mStyle);
        }
    }

    public EvernoteBlockQuoteSpan(Parcel in) {
        // The read order must match writeToParcel exactly, or values parceled after this span are
        // misread.
        if (in.readByte() == (byte) 1) {
            this.mStyle = in.readString();
        }
    }

    public static final Parcelable.Creator<EvernoteBlockQuoteSpan> CREATOR = new Parcelable.Creator<EvernoteBlockQuoteSpan>() {
        @Override
        public EvernoteBlockQuoteSpan createFromParcel(Parcel parcel) {
            return new EvernoteBlockQuoteSpan(parcel);
        }

        @Override
        public EvernoteBlockQuoteSpan[] newArray(int i) {
            return new EvernoteBlockQuoteSpan[i];
        }
    };
}
