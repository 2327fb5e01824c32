package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;

/** Tells the files the multi-shot camera wrote (its {@link MagicImageContainer} directory) from other files. */
public final class MagicImageFileHelper {

    private MagicImageFileHelper() {
    }

    /** True when the uri is a file uri inside the camera's image directory. */
    public static boolean isMagicUri(@Nullable Context context, @Nullable Uri uri) {
        if (context == null || uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String dir = MagicImageContainer.create(context).getDirectory().getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.startsWith(dir + File.separator);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
