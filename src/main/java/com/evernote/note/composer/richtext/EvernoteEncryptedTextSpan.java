/*
 * Replaces a run of text with a fixed-width encryption indicator bitmap, while keeping the
 * encrypted text, cipher, cipher length and hint it stands for. getSize reports a width taken from
 * a dimension resource. draw scales the bitmap into that width and into the line height less
 * vertical padding. The four strings are parceled, each behind a presence byte, and read back in
 * the same order. The span reports ENCRYPTED_SPAN_ID.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;
import com.obnevio.R;

public class EvernoteEncryptedTextSpan extends ReplacementSpan implements EvernoteCustomSpan {

    /**
     * Decoded on first draw and reused afterwards. It is not parceled, so a rebuilt span decodes
     * it again.
     */
    private Bitmap mBitmap;

    /**
     * Not parceled, so it is false after rebuilding from a Parcel.
     */
    public boolean mPersisted;
    public String  mEncryptedText;
    public String  mCipher;
    public String  mCipherLen;
    public String  mHint;

    /**
     * Read once at class load. getDimension returns pixels and the int cast truncates, e.g. 48.75
     * becomes 48. Both the reported and the drawn width use this value.
     */
    public static final int ENCRYPTED_VIEW_SIZE_IN_PX =
            (int) Evernote.getAppContext().getResources().getDimension(R.dimen.encrypted_view_width);

    /**
     * Pixels trimmed from the top and the bottom of the drawn indicator.
     */
    public static final int PADDING = 3;

    public static final String DEFAULT_STR = ". ";

    public EvernoteEncryptedTextSpan(String encryptedText, String cipher, String cipherLen, String hint) {
        this.mEncryptedText = encryptedText;
        this.mCipher = cipher;
        this.mCipherLen = cipherLen;
        this.mHint = hint;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // The width ignores the covered text, so any range shows as one indicator of the same
        // size.
        return ENCRYPTED_VIEW_SIZE_IN_PX;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.text_encryption_indicator);
        }

        // The whole bitmap is scaled into the destination; with top 10, bottom 50 and padding 3,
        // it spans y 13 to 47.
        Rect srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF dstRect = new RectF(x, top + PADDING, x + ENCRYPTED_VIEW_SIZE_IN_PX, bottom - PADDING);
        canvas.drawBitmap(mBitmap, srcRect, dstRect, paint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Same layout as the decrypted span: flag 1 plus the string, or flag 0 for null, in the
        // order text, cipher, length, hint.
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
     * Must read the fields in the same order writeToParcel wrote them.
     */
    public EvernoteEncryptedTextSpan(Parcel in) {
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

    public static final Parcelable.Creator<EvernoteEncryptedTextSpan> CREATOR = new Parcelable.Creator<EvernoteEncryptedTextSpan>() {
        @Override
        public EvernoteEncryptedTextSpan createFromParcel(Parcel parcel) {
            return new EvernoteEncryptedTextSpan(parcel);
        }

        @Override
        public EvernoteEncryptedTextSpan[] newArray(int i) {
            return new EvernoteEncryptedTextSpan[i];
        }
    };

    @Override
    public int getSpanType() {
        return ENCRYPTED_SPAN_ID;
    }
}
