package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.provider.ResourceProvider;
import com.evernote.thumbnails.db.ThumbnailDb;

import logging2.Logger2;

/**
 * Note thumbnails from the account's thumbnail store, sized for the note list.
 */
public final class NoteResourceHelper {

    private static final Logger2 LOG = Logger2.forTag("NoteResourceHelper");

    private NoteResourceHelper() {
    }

    /** Only image attachments have a stored thumbnail. */
    public static boolean isImageMime(String mime) {
        return MimeTypeResolver.isImage(mime);
    }

    /**
     * The stored thumbnail of a note (looked up by the note's guid, then by its resource's guid),
     * scaled to fit prefWidth x prefHeight, or cropped to fill it when crop is set. A width or height
     * of 0 or less keeps the stored size. Null when the store holds no thumbnail.
     */
    public static Bitmap getThumbnail(Context context, String noteGuid, boolean linked, int prefWidth, int prefHeight,
                                      String mime, String resGuid, int size, boolean crop, Account2 account) {
        if (account == null || TextUtils.isEmpty(noteGuid)) {
            return null;
        }
        ThumbnailDb db = ResourceProvider.openThumbnailDb(linked, account);
        if (db == null) {
            return null;
        }
        Bitmap stored;
        try {
            stored = db.get(noteGuid.getBytes());
            if (stored == null && !TextUtils.isEmpty(resGuid) && !resGuid.equals(mime)) {
                stored = db.get(resGuid.getBytes());
            }
        } catch (Exception e) {
            LOG.error("Cannot read thumbnail of " + noteGuid + " (" + size + " bytes)", e);
            return null;
        }
        if (stored == null || prefWidth <= 0 || prefHeight <= 0) {
            return stored;
        }
        return crop ? cropToFill(stored, prefWidth, prefHeight) : scaleToFit(stored, prefWidth, prefHeight);
    }

    private static Bitmap scaleToFit(Bitmap source, int width, int height) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        if (scale >= 1f) {
            return source;
        }
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    private static Bitmap cropToFill(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        int cw = Math.min(width, w);
        int ch = Math.min(height, h);
        return Bitmap.createBitmap(scaled, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
