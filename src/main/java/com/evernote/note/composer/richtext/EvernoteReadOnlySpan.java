/*
 * Marks text as READ_ONLY_SPAN_ID with a character style that changes no drawing and carries no
 * data. Parceling therefore writes nothing, and rebuilding reads nothing.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteReadOnlySpan extends CharacterStyle implements EvernoteCustomSpan {

    public EvernoteReadOnlySpan() { }

    @Override
    public int getSpanType() {
        return READ_ONLY_SPAN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) { }

    public EvernoteReadOnlySpan(Parcel in) { }

    public static final Parcelable.Creator<EvernoteReadOnlySpan> CREATOR = new Parcelable.Creator<EvernoteReadOnlySpan>() {
        @Override
        public EvernoteReadOnlySpan createFromParcel(Parcel parcel) {
            return new EvernoteReadOnlySpan(parcel);
        }

        @Override
        public EvernoteReadOnlySpan[] newArray(int i) {
            return new EvernoteReadOnlySpan[i];
        }
    };

    @Override
    public void updateDrawState(TextPaint textPaint) { }
}
