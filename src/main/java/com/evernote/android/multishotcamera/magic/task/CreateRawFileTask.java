package com.evernote.android.multishotcamera.magic.task;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

import net.vrallev.android.task.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging2.Logger2;

/**
 * Makes sure the raw file of an image just taken holds the captured bytes, off the main thread: the container writes
 * it when the image is created, but it may be gone or cut short (a cleanup of the image folder, a full disk) by the
 * time processing reads it; then it is written again. The result tells whether the file holds the bytes.
 */
public class CreateRawFileTask extends Task<Boolean> {

    private final MagicImage mImage;
    private final byte[] mData;

    public CreateRawFileTask(@NonNull MagicImage image, @NonNull byte[] data) {
        mImage = image;
        mData = data;
    }

    @Override
    protected Boolean execute() {
        File rawFile = mImage.getRawFile();
        if (rawFile.isFile() && rawFile.length() == mData.length) {
            return Boolean.TRUE;
        }
        File parent = rawFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Logger2.logError("Could not create %s", parent);
            return Boolean.FALSE;
        }
        try (FileOutputStream out = new FileOutputStream(rawFile)) {
            out.write(mData);
            return Boolean.TRUE;
        } catch (IOException e) {
            Logger2.logError(e, "Could not write the raw file of %s", mImage);
            return Boolean.FALSE;
        }
    }
}
