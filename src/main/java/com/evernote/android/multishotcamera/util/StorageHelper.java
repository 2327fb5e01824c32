package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import java.io.File;
import java.util.List;

/**
 * Tells how many more images the note the camera adds to can hold: the account's note size limit
 * ({@link EvernoteAppHelper#getMaxNoteSize()}) less the note's size when the camera opened
 * ({@link MagicIntent#getNoteSize()}) and the images taken so far. An image not taken yet counts
 * as large as the average image so far, or {@link #ESTIMATED_IMAGE_SIZE} before the first one.
 */
public class StorageHelper {

    /** what one image is expected to take in a note before any was taken (2 MB) */
    public static final long ESTIMATED_IMAGE_SIZE = 2L * 1024 * 1024;

    private final MagicImageContainer mImageContainer;
    private final EvernoteAppHelper mAppHelper;
    @Nullable
    private final MagicIntent mMagicIntent;

    public StorageHelper(@NonNull MagicImageContainer imageContainer, @NonNull EvernoteAppHelper appHelper, @Nullable MagicIntent magicIntent) {
        mImageContainer = imageContainer;
        mAppHelper = appHelper;
        mMagicIntent = magicIntent;
    }

    /**
     * @return the bytes the images taken so far take
     */
    public long getImagesSize() {
        long size = 0;
        for (MagicImage image : mImageContainer.getImages(false)) {
            size += imageSize(image);
        }
        return size;
    }

    /**
     * @return how many images can still be added to the note, 0 when the note is full
     */
    public long getMaxAdditionalImages() {
        long maxNoteSize = mAppHelper.getMaxNoteSize();
        long noteSize = mMagicIntent != null ? Math.max(0L, mMagicIntent.getNoteSize()) : 0L;

        List<MagicImage> images = mImageContainer.getImages(false);
        long imagesSize = 0;
        for (MagicImage image : images) {
            imagesSize += imageSize(image);
        }

        long left = maxNoteSize - noteSize - imagesSize;
        if (left <= 0) {
            return 0;
        }
        long perImage = images.isEmpty() ? ESTIMATED_IMAGE_SIZE : Math.max(1L, imagesSize / images.size());
        return left / perImage;
    }

    public boolean hasReachedNoteSizeLimit() {
        return getMaxAdditionalImages() <= 0;
    }

    public boolean isSaveToGalleryEnabled() {
        return mAppHelper.isSaveToGalleryEnabled();
    }

    private static long imageSize(MagicImage image) {
        File file = image.getResultFile();
        long length = file.length();
        return length > 0 ? length : ESTIMATED_IMAGE_SIZE;
    }
}
