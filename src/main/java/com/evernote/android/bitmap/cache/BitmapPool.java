/*
 * Keeps mutable bitmaps handed back by callers so that a later decode can reuse one's memory
 * through BitmapFactory.Options.inBitmap. release stores soft references, which lets the garbage
 * collector reclaim idle bitmaps. applyInBitmap scans the set under its lock for a live bitmap
 * whose allocation can hold the decoded image, and removes it so that two decodes never get the
 * same bitmap. Cleared or unusable entries are dropped during the scan.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BitmapPool {

    /**
     * Even though the set is synchronized, iterating it still needs an explicit lock on the set,
     * which applyInBitmap takes.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps;

    public BitmapPool() {
        this.reusableBitmaps = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Get a bitmap from the pool if one is available
     *
     * @param options in which the bitmap found will be set for bitmap reuse
     */
    public void applyInBitmap(@NonNull BitmapFactory.Options options) {
        // A bitmap can be reused only by a mutable decode, so inMutable is set even when no
        // candidate is found.
        options.inMutable = true;
        // Nothing is offered until outWidth, outHeight and inSampleSize are positive; this also
        // keeps the division below from hitting zero.
        if (options.outWidth > 0 && options.outHeight > 0 && options.inSampleSize > 0) {
            Bitmap bitmap = null;
            synchronized (reusableBitmaps) {
                if (!reusableBitmaps.isEmpty()) {
                    Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();

                    while (iterator.hasNext()) {
                        Bitmap item = iterator.next().get();
                        // Check to see if the item can be used for inBitmap
                        if (null != item && item.isMutable() && item.getConfig() != null) {
                            // Estimates the pixel count after subsampling: a 4000x3000 source with
                            // inSampleSize 4 gives 1000*750 = 750000 pixels.
                            int pixelCount = options.outWidth / options.inSampleSize * (options.outHeight / options.inSampleSize);
                            Bitmap.Config config = item.getConfig();
                            if(config == null) {
                                config = Bitmap.Config.ARGB_8888;
                            }

                            int bytesPerPix;
                            // The byte size uses the candidate's own config, not the requested
                            // one; an ARGB_8888 candidate needs 750000*4 = 3000000 bytes.
                            switch (config) {
                                case ARGB_8888:
                                    bytesPerPix = 4;
                                    break;
                                case RGB_565:
                                case ARGB_4444:
                                    bytesPerPix = 2;
                                    break;
                                case ALPHA_8:
                                default:
                                    bytesPerPix = 1;
                            }

                            // A candidate is taken only if its allocated bytes cover the estimate;
                            // smaller ones stay in the set for later requests.
                            if(pixelCount * bytesPerPix <= item.getAllocationByteCount()) {
                                bitmap = item;
                                iterator.remove();
                                break;
                            }
                        } else {
                            // Remove from the set if the reference has been cleared or the bitmap can't be reused.
                            iterator.remove();
                        }
                    }
                }
            }

            if (bitmap != null) {
                options.inBitmap = bitmap;
            }
        }
    }

    /**
     * Null and immutable bitmaps are ignored because they could never serve as inBitmap.
     */
    public void release(@Nullable Bitmap bmp) {
        if (bmp != null && bmp.isMutable()) {
            reusableBitmaps.add(new SoftReference<>(bmp));
        }
    }
}
