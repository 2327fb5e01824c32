package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;

import net.vrallev.android.task.Task;

import java.io.File;

import logging2.Logger2;

/**
 * Makes the tray thumbnail of an image just taken, off the main thread, and puts it in
 * {@link MagicBitmapCache}: from the document preview auto capture computed when there is one
 * (it already shows the cropped page), else from the image's file. The result is null if no
 * bitmap could be made.
 */
public class CreateTrayBitmapTask extends Task<CreateTrayBitmapTask.Result> {

    /** thumbnails are made this many pixels on their short side */
    public static final int TRAY_BITMAP_SIZE = 256;

    private final MagicImage mImage;
    @Nullable
    private final Bitmap mPreviewBitmap;

    public CreateTrayBitmapTask(@NonNull MagicImage image, @Nullable Bitmap previewBitmap) {
        mImage = image;
        mPreviewBitmap = previewBitmap;
    }

    @Override
    protected Result execute() {
        Bitmap bitmap = mPreviewBitmap != null ? scale(mPreviewBitmap) : decode(mImage.getResultFile());
        if (bitmap == null) {
            Logger2.logError("Could not create the tray bitmap of %s", mImage);
            return null;
        }

        // the image may have changed (or been deleted) while the bitmap was made
        MagicImage current = MagicImageContainer.instance().getImageById(mImage.getId());
        MagicImage image = current != null ? current : mImage;
        MagicBitmapCache.instance().put(image, MagicBitmapCache.Kind.TRAY, bitmap);
        return new Result(image, bitmap);
    }

    private static Bitmap scale(Bitmap source) {
        int shortSide = Math.min(source.getWidth(), source.getHeight());
        if (shortSide <= TRAY_BITMAP_SIZE) {
            return source;
        }
        float factor = TRAY_BITMAP_SIZE / (float) shortSide;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * factor)),
                Math.max(1, Math.round(source.getHeight() * factor)), true);
    }

    @Nullable
    private static Bitmap decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= TRAY_BITMAP_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap == null ? null : scale(bitmap);
    }

    public static final class Result {
        private final MagicImage mMagicImage;
        private final Bitmap mBitmap;

        Result(@NonNull MagicImage magicImage, @NonNull Bitmap bitmap) {
            mMagicImage = magicImage;
            mBitmap = bitmap;
        }

        @NonNull
        public MagicImage getMagicImage() {
            return mMagicImage;
        }

        @NonNull
        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
