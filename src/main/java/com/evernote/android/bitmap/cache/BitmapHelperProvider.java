/*
 * Looks up the BitmapHelper that decodes the image for a cache key.
 */
package com.evernote.android.bitmap.cache;

import com.evernote.android.bitmap.BitmapHelper;

public interface BitmapHelperProvider<K extends CacheKey> {

    BitmapHelper getBitmapHelper(K key);
}
