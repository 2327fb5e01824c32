/*
 * Keeps a size proportion and an optional tag name with parallel attribute and value arrays,
 * reported as RELATIVE_SPAN_ID. The constructor rejects arrays of unequal length. writeToParcel
 * and the Parcel constructor share one layout: proportion, the encrypted-part flag, a tag presence
 * byte, then the tag, the pair count and the pairs.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteRelativeSizeSpan implements EvernoteCustomSpan {

    public float mProportion;
    public String[] mAttrs;
    public String[] mVals;
    public String  mTagName;
    /**
     * Neither persisted flag is parceled, so both come back false.
     */
    public boolean mPersistedStart;
    public boolean mPersistedEnd;
    public boolean mPartOfEncryptedSpan;

    public EvernoteRelativeSizeSpan(float proportion, String tagName, String[] attrs, String[] vals) {
        this.mProportion = proportion;
        this.mTagName = tagName;
        this.mAttrs = attrs;
        this.mVals = vals;

        // The check runs only when both arrays are given, so a single null array is accepted. Two
        // attributes with one value throw.
        if (attrs != null && vals != null) {
            if (attrs.length != vals.length) {
                throw new IllegalArgumentException("invalid param");
            }
        }
    }

    @Override
    public int getSpanType() {
        return RELATIVE_SPAN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(mProportion);

        // The boolean is sent as the int 1 or 0 and reads back as true only for 1.
        parcel.writeInt(mPartOfEncryptedSpan ? 1 : 0);

        if (this.mTagName != null) {
            parcel.writeByte((byte) 1);
            parcel.writeString(this.mTagName);
            // Pairs are written only when there is a tag name. If either array is null, a count of
            // 0 is written and both arrays come back null.
            if (mAttrs != null && mVals != null) {
                int len = mAttrs.length;
                parcel.writeInt(len);
                for (int j = 0; j < len; j++) {
                    // Names and values are interleaved: for attrs {a,b} and vals {1,2}, the parcel
                    // gets 2, a, 1, b, 2.
                    parcel.writeString(this.mAttrs[j]);
                    parcel.writeString(this.mVals[j]);
                }
            } else {
                parcel.writeInt(0);
            }
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    public EvernoteRelativeSizeSpan(Parcel in) {
        mProportion = in.readFloat();
        mPartOfEncryptedSpan = in.readInt() == 1;

        if (in.readByte() == (byte) 1) {
            this.mTagName = in.readString();

            int len = in.readInt();

            // A count of 0 leaves both arrays null rather than empty.
            if (len > 0) {
                this.mAttrs = new String[len];
                this.mVals = new String[len];
                for (int j = 0; j < len; j++) {
                    this.mAttrs[j] = in.readString();
                    this.mVals[j] = in.readString();
                }
            }
        }
    }

    public static final Parcelable.Creator<EvernoteRelativeSizeSpan> CREATOR = new Parcelable.Creator<EvernoteRelativeSizeSpan>() {
        @Override
        public EvernoteRelativeSizeSpan createFromParcel(Parcel parcel) {
            return new EvernoteRelativeSizeSpan(parcel);
        }

        @Override
        public EvernoteRelativeSizeSpan[] newArray(int i) {
            return new EvernoteRelativeSizeSpan[i];
        }
    };
}
