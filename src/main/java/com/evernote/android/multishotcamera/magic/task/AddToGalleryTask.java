package com.evernote.android.multishotcamera.magic.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import net.vrallev.android.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import logging2.Logger2;

/**
 * Copies the camera's result images into the device's picture gallery (when the user chose to save
 * them there), each as a new JPEG in Pictures/&lt;app name&gt;. The result is the number of images
 * copied.
 */
public class AddToGalleryTask extends Task<Integer> {

    private final List<MagicImageResult> mImages;

    public AddToGalleryTask(@Nullable List<MagicImageResult> images) {
        mImages = images == null ? new ArrayList<MagicImageResult>() : new ArrayList<>(images);
    }

    @Override
    protected Integer execute() {
        Context context = getActivity();
        if (context == null) {
            return 0;
        }
        context = context.getApplicationContext();

        int copied = 0;
        for (MagicImageResult image : mImages) {
            if (isCancelled()) {
                break;
            }
            if (addToGallery(context, new File(image.getImagePath()))) {
                copied++;
            }
        }
        Logger2.logDebug("Added %d of %d images to the gallery", copied, mImages.size());
        return copied;
    }

    private static boolean addToGallery(@NonNull Context context, @NonNull File file) {
        if (!file.isFile()) {
            Logger2.logError("Image for the gallery doesn't exist, %s", file);
            return false;
        }

        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + appName);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Logger2.logError("Could not create a gallery entry for %s", file);
            return false;
        }

        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("No output stream for " + uri);
            }
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger2.logError(e, "Could not copy %s to the gallery", file);
            resolver.delete(uri, null, null);
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        return true;
    }
}
