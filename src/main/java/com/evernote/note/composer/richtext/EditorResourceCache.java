/*
 * Keeps editor resource content as UTF-16 text in a single okhttp DiskLruCache under the app cache
 * directory, shared through one enum instance. set and get both derive the entry key with
 * getKeyHash before touching the cache. set streams the whole string into an editor and commits
 * it. get reads the entry back into a string, or returns null when the entry is absent or empty.
 * clearAll evicts everything and shows a toast if eviction throws.
 */
package com.evernote.note.composer.richtext;

import android.widget.Toast;

import com.evernote.Evernote;
import com.obnevio.R;

import okhttp3.internal.cache.DiskLruCache;
import logging2.Logger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A disk cache for editor resources, keyed by the MD5 hash of the lowercased URL.
 */
public enum EditorResourceCache {
    INSTANCE;

    private final Logger2 LOGGER = Logger2.forTag(EditorResourceCache.class.getSimpleName());
    /**
     * Created once in the constructor; set checks it for null before writing.
     */
    private       DiskLruCache lruCache;
    /**
     * Shared by every key computation, so getKeyHash is synchronized around it.
     */
    private       MessageDigest digest;

    EditorResourceCache() {
        // App version 1 and one value per entry, so each entry's content is at index 0; the size
        // limit is 4 * 1024 * 1024 = 4,194,304 bytes.
        lruCache = new DiskLruCache(
                okhttp3.internal.io.FileSystem.SYSTEM,
                new File(Evernote.getAppContext().getCacheDir().getAbsolutePath() + "/EditorResourceCache"),
                1,
                1,
                4 * 1024 * 1024L, okhttp3.internal.concurrent.TaskRunner.INSTANCE);

        try {
            // If MD5 is unavailable, digest stays null and set only logs instead of writing.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error(e,null);
        }
    }

    public synchronized void clearAll() {
        try {
            lruCache.evictAll();
        } catch (Exception e) {
            Toast.makeText(Evernote.getAppContext(), R.string.error_clearing_cache, Toast.LENGTH_LONG).show();
        }
    }

    public String get(final String url) throws Exception {
        // Lowercasing before hashing makes URLs that differ only in letter case share one entry.
        DiskLruCache.Snapshot snapshot = lruCache.get(getKeyHash(url.toLowerCase()));
        try {
            // An entry of zero length counts as a miss and falls through to return null.
            if (snapshot != null && snapshot.getLength(0) > 0) {
                okio.Buffer buffer=new okio.Buffer();
                okio.Okio.buffer(snapshot.getSource(0)).readAll(buffer);
                LOGGER.debug("cache for url: " + url, null);
                // Decoded with UTF-16, the charset set encodes with, so the stored string
                // round-trips.
                return new String(buffer.readByteArray(),"UTF-16");
            }
        } finally {
            // The snapshot keeps the entry's source open, so it is closed on every path, including
            // when reading throws.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    public synchronized String getKeyHash(final String url) {
        // digest() also resets the shared MessageDigest, so the next key starts from a clean
        // state.
        digest.update(url.getBytes());
        byte[] hash = digest.digest();

        //Convert to hex
        final StringBuilder hex = new StringBuilder(hash.length);

        for (byte b : hash) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives ff
            // rather than ffffffff.
            int i = b & 0xFF;
            String s = Integer.toHexString(i);
            // Single-digit values are zero-padded, e.g. 0x0a becomes 0a, so a 16-byte MD5 digest
            // always yields 32 characters.
            if (s.length() == 1) {
                hex.append('0');
            }
            hex.append(s);
        }
        return hex.toString();
    }

    public void set(String url, String content) throws Exception {
        if (lruCache != null && digest != null) {
            DiskLruCache.Editor cacheUpdate = lruCache.edit(getKeyHash(url.toLowerCase()));
            okio.BufferedSink sink = okio.Okio.buffer(cacheUpdate.newSink(0));
            // Java's UTF-16 encoder prepends a byte order mark, so the string "a" is stored as 4
            // bytes.
            okio.Source outputStream = okio.Okio.source(new ByteArrayInputStream(content.getBytes("UTF-16")));
            okio.BufferedSink s = sink;
            s.writeAll(outputStream);
            s.flush();
            s.close();
            // The written value becomes visible to get only after commit.
            cacheUpdate.commit();
        } else {
            // When construction left either field null, the write is skipped and both values are
            // logged instead.
            LOGGER.error("set failed, init failed lruCache: " + lruCache + " digest: " + digest,null);
        }
    }
}
