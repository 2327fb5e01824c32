package thumbnailcache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's one thumbnail cache: a least-recently-used map of note guid to bitmap, weighed by the
 * bitmaps' byte counts against an eighth of the heap. The note lists share it; the app clears it
 * when its account data goes.
 */
public final class ThumbnailCacheManager implements ThumbnailCache {

    private static ThumbnailCacheManager instance;

    private final LruCache<String, Bitmap> cache;

    private ThumbnailCacheManager() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCacheManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailCacheManager();
        }
        return instance;
    }

    @Override
    public Bitmap get(String noteGuid) {
        return noteGuid == null ? null : cache.get(noteGuid);
    }

    @Override
    public void put(String noteGuid, Bitmap bitmap) {
        if (noteGuid != null && bitmap != null) {
            cache.put(noteGuid, bitmap);
        }
    }

    @Override
    public void remove(String noteGuid) {
        if (noteGuid != null) {
            cache.remove(noteGuid);
        }
    }

    @Override
    public boolean contains(String noteGuid) {
        return get(noteGuid) != null;
    }

    public void clear() {
        cache.evictAll();
    }
}
