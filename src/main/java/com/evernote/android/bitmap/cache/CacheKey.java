package com.evernote.android.bitmap.cache;

/**
 * Key of a bitmap in a {@link MemoryCache}. Keys are looked up in a hashed map, so each key class
 * defines equality and hash over the fields that tell its images apart.
 */
public abstract class CacheKey {

    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
