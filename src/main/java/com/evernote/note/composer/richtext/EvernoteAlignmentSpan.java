/*
 * Carries an alignment style string, reported as ALIGNMENT_SPAN_ID. It is parceled as a presence
 * flag byte followed by the value.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAlignmentSpan implements EvernoteCustomSpan {

    public String mStyle;
    /**
     * mPersisted is not written to the parcel, so a rebuilt span always has it false.
     */
    public boolean mPersisted;

    public EvernoteAlignmentSpan(String style) {
        this.mStyle = style;
    }

    @Override
    public int getSpanType() {
        return ALIGNMENT_SPAN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Flag 0 means null and has nothing after it; flag 1 is followed by the style string.
        if (this.mStyle == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(this.mStyle);
        }
    }

    public EvernoteAlignmentSpan(Parcel in) {
        // Reads exactly what writeToParcel wrote: the flag, then the string only if the flag is 1.
        if (in.readByte() == (byte) 1) {
            this.mStyle = in.readString();
        }
    }

    public static final Parcelable.Creator<EvernoteAlignmentSpan> CREATOR = new Parcelable.Creator<EvernoteAlignmentSpan>() {
        @Override
        public EvernoteAlignmentSpan createFromParcel(Parcel parcel) {
            return new EvernoteAlignmentSpan(parcel);
        }

        @Override
        public EvernoteAlignmentSpan[] newArray(int i) {
            return new EvernoteAlignmentSpan[i];
        }
    };
}
