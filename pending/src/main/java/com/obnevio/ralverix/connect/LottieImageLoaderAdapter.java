package com.obnevio.ralverix.connect;

import android.graphics.Bitmap;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import io.sentry.f3_2;
import io.sentry.q0_2;

/**
 * One untyped value serves both roles. It must be a String for e() and an RalveRixScanningFragment
 * for fetchBitmap().
 */
public final class LottieImageLoaderAdapter implements ImageAssetDelegate, f3_2 {

    public final Object value;

    @Override
    public void e(q0_2 asset) {
        asset.T((String) value);
    }

    @Override
    public Bitmap fetchBitmap(LottieImageAsset imageAsset) {
        return RalveRixScanningFragment.loadNeoBitmap((RalveRixScanningFragment) value, imageAsset);
    }

    public LottieImageLoaderAdapter(Object value) {
        this.value = value;
    }
}
