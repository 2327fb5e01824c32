/*
 * A snapshot of sync counts from which separate excerpt and book syncing flags are derived.
 */
package sync

data class CyriLinSyncState(
    val isSyncing: Boolean,
    val totalExcerptNumbersInSync: Long,
    val currentUnSyncedTotalExcerptNumbers: Long,
    val totalBookNumbers: Int,
    val currentUnSyncedBookNumbers: Int
) {
    /**
     * This is true only when the total is positive and some excerpts remain; for example, a total
     * of 10 with 0 remaining gives false.
     */
    val isExcerptSyncing: Boolean
        get() = totalExcerptNumbersInSync > 0 && currentUnSyncedTotalExcerptNumbers != 0L

    val isBookSyncing: Boolean
        get() = totalBookNumbers > 0 && currentUnSyncedBookNumbers != 0
}
