package tilecache

/**
 * Counts of a [TileCache]: the keys that have a value, the records that deletes and replacements
 * left dead in the data files, and the number of data files.
 */
class StoreIterator(
    private val keysAlive: Int,
    private val keysDeleted: Int,
    private val totalMaps: Int
) {
    fun keysAliveCount(): Int = keysAlive

    fun keysDeletedCount(): Int = keysDeleted

    fun totalMapsCount(): Int = totalMaps
}
