package com.evernote.android.bitmap.cache;

/**
 * Makes the keys of a {@link MemoryCache}. The cache looks values up with one reused key that it
 * prepares from the value, and stores an entry under a fresh key copied from that lookup key.
 */
public abstract class ServiceCall<K extends CacheKey, T extends BitmapHelperProvider<K>> {

    /** A new key; its fields are set by one of the prepareKey methods before use. */
    public abstract K createKey();

    /** Copies the fields of oldKey into newKey. */
    public abstract void prepareKey(K oldKey, K newKey);

    /** Sets the fields of newKey to those that identify value. */
    public abstract void prepareKey(T value, K newKey);
}
