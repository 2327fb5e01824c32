package com.evernote.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.image.importer.ExifOrientation;

/**
 * An encoded image (JPEG, PNG) in a file: its EXIF orientation and a decoder that reads it scaled down to a requested
 * size. The decoder leaves the pixels as stored; callers turn them by {@link #getOrientation()}.
 */
public final class BitmapHelper {

    private final File mFile;
    private int mOrientation = -1;

    private BitmapHelper(File file) {
        mFile = file;
    }

    public static BitmapHelper fromFile(@NonNull File file) {
        return new BitmapHelper(file);
    }

    @NonNull
    public File getFile() {
        return mFile;
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation asks for; 0 when the file has
     * none or can't be read. Read once.
     */
    public int getOrientation() {
        if (mOrientation < 0) {
            int rotation = 0;
            try (InputStream in = new FileInputStream(mFile)) {
                rotation = ExifOrientation.read(in).getRotation();
            } catch (IOException e) {
                logging3.Timber.log(5, null, e, "Couldn't read the orientation of " + mFile);
            }
            mOrientation = rotation;
        }
        return mOrientation;
    }

    public Decoder getDecoder() {
        return new Decoder(mFile);
    }

    public static final class Decoder {
        private final File mFile;

        Decoder(File file) {
            mFile = file;
        }

        /**
         * Decodes with the largest power-of-two sample size that still gives at least reqWidth x reqHeight, raised
         * until the result fits maxWidth x maxHeight. A bitmap of the pool is reused when one fits. Null when the
         * file can't be decoded.
         */
        @Nullable
        public Bitmap decode(int reqWidth, int reqHeight, int maxWidth, int maxHeight, @Nullable BitmapPool bitmapPool,
                             @Nullable Bitmap.Config config) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight,
                    maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
            if (bitmapPool != null) {
                bitmapPool.applyInBitmap(options);
            }
            try {
                return BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            } catch (IllegalArgumentException e) {
                // the pooled bitmap didn't fit after all, decode into a new one
                options.inBitmap = null;
                return BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
            }
        }

        static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight, int maxWidth, int maxHeight) {
            int sampleSize = 1;
            while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            return sampleSize;
        }
    }
}
