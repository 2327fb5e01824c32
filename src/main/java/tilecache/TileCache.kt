package tilecache

import java.io.IOException

/**
 * A key-value store on disk for small blobs such as note thumbnails. Keys and values are bytes;
 * a put replaces the value a key had.
 */
interface TileCache {

    /** The value stored under key, or null when there is none. */
    @Throws(IOException::class)
    fun get(key: ByteArray): ByteArray?

    @Throws(IOException::class)
    fun put(key: ByteArray, value: ByteArray)

    /** Removes key; false when it had no value. */
    @Throws(IOException::class)
    fun delete(key: ByteArray): Boolean

    /** The store's counts at this moment, which tell whether a compaction is worth it. */
    fun openIterator(): StoreIterator

    /**
     * Compacts the store's data files. Option 1 keeps the most recently written values, dropping
     * the oldest until the live data has shrunk by factor (1.5 keeps two thirds); option 2 only
     * drops what deletes and replacements left behind. True when the files were rewritten.
     */
    @Throws(IOException::class)
    fun supportsScale(option: Int, factor: Float): Boolean

    @Throws(IOException::class)
    fun close()
}
