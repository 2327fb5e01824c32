package com.evernote.thumbnails.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import app.provider.ThumbnailStore;
import tilecache.TileCache;

/**
 * Note thumbnails of an account, kept as PNG bytes in its tile store under the note guid's bytes.
 */
public class ThumbnailDb {

    private final TileCache store;

    public ThumbnailDb(TileCache store) {
        this.store = store;
    }

    /** The account's thumbnail store, opened on first use. */
    public static ThumbnailDb open(int userId) throws Exception {
        TileCache store = ThumbnailStore.getOrOpenDataStore(userId);
        if (store == null) {
            throw new ThumbnailController.ThumbnailDbException("no thumbnail store for user " + userId);
        }
        return new ThumbnailDb(store);
    }

    public void put(byte[] key, Bitmap bitmap) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        store.put(key, out.toByteArray());
    }

    /** Stores already encoded image bytes. */
    public void putBytes(byte[] key, byte[] bytes) throws Exception {
        store.put(key, bytes);
    }

    /** The thumbnail, or null when there is none. */
    public Bitmap get(byte[] key) throws Exception {
        byte[] bytes = store.get(key);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Whether there was a thumbnail to delete. */
    public boolean delete(byte[] key) throws Exception {
        return store.delete(key);
    }
}
