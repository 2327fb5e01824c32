/*
 * Keeps the encrypted text, cipher, cipher length and hint behind decrypted text, as a character
 * style that leaves the paint unchanged. The four strings are parceled in a fixed order, each
 * behind a presence byte. The Parcel constructor reads them back in that same order. The span
 * reports DECRYPTED_SPAN_ID and provides a background color that EvernoteImageSpan also fills
 * with.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteDecryptedTextSpan extends CharacterStyle implements EvernoteCustomSpan {

    /**
     * Parsed once at class load; EvernoteImageSpan paints its box behind the image with it.
     */
    public static final int BACKGROUND_COLOR = Color.parseColor("#dfdfdf");

    /**
     * Not parceled, so a span rebuilt from a Parcel has it false.
     */
    public boolean mPersisted;
    public String  mEncryptedText;
    public String  mCipher;
    public String  mCipherLen;
    public String  mHint;

    public EvernoteDecryptedTextSpan(String encryptedText, String cipher, String cipherLen, String hint) {
        this.mEncryptedText = encryptedText;
        this.mCipher = cipher;
        this.mCipherLen = cipherLen;
        this.mHint = hint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each field becomes flag 1 plus its string, or flag 0 alone when null. With only the hint
        // set, the parcel holds 0, 0, 0, 1 and then the hint.
        if (mEncryptedText != null) {
            parcel.writeByte((byte) 1);
            parcel.writeString(mEncryptedText);
        } else {
            parcel.writeByte((byte) 0);
        }

        if (mCipher != null) {
            parcel.writeByte((byte) 1);
            parcel.writeString(mCipher);
        } else {
            parcel.writeByte((byte) 0);
        }

        if (mCipherLen != null) {
            parcel.writeByte((byte) 1);
            parcel.writeString(mCipherLen);
        } else {
            parcel.writeByte((byte) 0);
        }

        if (mHint != null) {
            parcel.writeByte((byte) 1);
            parcel.writeString(mHint);
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    /**
     * Reads the four flag/string pairs in the order they were written; changing the order in one
     * place but not the other swaps fields.
     */
    public EvernoteDecryptedTextSpan(Parcel in) {
        if (in.readByte() == (byte) 1) {
            this.mEncryptedText = in.readString();
        }
        if (in.readByte() == (byte) 1) {
            this.mCipher = in.readString();
        }
        if (in.readByte() == (byte) 1) {
            this.mCipherLen = in.readString();
        }
        if (in.readByte() == (byte) 1) {
            this.mHint = in.readString();
        }
    }

    public static final Parcelable.Creator<EvernoteDecryptedTextSpan> CREATOR = new Parcelable.Creator<EvernoteDecryptedTextSpan>() {
        @Override
        public EvernoteDecryptedTextSpan createFromParcel(Parcel parcel) {
            return new EvernoteDecryptedTextSpan(parcel);
        }

        @Override
        public EvernoteDecryptedTextSpan[] newArray(int i) {
            return new EvernoteDecryptedTextSpan[i];
        }
    };

    /**
     * Leaves the text paint untouched, so the span alters no drawing.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
    }

    @Override
    public int getSpanType() {
        return DECRYPTED_SPAN_ID;
    }
}
