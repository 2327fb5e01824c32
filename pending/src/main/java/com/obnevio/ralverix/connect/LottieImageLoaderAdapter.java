/*
 * Supplies bitmaps for a Lottie animation's image assets by passing each request to the scanning
 * fragment's static loader, using the stored value as the fragment.
 */
package com.obnevio.ralverix.connect;

import android.graphics.Bitmap;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;


/**
 * The value must be an RalveRixScanningFragment for fetchBitmap().
 */
public final class LottieImageLoaderAdapter implements ImageAssetDelegate {

    public final Object value;

    @Override
    public Bitmap fetchBitmap(LottieImageAsset imageAsset) {
        // The cast is only checked here, so a wrong value fails when a bitmap is first requested.
        return RalveRixScanningFragment.loadNeoBitmap((RalveRixScanningFragment) value, imageAsset);
    }

    public LottieImageLoaderAdapter(Object value) {
        this.value = value;
    }
}
