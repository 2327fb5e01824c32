/*
 * Models three sync lifecycle events: start, progress and end. Each event carries the total and
 * remaining-unsynced counts for excerpts and for books. Only the end event adds a boolean result,
 * and the sealed hierarchy lets a when expression cover all three cases.
 */
package sync

sealed class SyncState {
    data class SyncStart(
        val totalExcerptNumbers: Long,
        val remainUnSyncedExcerptNumbers: Long,
        val totalBookNumbers: Int,
        val remainUnSyncedBookNumbers: Int
    ) : SyncState()

    data class SyncProgress(
        val totalExcerptNumbers: Long,
        val remainUnSyncedExcerptNumbers: Long,
        val totalBookNumbers: Int,
        val remainUnSyncedBookNumbers: Int
    ) : SyncState()

    data class SyncEnd(
        val syncResult: Boolean,
        val totalExcerptNumbers: Long,
        val remainUnSyncedExcerptNumbers: Long,
        val totalBookNumbers: Int,
        val remainUnSyncedBookNumbers: Int
    ) : SyncState()
}
