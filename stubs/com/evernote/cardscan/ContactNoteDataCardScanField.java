// Stand-in for the maker's business-card library (com.evernote.cardscan: card OCR on the maker's scanning server,
// LinkedIn look-ups), which no registry serves. A field read off a card image, with where it
// stands in the image, the image's rotation and the reader's precision (0-100).
package com.evernote.cardscan;

import androidx.annotation.Nullable;

public class ContactNoteDataCardScanField extends ContactNoteDataField {

    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final int mRotation;
    private final int mPrecision;

    public ContactNoteDataCardScanField(ContactNoteDataFieldType type, @Nullable String label, @Nullable String value,
                                        int x, int y, int width, int height, int rotation, int precision) {
        super(type, label, null, value);
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mPrecision = precision;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getPrecision() {
        return mPrecision;
    }
}
