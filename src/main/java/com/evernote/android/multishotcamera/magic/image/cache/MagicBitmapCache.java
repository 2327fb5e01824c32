package com.evernote.android.multishotcamera.magic.image.cache;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

/**
 * The bitmaps decoded for the camera's images (tray thumbnails, previews), by image id and kind, in
 * an LRU cache of an eighth of the heap. With {@link #setSimulateSlowCache(boolean)} (a debug
 * option of the camera intent) every read waits, to show how the screens behave on a slow device.
 */
public final class MagicBitmapCache {

    /** What a cached bitmap of an image is. */
    public enum Kind {
        TRAY,
        PREVIEW
    }

    private static final long SLOW_CACHE_DELAY_MS = 500L;

    private static final MagicBitmapCache INSTANCE = new MagicBitmapCache();

    public static MagicBitmapCache instance() {
        return INSTANCE;
    }

    private final LruCache<String, Bitmap> mCache;
    private volatile boolean mSimulateSlowCache;

    private MagicBitmapCache() {
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public void setSimulateSlowCache(boolean simulateSlowCache) {
        mSimulateSlowCache = simulateSlowCache;
    }

    public boolean isSimulateSlowCache() {
        return mSimulateSlowCache;
    }

    private static String key(long imageId, Kind kind) {
        return imageId + "_" + kind.name();
    }

    public void put(@NonNull MagicImage image, @NonNull Kind kind, @NonNull Bitmap bitmap) {
        mCache.put(key(image.getId(), kind), bitmap);
    }

    /**
     * @return the cached bitmap, null if there is none (waits first when a slow cache is simulated)
     */
    @Nullable
    @WorkerThread
    public Bitmap get(@NonNull MagicImage image, @NonNull Kind kind) {
        if (mSimulateSlowCache) {
            SystemClock.sleep(SLOW_CACHE_DELAY_MS);
        }
        return mCache.get(key(image.getId(), kind));
    }

    /**
     * Drops the image's bitmaps (the image was deleted or got a new processed file).
     */
    public void remove(@NonNull MagicImage image) {
        for (Kind kind : Kind.values()) {
            mCache.remove(key(image.getId(), kind));
        }
    }

    public void clear() {
        mCache.evictAll();
    }
}
