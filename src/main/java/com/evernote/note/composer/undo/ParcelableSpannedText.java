package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A text with its spans, put into a Bundle so that an undo action survives a saved instance
 * state. Spans that cannot be parcelled are dropped on the way.
 */
public class ParcelableSpannedText implements Parcelable {

    public final CharSequence mSpanText;

    public ParcelableSpannedText(CharSequence spanText) {
        mSpanText = spanText;
    }

    protected ParcelableSpannedText(Parcel in) {
        mSpanText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(mSpanText, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableSpannedText> CREATOR = new Creator<ParcelableSpannedText>() {
        @Override
        public ParcelableSpannedText createFromParcel(Parcel in) {
            return new ParcelableSpannedText(in);
        }

        @Override
        public ParcelableSpannedText[] newArray(int size) {
            return new ParcelableSpannedText[size];
        }
    };
}
