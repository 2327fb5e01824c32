/*
 * Draws a bitmap resource inline as a replacement span, over a box filled with
 * EvernoteDecryptedTextSpan's background color. Only the resource id is parceled. getSize decodes
 * the bitmap on first call and records its width plus horizontal padding in mSize. draw then uses
 * mSize both for the box and to place the image, so the span must be measured before it is drawn.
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

public class EvernoteImageSpan extends ReplacementSpan implements EvernoteCustomSpan {

    public static final String DEFAULT_STR = " ";
    int           resourceId;
    /**
     * Decoded by getSize and kept afterwards; it is not parceled.
     */
    Bitmap        bitmap;
    /**
     * Set by getSize and read by draw; it stays 0 until the span is measured, so drawing before
     * measuring paints a zero-width box.
     */
    private int   mSize;

    public static final int PADDING_HORIZONTAL = 6;
    public static final int PADDING_VERTICAL = 6;

    public EvernoteImageSpan(int resource) {
        this.resourceId = resource;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(EvernoteDecryptedTextSpan.BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // Fills the full measured width, padding included, before the image is drawn on top.
        canvas.drawRect(x, top, x + mSize, bottom, paint);

        // When decoding failed, only the background box is drawn.
        if (bitmap == null) {
            return;
        }
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image is inset by PADDING_HORIZONTAL on each side and stretched to the full line
        // height. With x 100 and mSize 52, it spans 106 to 146.
        RectF dstRect = new RectF(x + PADDING_HORIZONTAL, top,
                x + mSize - PADDING_HORIZONTAL, bottom);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), resourceId);
        }
        // Reset on every call so a failed decode gives width 0. A 40-px-wide bitmap gives 52.
        mSize = 0;
        if (bitmap != null) {
            mSize = bitmap.getWidth() + 2 * PADDING_HORIZONTAL;
        }
        return mSize;
    }

    @Override
    public int getSpanType() {
        return IMAGE_SPAN_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the resource id is parceled; the bitmap and size are rebuilt by the next getSize.
        dest.writeInt(resourceId);
    }

    public EvernoteImageSpan(Parcel in) {
        resourceId = in.readInt();
    }

    public static final Parcelable.Creator<EvernoteImageSpan> CREATOR = new Parcelable.Creator<EvernoteImageSpan>() {
        @Override
        public EvernoteImageSpan createFromParcel(Parcel parcel) {
            return new EvernoteImageSpan(parcel);
        }

        @Override
        public EvernoteImageSpan[] newArray(int i) {
            return new EvernoteImageSpan[i];
        }
    };
}
