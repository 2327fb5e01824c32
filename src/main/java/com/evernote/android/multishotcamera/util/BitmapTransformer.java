/*
 * Collects crop, rotation, flip and compression settings through chained setters and applies them
 * to the wrapped image only when apply is called, each step passing its ImageData to the next
 * through BitmapUtil. A later call to a setter replaces the earlier value rather than stacking,
 * and apply leaves the settings unchanged, so it can run again.
 */
package com.evernote.android.multishotcamera.util;

import android.graphics.Rect;

import imaging.ImageFormat2;
import imaging.ImageData;

public class BitmapTransformer {
    private final ImageData mWrapper;
    private Rect mCropRect;
    private int mRotateDegrees;
    private Flip mFlip;
    private boolean mCompress;

    public BitmapTransformer(ImageData wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Centers the largest square that fits: for 400x300 the side is 300, left is 50 and top is 0,
     * giving Rect(50, 0, 350, 300); an odd remainder rounds down.
     */
    private static Rect getSquareCenter(int width, int height) {
        final int square = Math.min(width, height);
        final int left = (width - square) / 2;
        final int top = (height - square) / 2;
        return new Rect(left, top, left + square, top + square);
    }

    /**
     * Applies the transformations in the following order:<br>
     *
     * <ol>
     * <li>Crop</li>
     * <li>Rotate</li>
     * <li>Flip</li>
     * </ol>
     *
     */
    public ImageData apply(ImageFormat2 format) {
        ImageData wrapper = mWrapper;

        if (mCropRect != null) {
            // Cropping always yields RGBA here, so later steps start from raw pixels whatever the
            // source format was.
            wrapper = BitmapUtil.crop(wrapper, mCropRect, ImageFormat2.RGBA);
        }
        if (mRotateDegrees != 0) {
            if (mFlip == null) {
                wrapper = BitmapUtil.rotateImage(wrapper, mRotateDegrees, format);
            } else {
                // When a flip follows, the rotation outputs JPEG and the flip then produces the
                // requested format.
                wrapper = BitmapUtil.rotateImage(wrapper, mRotateDegrees, ImageFormat2.JPEG);
            }
        }
        if (mFlip != null) {
            wrapper = BitmapUtil.flipImage(wrapper, mFlip.equals(Flip.VERTICAL), format);
        }

        // Compression runs only when neither rotation nor flip ran.
        if (mCompress && mFlip == null && mRotateDegrees == 0) {
            wrapper = BitmapUtil.compress(wrapper, format);
        }

        // Covers the cases that leave another format, such as a crop alone, which yields RGBA, or
        // no step at all.
        if (!wrapper.getFormat().equals(format)) {
            wrapper = BitmapUtil.convertTo(wrapper, format);
        }

        return wrapper;
    }

    /**
     * Applies the compression only if flip and rotate are not used.
     */
    public BitmapTransformer compress() {
        mCompress = true;
        return this;
    }

    /**
     * Crops to the given rectangle.
     */
    public BitmapTransformer crop(Rect rect) {
        mCropRect = rect;
        return this;
    }

    /**
     * Crops a square from the center.
     */
    public BitmapTransformer cropSquare() {
        Rect rect = getSquareCenter(mWrapper.getWidth(), mWrapper.getHeight());
        return crop(rect);
    }

    /**
     * Flips the image horizontally or vertically.
     *
     */
    public BitmapTransformer flip(boolean vertical) {
        mFlip = vertical ? Flip.VERTICAL : Flip.HORIZONTAL;
        return this;
    }

    /**
     * Rotates the image by the given degrees.
     */
    public BitmapTransformer rotate(int degrees) {
        mRotateDegrees = degrees;
        return this;
    }

    private enum Flip {
        VERTICAL, HORIZONTAL;
    }

}
