package com.evernote.note.composer.richtext;

import android.widget.Toast;

import com.evernote.Evernote;
import com.obnevio.R;

import okio.RealBufferedSink;
import okio.RealBufferedSource;
import logging2.Logger2;
import logutil.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A disk cache for editor resources, keyed by the MD5 hash of the lowercased URL.
 */
public enum EditorResourceCache {
    /**
     * Single-instance enum, so the cache and the digest are created once, when the enum is first
     * used.
     */
    INSTANCE;

    private final Logger2 LOGGER = Logger2.forTag(EditorResourceCache.class.getSimpleName());
    private       wt.e_2       lruCache;
    private       MessageDigest digest;

    EditorResourceCache() {
        // The cache lives in EditorResourceCache under the app cache directory, capped at 4 MiB (4
        // * 1024 * 1024 = 4,194,304 bytes).
        lruCache = wt.e_2.e(
                bu.a_2.a,
                new File(Evernote.getAppContext().getCacheDir().getAbsolutePath() + "/EditorResourceCache"),
                1,
                1,
                4 * 1024 * 1024L);

        try {
            // If MD5 is unavailable, digest stays null and set only logs.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error(e,null);
        }
    }

    public synchronized void clearAll() {
        try {
            lruCache.k();
        } catch (Exception e) {
            Toast.makeText(Evernote.getAppContext(), R.string.error_clearing_cache, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lowercases the URL before hashing, so URLs that differ only in case share one entry. Returns
     * null on a miss or an empty entry, and decodes the content as UTF-16 to match set.
     */
    public String get(final String url) throws Exception {
        wt.e_2.d_2 snapshot = lruCache.x(getKeyHash(url.toLowerCase()));
        if (snapshot != null && snapshot.d(0) > 0) {
            iu.f_2 buffer=new iu.f_2();
            ((RealBufferedSource) iu.p_2.d(snapshot.e(0))).i(buffer);
            LogUtil.log(LOGGER, "cache for url: " + url);
            return new String(buffer.G(),"UTF-16");
        }
        return null;
    }

    /**
     * Synchronized because the shared MessageDigest holds state between update and digest. The
     * digest call also resets it for the next key. url.getBytes uses the platform default charset.
     */
    public synchronized String getKeyHash(final String url) {
        digest.update(url.getBytes());
        byte[] hash = digest.digest();

        //Convert to hex
        final StringBuilder hex = new StringBuilder(hash.length);

        // Each byte becomes two lowercase hex digits, so an MD5 key is 32 characters. For example,
        // 0x0a becomes "0a", not "a".
        for (byte b : hash) {
            int i = b & 0xFF;
            String s = Integer.toHexString(i);
            if (s.length() == 1) {
                hex.append('0');
            }
            hex.append(s);
        }
        return hex.toString();
    }

    /**
     * Stores content encoded as UTF-16 under the hash of the lowercased URL, matching how get
     * decodes it. Only logs when the cache or the digest failed to initialize.
     */
    public void set(String url, String content) throws Exception {
        if (lruCache != null && digest != null) {
            wt.e_2.b_2 cacheUpdate = lruCache.g(getKeyHash(url.toLowerCase()));
            iu.g sink = iu.p_2.c(cacheUpdate.d(0));
            iu.c0_2 outputStream = iu.p_2.k(new ByteArrayInputStream(content.getBytes("UTF-16")));
            RealBufferedSink s = (RealBufferedSink) sink;
            s.U0(outputStream);
            s.flush();
            s.close();
            cacheUpdate.b();
        } else {
            LOGGER.error("set failed, init failed lruCache: " + lruCache + " digest: " + digest,null);
        }
    }
}
