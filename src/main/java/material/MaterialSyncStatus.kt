/*
 * Sync outcomes by id: -1 not synced, 0 success, positive ids failures.
 */
package material

enum class MaterialSyncStatus(val id: Int) {
    UN_SYNC(-1),
    SUCCESS(0),
    FAILED_QUOTA(1),
    FAILED_NET(2),
    FAILED_SINGLE_LIMIT(3)
}
