package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging2.Logger2;

/**
 * Image file helpers.
 */
public final class ImageUtils {

    private static final Logger2 LOG = Logger2.forClass(ImageUtils.class);

    private ImageUtils() {
    }

    /**
     * The image of the file [uri] turned clockwise by [degrees], saved as a JPEG in the cache folder;
     * [uri] itself when there is nothing to turn or the image can't be read or written.
     */
    public static Uri rotate(Context context, Uri uri, int degrees) {
        if (degrees % 360 == 0) {
            return uri;
        }
        Bitmap source = BitmapFactory.decodeFile(uri.getPath());
        if (source == null) {
            LOG.error("rotate - can't decode " + uri, null);
            return uri;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        File out = new File(context.getCacheDir(), "rotated_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (IOException e) {
            LOG.error("rotate - can't write " + out, e);
            return uri;
        } finally {
            if (rotated != source) {
                rotated.recycle();
            }
            source.recycle();
        }
        return Uri.fromFile(out);
    }

    /**
     * A uri of [uri]'s image that stays readable on this device: a file uri or a MediaStore uri as
     * is; any other provider's content (a cloud photo app's, say) copied into the cache folder.
     * [uri] itself when the copy fails.
     */
    public static Uri getLocalUri(Context context, Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()) || "media".equals(uri.getAuthority())) {
            return uri;
        }
        File out = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream stream = new FileOutputStream(out)) {
            if (in == null) {
                return uri;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                stream.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            LOG.error("getLocalUri - can't copy " + uri, e);
            return uri;
        }
        return Uri.fromFile(out);
    }
}
