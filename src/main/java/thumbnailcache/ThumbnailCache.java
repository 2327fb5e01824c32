package thumbnailcache;

import android.graphics.Bitmap;

/**
 * Note thumbnails in memory, keyed by note guid.
 */
public interface ThumbnailCache {

    Bitmap get(String noteGuid);

    void put(String noteGuid, Bitmap bitmap);

    void remove(String noteGuid);

    boolean contains(String noteGuid);
}
