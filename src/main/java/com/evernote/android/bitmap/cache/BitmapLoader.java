/*
 * Turns a cache key and its BitmapHelper into a Bitmap of a requested width and height, and offers
 * two shared loaders. The plain loader decodes through the helper's decoder, capped at the maximum
 * size GpuSizeView reports once that is known. The oriented loader swaps the dimensions for
 * quarter turns, delegates to the plain loader, then rotates the result by the helper's
 * orientation.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.ui.GpuSizeView;

public interface BitmapLoader<K extends CacheKey> {

    BitmapLoader<CacheKey> PLAIN_LOADER = new BitmapLoader<CacheKey>() {
        @Override
        public Bitmap getBitmap(CacheKey key, BitmapHelper bitmapHelper, int width, int height, @Nullable BitmapPool bitmapPool) {
            // With no known limit, Integer.MAX_VALUE is passed as the cap, so only the requested
            // width and height bound the decode.
            if(GpuSizeView.isMaxSizeKnown()) {
                return bitmapHelper.getDecoder().decode(width, height, GpuSizeView.getMaxWidth(), GpuSizeView.getMaxHeight(), bitmapPool, null);
            } else {
                return bitmapHelper.getDecoder().decode(width, height, Integer.MAX_VALUE, Integer.MAX_VALUE, bitmapPool, null);
            }
        }
    };

    BitmapLoader<CacheKey> ORIENTED_LOADER = new BitmapLoader<CacheKey>() {
        @Override
        public Bitmap getBitmap(CacheKey key, BitmapHelper bitmapHelper, int width, int height, @Nullable BitmapPool bitmapPool) {
            int orientation = bitmapHelper.getOrientation();
            // invert width and height if needed
            if (orientation == 90 || orientation == 270) {
                int save = width;
                width = height;
                height = save;
            }
            Bitmap bmp = PLAIN_LOADER.getBitmap(key, bitmapHelper, width, height, bitmapPool);
            if (orientation != 0) {
                Matrix mtx = new Matrix();
                mtx.postRotate(orientation);
                // The rotated copy replaces the decoded bitmap, so the unrotated source goes back
                // to the pool when there is one.
                Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);
                if (bitmapPool != null) {
                    bitmapPool.release(bmp);
                }
                bmp = newBmp;
            }
            return bmp;
        }
    };

    Bitmap getBitmap(K key, BitmapHelper bitmapHelper, int width, int height, @Nullable BitmapPool bitmapPool);
}
